// Stand-in for the SDK's server and the DNS-over-HTTPS resolver (see the class comment); not part of the app.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK's server (accounts, orders, config, domains, gifts, logs ...) and for the
 * DNS-over-HTTPS resolver. In memory; every answer is computed from the request and the state
 * (news, FAQ and gifts from its own small data, in the request's Accept-Language where it has it).
 * Replies use the envelope the SDK's net layer reads: {"code":0,"msg":"success","data":...};
 * a code other than 0 is an error (1001 bad parameters or unknown gift, 1003 bad token or unknown
 * user, 1029 already bound, 1030 account unknown ...). The domain map points back at this server.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18080;

    /** The stand-in's own news, FAQ and gifts by language; English for a language it has none in. */
    private static final Map<String, String> CONTENT = Map.of(
            "en", "{news:[{id:'n1',title:'Welcome',content:'Hello from the stand-in server'}],"
                    + "faq:[{name:'Account',desc:'Account questions',sub:[{name:'Forgot password',desc:'Use the e-mail reset page.'}]}],"
                    + "gifts:[{giftID:'g1',giftName:'Gift g1',giftContent:'100 coins'},{giftID:'g2',giftName:'Gift g2',giftContent:'100 coins'}]}",
            "fr", "{news:[{id:'n1',title:'Bienvenue',content:'Bonjour du serveur de remplacement'}],"
                    + "faq:[{name:'Compte',desc:'Questions sur le compte',sub:[{name:'Mot de passe oubli\u00e9',desc:'Utilisez la page de r\u00e9initialisation par e-mail.'}]}],"
                    + "gifts:[{giftID:'g1',giftName:'Cadeau g1',giftContent:'100 pi\u00e8ces'},{giftID:'g2',giftName:'Cadeau g2',giftContent:'100 pi\u00e8ces'}]}");

    /** One account: its own name/password, its token and the login types linked to it. */
    static final class Account {
        final String uid;
        final int type;
        String name;
        String password;
        String email;
        String token;
        /** The token before the last refresh: still valid, as the SDK reports its cached user (and token) first. */
        String previousToken;
        boolean deleted;
        final Map<Integer, String> links = new LinkedHashMap<>();

        Account(String uid, int type) {
            this.uid = uid;
            this.type = type;
        }
    }

    private final HttpServer http;
    private final String base;
    private final AtomicInteger ids = new AtomicInteger(100000);
    private final Map<String, Account> accounts = new HashMap<>();
    /** "type:openId" (or "7:name", "2:email") to uid. */
    private final Map<String, String> logins = new HashMap<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, String> claimedGifts = new HashMap<>();
    /** Every request received, "METHOD path", for tests. */
    public final List<String> requests = new ArrayList<>();
    public final List<Map<String, String>> roles = new ArrayList<>();
    public final List<String> logs = new ArrayList<>();
    public final List<Map<String, String>> answers = new ArrayList<>();
    public int initLogs;
    /** The country code every user answer carries, for tests. */
    public volatile String countryCode = "US";
    /** The floatMenuState every float config answer carries (1 on), for tests. */
    public volatile int floatMenuState = 1;
    /** While set, the config answer waits until a test counts it down. */
    public volatile CountDownLatch configHeld;
    /** When not 0, the config answer is this error code, for tests. */
    public volatile int configError;

    public StubServer() throws IOException {
        this(DEFAULT_PORT);
    }

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        // in order on the server's thread; while the config is held, a thread an exchange, so that it keeps no other waiting
        http.setExecutor(task -> {
            if (configHeld == null) {
                task.run();
            } else {
                new Thread(task, "stub-server").start();
            }
        });
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The last code sent to this e-mail address by /user/email/sendCode, for tests. */
    public synchronized String getEmailCode(String email) {
        return emailCodes.get(email);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("Stub server on " + server.base);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(readBody(ex.getRequestBody()), p);
        CountDownLatch held = configHeld;
        if (held != null && path.equals("/server/sdkclient/config")) {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Object reply;
        synchronized (this) {
            requests.add(ex.getRequestMethod() + " " + path);
            try {
                reply = route(path, p, ex.getRequestHeaders().getFirst("deviceID"), ex.getRequestHeaders().getFirst("Accept-Language"));
            } catch (JSONException e) {
                reply = fail(1001, e.getMessage());
            }
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String path, Map<String, String> p, String deviceId, String language) throws JSONException {
        if (path.startsWith("/order/complete/")) {
            return completeOrder(p);
        }
        switch (path) {
            // --- domains and DNS
            case "/domain/list": {
                JSONObject map = new JSONObject().put("sdk", new JSONObject().put("apiUrl", base).put("customerUrl", base + "/customer"));
                return ok(map).put("gameServerIp", "127.0.0.1");
            }
            case "/test/uid":
                return ok(deviceId == null ? "" : deviceId);
            case "/resolve":
                return resolve(p);
            // --- init and config
            case "/server/sdkclient/init":
                initLogs++;
                return ok(null);
            case "/server/sdkclient/config":
                return configError != 0 ? fail(configError, "Config unavailable") : ok(appConfig());
            case "/server/sdkclient/log":
                logs.add(p.get("json"));
                return ok(null);
            // --- accounts
            case "/user/login":
                return login(p);
            case "/user/loginByToken":
            case "/user/refreshToken": {
                Account a = byToken(p);
                if (a == null) {
                    return fail(1003, "Token invalid");
                }
                if (path.equals("/user/refreshToken")) {
                    a.previousToken = p.get("token");
                    a.token = newToken();
                }
                return ok(user(a));
            }
            case "/user/register":
                return register(p);
            case "/user/email/sendCode": {
                String code = String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode() % 900000));
                emailCodes.put(need(p, "email"), code);
                return ok(null);
            }
            case "/user/email/register": {
                if (!codeOk(p)) {
                    return fail(1010, "Verification code is wrong");
                }
                if (logins.containsKey("2:" + p.get("email"))) {
                    return fail(1029, "Account is already registered");
                }
                Account a = create(2, "2:" + p.get("email"));
                a.email = p.get("email");
                a.name = a.email;
                a.password = need(p, "password");
                return ok(user(a));
            }
            case "/user/email/resetPassword": {
                Account a = accounts.get(logins.get("2:" + p.get("email")));
                if (a == null) {
                    return fail(1030, "Account does not exist");
                }
                if (!codeOk(p)) {
                    return fail(1010, "Verification code is wrong");
                }
                a.password = need(p, "password");
                return ok(null);
            }
            case "/user/email/findAccount": {
                Account a = accounts.get(logins.get("2:" + p.get("email")));
                for (Account each : accounts.values()) {
                    if (a == null && p.get("email") != null && p.get("email").equals(each.email)) {
                        a = each;
                    }
                }
                return a == null ? fail(1030, "Account does not exist") : ok(a.name);
            }
            case "/user/email/link":
                return emailLink(p);
            case "/user/bind":
                return bind(p);
            case "/user/link":
                return link(p);
            case "/user/unlink": {
                Account a = accounts.get(p.get("uid"));
                int type = Integer.parseInt(need(p, "type"));
                if (a == null || !a.links.containsKey(type)) {
                    return fail(1031, "Account type is not linked");
                }
                logins.remove(type + ":" + a.links.remove(type));
                return ok(null);
            }
            case "/user/linkedAccounts": {
                Account a = accounts.get(p.get("uid"));
                if (a == null) {
                    return fail(1003, "User does not exist");
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, String> e : a.links.entrySet()) {
                    list.put(new JSONObject().put("accountType", e.getKey()).put("userName", e.getValue()).put("uid", a.uid));
                }
                return ok(list);
            }
            case "/user/delete":
                return delete(p);
            case "/user/floatConfig": {
                if (byToken(p) == null) {
                    return fail(1003, "Token invalid");
                }
                boolean hasRole = p.get("roleID") != null && !p.get("roleID").isEmpty();
                // The questionnaire is on for a role until its user has answered it.
                boolean answered = answers.stream().anyMatch(a -> a.get("uid").equals(p.get("uid")));
                return ok(new JSONObject().put("floatMenuState", floatMenuState).put("questionnaireState", hasRole && !answered ? 1 : 0)
                        .put("questionnaireId", "q1"));
            }
            case "/user/role/upload":
                if (!accounts.containsKey(p.get("uid"))) {
                    return fail(1003, "User does not exist");
                }
                roles.add(p);
                return ok(null);
            // --- orders
            case "/order/create":
                return createOrder(p);
            case "/order/update": {
                JSONObject o = orders.get(p.get("orderID"));
                if (o == null) {
                    return fail(1040, "Order does not exist");
                }
                o.put("platformPrice", p.get("platformPrice")).put("platformCurrency", p.get("platformCurrency"));
                return ok(null);
            }
            case "/order/details": {
                JSONObject o = orders.get(p.get("orderID"));
                return o == null || !o.getString("uid").equals(p.get("uid")) ? fail(1040, "Order does not exist") : ok(o);
            }
            case "/order/orderList": {
                int page = Math.max(1, Integer.parseInt(p.containsKey("currentPage") ? p.get("currentPage") : "1"));
                int size = 10;
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject o : orders.values()) {
                    if (o.getString("uid").equals(p.get("uid"))) {
                        mine.add(o);
                    }
                }
                JSONArray records = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                    records.put(mine.get(i));
                }
                return ok(new JSONObject().put("total", mine.size()).put("pageSize", size).put("currentPage", page).put("records", records));
            }
            case "/order/products": {
                JSONArray ids = new JSONArray();
                for (JSONObject o : orders.values()) {
                    if (o.getInt("orderState") == 2 && !contains(ids, o.getString("productID"))) {
                        ids.put(o.getString("productID"));
                    }
                }
                return ok(ids);
            }
            case "/order/refund": {
                Account a = byToken(p);
                if (a == null) {
                    return fail(1003, "Token invalid");
                }
                double money = 0;
                for (JSONObject o : orders.values()) {
                    if (o.getString("uid").equals(a.uid) && o.getInt("orderState") == 3) {
                        money += o.optDouble("price", 0);
                    }
                }
                return ok(new JSONObject().put("money", money).put("msg", money > 0 ? "Refunded orders: " + money : ""));
            }
            case "/thirdorder/checkUserIp": {
                boolean known = accounts.containsKey(p.get("uid"));
                return ok(new JSONObject().put("payState", known ? 1 : 0).put("payUrl", base + "/pay?data="));
            }
            // --- content
            case "/gift/getListByUid": {
                if (!accounts.containsKey(p.get("uid"))) {
                    return fail(1003, "User does not exist");
                }
                JSONArray gifts = content(language).getJSONArray("gifts");
                for (int i = 0; i < gifts.length(); i++) {
                    JSONObject gift = gifts.getJSONObject(i);
                    gift.put("state", claimedGifts.containsKey(p.get("uid") + ":" + gift.getString("giftID")) ? 1 : 0);
                }
                return ok(gifts);
            }
            case "/gift/receiveGift": {
                if (!accounts.containsKey(p.get("uid"))) {
                    return fail(1003, "User does not exist");
                }
                boolean known = false;
                JSONArray gifts = content(language).getJSONArray("gifts");
                for (int i = 0; i < gifts.length(); i++) {
                    known |= gifts.getJSONObject(i).getString("giftID").equals(p.get("giftID"));
                }
                if (!known) {
                    return fail(1001, "Gift does not exist");
                }
                String key = p.get("uid") + ":" + p.get("giftID");
                if (claimedGifts.containsKey(key)) {
                    return fail(1050, "Gift already received");
                }
                String code = "CODE-" + p.get("giftID") + "-" + p.get("uid");
                claimedGifts.put(key, code);
                return ok(code);
            }
            case "/gift/sofishwindowNews":
                return ok(content(language).getJSONArray("news"));
            case "/ticket/v1/getPublicFaqConfig.api":
                return ok(content(language).getJSONArray("faq"));
            case "/server/questionnaire/getQuestionnaire":
                return ok(new JSONObject().put("qid", p.get("qid")).put("qname", "Survey " + p.get("qid"))
                        .put("questions", new JSONArray().put(new JSONObject().put("pid", "1").put("title", "Do you like the game?").put("type", 1)
                                .put("options", new JSONArray().put(new JSONObject().put("id", "1").put("text", "Yes"))
                                        .put(new JSONObject().put("id", "2").put("text", "Other").put("isElse", true))))));
            case "/server/questionnaire/answer":
                answers.add(p);
                return ok(null);
            case "/translate/check":
                // The stand-in's translation marks the text with the target: "[server fr] text".
                return ok(new JSONObject().put("startText", p.get("startText")).put("targetLanguageCode", p.get("targetLanguageCode"))
                        .put("lastText", "[server " + p.get("targetLanguageCode") + "] " + p.get("startText"))
                        .put("needTranslate", p.get("startText") != null && !p.get("startText").isEmpty()));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject login(Map<String, String> p) throws JSONException {
        int type = Integer.parseInt(need(p, "type"));
        String id = need(p, "uid");
        Account a = accounts.get(logins.get(type + ":" + id));
        if (type == 2 || type == 7) {
            if (a == null || a.deleted) {
                return fail(1030, "Account does not exist");
            }
            if (!a.password.equals(p.get("token"))) {
                return fail(1004, "Wrong password");
            }
        } else if (a == null || a.deleted) {
            a = create(type, type + ":" + id);
            a.name = p.containsKey("name") && !p.get("name").isEmpty() ? p.get("name") : (type == 1 ? "guest" : "user") + a.uid;
            a.email = p.get("email");
        }
        a.token = newToken();
        return ok(user(a));
    }

    /** Registers an own account; with "bindName" it is linked to that user instead. */
    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = need(p, "account");
        if (logins.containsKey("7:" + name)) {
            return fail(1029, "Account is already registered");
        }
        String bindName = p.get("bindName");
        if (bindName != null && !bindName.isEmpty()) {
            Account owner = null;
            for (Account each : accounts.values()) {
                if (bindName.equals(each.name)) {
                    owner = each;
                }
            }
            if (owner == null) {
                return fail(1030, "Account does not exist");
            }
            owner.links.put(7, name);
            owner.password = need(p, "password");
            owner.name = name;
            logins.put("7:" + name, owner.uid);
            return ok(user(owner));
        }
        Account a = create(7, "7:" + name);
        a.name = name;
        a.password = need(p, "password");
        a.token = newToken();
        return ok(user(a));
    }

    /** Links an existing own account (name + password) to the current user. */
    private JSONObject bind(Map<String, String> p) throws JSONException {
        Account owner = null;
        for (Account each : accounts.values()) {
            if (each.name != null && each.name.equals(p.get("userName"))) {
                owner = each;
            }
        }
        Account other = accounts.get(logins.get("7:" + p.get("account")));
        if (owner == null || other == null) {
            return fail(1030, "Account does not exist");
        }
        if (!other.password.equals(p.get("password"))) {
            return fail(1004, "Wrong password");
        }
        if (other != owner && other.links.size() > 1) {
            return fail(1029, "Account is already bound");
        }
        other.links.remove(7);
        owner.links.put(7, p.get("account"));
        logins.put("7:" + p.get("account"), owner.uid);
        return ok(user(owner));
    }

    private JSONObject emailLink(Map<String, String> p) throws JSONException {
        Account a = byToken(p);
        if (a == null) {
            return fail(1003, "Token invalid");
        }
        if (!codeOk(p)) {
            return fail(1010, "Verification code is wrong");
        }
        if (logins.containsKey("2:" + p.get("email"))) {
            return fail(1029, "Account is already bound");
        }
        a.links.put(2, p.get("email"));
        a.email = p.get("email");
        a.password = need(p, "password");
        logins.put("2:" + p.get("email"), a.uid);
        return ok(user(a));
    }

    private JSONObject link(Map<String, String> p) throws JSONException {
        Account a = byToken(p);
        if (a == null) {
            return fail(1003, "Token invalid");
        }
        String key = need(p, "type") + ":" + need(p, "openId");
        String holder = logins.get(key);
        if (holder != null && !holder.equals(a.uid)) {
            return fail(1029, "Account is already bound");
        }
        a.links.put(Integer.parseInt(p.get("type")), p.get("openId"));
        logins.put(key, a.uid);
        return ok(user(a));
    }

    /** Without an e-mail code: deleted at once; with one: a 15-day cancellation period. */
    private JSONObject delete(Map<String, String> p) throws JSONException {
        Account a = byToken(p);
        if (a == null) {
            return fail(1018, "Token invalid");
        }
        if (a.deleted) {
            return fail(1019, "Account is already being deleted");
        }
        if (p.containsKey("code") && !codeOk(p)) {
            return fail(1010, "Verification code is wrong");
        }
        a.deleted = true;
        long now = System.currentTimeMillis();
        return ok(new JSONObject().put("uid", a.uid).put("createTime", now).put("cancelTime", now + 15L * 24 * 3600 * 1000));
    }

    private Account create(int type, String loginKey) {
        Account a = new Account(String.valueOf(ids.incrementAndGet()), type);
        a.links.put(type, loginKey.substring(loginKey.indexOf(':') + 1));
        a.token = newToken();
        accounts.put(a.uid, a);
        logins.put(loginKey, a.uid);
        return a;
    }

    private Account byToken(Map<String, String> p) {
        Account a = accounts.get(p.get("uid"));
        String token = p.get("token");
        return a != null && !a.deleted && token != null && (token.equals(a.token) || token.equals(a.previousToken)) ? a : null;
    }

    private boolean codeOk(Map<String, String> p) {
        String code = emailCodes.get(p.get("email"));
        return code != null && code.equals(p.get("code"));
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private JSONObject user(Account a) throws JSONException {
        return new JSONObject().put("uid", a.uid).put("userId", a.uid).put("token", a.token)
                .put("sessionId", a.token).put("expiresIn", 2592000).put("accountType", a.type)
                .put("userName", a.name).put("email", a.email == null ? "" : a.email)
                .put("countryCode", countryCode).put("avatarType", a.type);
    }

    private JSONObject appConfig() throws JSONException {
        return new JSONObject().put("loginState", 1).put("visitorMode", 1).put("emailLoginState", 1)
                .put("socialLoginState", 1).put("socialLoginTypes", "3,8").put("socialBindTypes", "2,3,7,8")
                .put("payState", 1).put("protocolState", 0).put("loginMode", 1)
                .put("userProtocolUrl", base + "/terms").put("privacyProtocolUrl", base + "/privacy")
                .put("customerServiceBaseUrl", base + "/customer").put("customerServiceJumpUrl", base + "/customer/jump")
                .put("communityDiscord", "https://discord.example/game").put("ipAddress", "127.0.0.0/24")
                .put("googleStoreScore", 4).put("googleWebClientId", "stub-web-client.apps.example").put("shushuState", 1)
                .put("gameFunctionSwitch", new JSONObject().put("translate", true));
    }

    // ---------------------------------------------------------------- orders

    /** orderState: 1 created, 2 completed, 3 refunded. */
    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        if (!accounts.containsKey(p.get("uid"))) {
            return fail(1003, "User does not exist");
        }
        String orderId = "O" + ids.incrementAndGet();
        JSONObject o = new JSONObject(p).put("orderID", orderId).put("realProductID", p.get("productID"))
                .put("orderState", 1).put("createTime", System.currentTimeMillis()).put("orderResult", "");
        orders.put(orderId, o);
        return ok(new JSONObject().put("orderID", orderId).put("productID", p.get("productID"))
                .put("realProductID", p.get("productID")).put("orderResult", ""));
    }

    /**
     * The "/check" form gives the same answer. checkState 1: verified and completed (again for the
     * same token); 2: verification failed (no token, or another token than the one it was paid with).
     */
    private JSONObject completeOrder(Map<String, String> p) throws JSONException {
        JSONObject o = orders.get(p.get("orderID"));
        if (o == null || !o.getString("uid").equals(p.get("uid"))) {
            return fail(1040, "Order does not exist");
        }
        String token = p.get("purchaseToken");
        boolean ok = token != null && !token.isEmpty() && token.equals(o.optString("purchaseToken", token));
        if (ok && o.getInt("orderState") == 1) {
            o.put("orderState", 2).put("purchaseToken", token).put("platformOrderID", p.get("platformOrderID"));
        }
        return ok(new JSONObject().put("checkState", ok ? 1 : 2).put("orderID", o.getString("orderID")));
    }

    /** Test hook: marks an order refunded, so /order/refund reports it. */
    public synchronized void refund(String orderId) throws JSONException {
        orders.get(orderId).put("orderState", 3);
    }

    // ---------------------------------------------------------------- DNS

    /** Google's JSON shape; only names this server knows (localhost and its own) get an A record. */
    private JSONObject resolve(Map<String, String> p) throws JSONException {
        String name = p.get("name") == null ? "" : p.get("name");
        // Google's resolver answers any name that exists; here every other name gets Status 3
        // (NXDOMAIN) and no Answer array.
        boolean known = name.equals("localhost") || name.equals("127.0.0.1") || name.endsWith(".stub.local");
        // The type parameter is never read: the question always echoes type 1 (A), and the TC, RD,
        // RA, AD and CD flags of Google's replies are left out.
        JSONObject r = new JSONObject().put("Status", known ? 0 : 3)
                .put("Question", new JSONArray().put(new JSONObject().put("name", name).put("type", 1)));
        if (known) {
            r.put("Answer", new JSONArray().put(new JSONObject().put("name", name).put("type", 1).put("TTL", 300).put("data", "127.0.0.1")));
        }
        return r;
    }

    // ---------------------------------------------------------------- helpers

    /** A fresh copy of the content in the language of an Accept-Language tag ("fr-FR": French). */
    private static JSONObject content(String language) throws JSONException {
        String lang = language == null ? "en" : language.split("[-_,;]")[0].toLowerCase();
        return new JSONObject(CONTENT.getOrDefault(lang, CONTENT.get("en")));
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "success").put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String need(Map<String, String> p, String key) throws JSONException {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new JSONException("Missing parameter " + key);
        }
        return v;
    }

    private static boolean contains(JSONArray a, String s) {
        for (int i = 0; i < a.length(); i++) {
            if (s.equals(a.opt(i))) {
                return true;
            }
        }
        return false;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
