/*
 * Runs the account, purchase, report, translation and deletion flows of the login SDK through
 * bridge events against the local server. Each test checks both what the game hears and what the
 * server stored. Most tests log in first because account pages, purchases and reports need a user.
 * Asynchronous answers are awaited by idling the looper in short rounds.
 */
package com.obreza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import cn.thinkingdata.analytics.TDAnalytics;

import com.sf.sdk.ui.activity.LinkActivity;
import com.sf.sdk.ui.activity.LoginActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import model.ProductDetail;
import sdk.core.GameSdk;

public class ThirdSDKSofishTest extends BridgeCase {

    /**
     * NO_WRAP keeps the encoding on one line so it can sit inside a JSON string, and getBytes uses
     * the platform default charset.
     */
    static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void loginAuthorizeLogoutAnswerTheGame() throws Exception {
        JSONObject login = new JSONObject(loadAndLogin());
        assertEquals(GameSdk.getInstance().getCurrentUser().getUid(), login.getString("userID"));
        assertEquals(GameSdk.getInstance().getCurrentUser().getToken(), login.getString("tokenID"));
        // The login answer carries the user's uid and token plus the server's country code.
        assertEquals("US", login.getString("countryCode"));
        // Without a role report the questionnaire stays closed, whereas in ReportTest a LOGIN role
        // report opens it.
        assertEquals("{\"status\":false}", heard("ON_QUESTIONNAIRE_STATUS"));
        send("AUTHORIZE", "{}");
        await("ON_AUTHORIZE_SUCCESS");
        send("LOGOUT", "{}");
        await("ON_LOGOUT_SUCCESS");
    }

    @Test
    public void accountPagesOpenAndLinkWithoutLoginFails() throws Exception {
        send("LOAD_COMPLETE", "{}");
        await("ON_ACCOUNT_SDK_INIT_SUCCESS");
        send("LINK_ACCOUNT", "{}");
        // Linking before login fails with a message instead of opening the link page.
        assertTrue(new JSONObject(await("ON_LINK_ACCOUNT_FAIL")).has("message"));
        loadAndLogin();
        send("LINK_ACCOUNT", "{}");
        assertEquals(LinkActivity.class.getName(), shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
        send("USER_CENTER", "{}");
        assertNotNull(shadowOf(game.get()).getNextStartedActivity());
        send("SWITCH_ACCOUNT", "{}");
        // a guest's switch page opens once the linked accounts are in (a request)
        for (int i = 0; i < 200 && shadowOf(game.get()).peekNextStartedActivity() == null; i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseCarriesTheGamesFieldsAndProductsTheirLocalPrices() throws Exception {
        String uid = new JSONObject(loadAndLogin()).getString("userID");
        ProductDetail gem = new ProductDetail();
        gem.setProductId("gem1");
        gem.setFormattedPrice("€1.09");
        gem.setCurrency("EUR");
        gem.setProductType("inapp");
        // The product list's local price, €1.09 in EUR, reaches the game as price, and both sides
        // are re-serialised through JSONArray before comparing.
        GameSdk.getInstance().setLinkList(new ArrayList<>(List.of(gem)));
        String products = "[{\"productId\":\"gem1\",\"price\":\"€1.09\",\"currency\":\"EUR\",\"productType\":\"inapp\"}]";
        assertEquals(new JSONArray(products).toString(), new JSONArray(await("ON_PURCHASE_PRODUCT_DETAILS")).toString());
        // Clearing the evaluated scripts means the next ON_PURCHASE_PRODUCT_DETAILS must be the
        // answer to the query.
        Cocos2dxJavascriptJavaBridge.getEvaluated().clear();
        send("QUERY_PRODUCT_DETAILS", "{}");
        assertEquals(new JSONArray(products).toString(), new JSONArray(await("ON_PURCHASE_PRODUCT_DETAILS")).toString());

        send("PURCHASE", "{\"productID\":\"gem1\",\"productPrice\":\"0.99\",\"currency\":\"USD\",\"productName\":\"Gems\","
                + "\"productDesc\":\"d\",\"serverID\":\"s1\",\"serverName\":\"S1\",\"roleID\":\"r1\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"3\",\"roleVipLevel\":\"2\",\"orderID\":\"cp-1\",\"payNotifyUrl\":\"http://n\"}");
        // the Play stand-in answers unpaid: a failing answer
        assertTrue(new JSONObject(await("ON_PURCHASE_FAIL")).has("message"));
        // The \A delimiter makes Scanner return the whole response, of which the first record of
        // the uid's order list is read.
        JSONObject order = new JSONObject(new Scanner(new URL(API + "/order/orderList?uid=" + uid).openStream(), "UTF-8")
                .useDelimiter("\\A").next()).getJSONObject("data").getJSONArray("records").getJSONObject(0);
        // The order keeps the game's USD 0.99 rather than the local price, and renames
        // roleVipLevel to vip and orderID to cpOrderID.
        assertEquals("{productID=gem1, price=0.99, currency=USD, productName=Gems, productDesc=d, serverID=s1, serverName=S1, "
                + "roleID=r1, roleName=Hero, roleLevel=3, vip=2, cpOrderID=cp-1, payNotifyUrl=http://n}", pick(order,
                "productID", "price", "currency", "productName", "productDesc", "serverID", "serverName", "roleID", "roleName",
                "roleLevel", "vip", "cpOrderID", "payNotifyUrl"));
    }

    static String pick(JSONObject o, String... keys) {
        // A LinkedHashMap keeps the keys in the order asked, and opt puts null for a missing key,
        // so toString gives a fixed text to compare.
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, o.opt(k));
        }
        return m.toString();

    }

    @Test
    public void reportsReachTheirSinks() throws Exception {
        loadAndLogin();
        send("REPORT_EVENT", "{\"way\":\"THINKING_DATA\",\"event\":\"level_win\",\"properties\":{\"stage\":\"3\"}}");
        // The recorder's text is the event name, a space, then its properties.
        assertTrue(tracked.toString(), tracked.contains("level_win {stage=3}"));
        send("REPORT_ROLE_PROPERTIES", "{\"power\":10}");
        send("REPORT_ROLE_ONCE_PROPERTIES", "{\"power\":20,\"first\":\"a\"}");
        send("REPORT_ROLE_SUPER_PROPERTIES", "{\"server\":\"s1\"}");
        // power stays 10 because the once write of 20 comes after a plain write, while first,
        // never set before, takes a.
        assertEquals(10, TDAnalytics.getUserProperties().getInt("power"));
        assertEquals("a", TDAnalytics.getUserProperties().getString("first"));
        assertEquals("s1", TDAnalytics.getSuperProperties().getString("server"));
        String role = "\"serverID\":\"s1\",\"serverName\":\"S1\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
                + "\"roleVipLevel\":\"1\",\"roleCreateTime\":1700000000,\"roleLastLevelUpTime\":1700000100}";
        send("REPORT_ROLE_INFO", "{\"roleDataPoint\":\"LEVEL_UP\"," + role);
        send("REPORT_ROLE_INFO", "{\"roleDataPoint\":\"EXIT_GAME\"," + role);
        await("ON_EXIT_GAME");
        // Waits up to 100 rounds for both role uploads to reach the server.
        for (int i = 0; i < 100 && server.roles.size() < 2; i++) {
            idle(100);
            Thread.sleep(20);
        }
        // LEVEL_UP uploads as type 3 and EXIT_GAME as type 4, with the two times passed through
        // unchanged.
        String row = "{type=%d, serverID=s1, serverName=S1, roleID=r1, roleName=Hero, roleLevel=3, vip=1, "
                + "createTime=1700000000, lastLevelUpTime=1700000100}";
        String[] keys = {"type", "serverID", "serverName", "roleID", "roleName", "roleLevel", "vip", "createTime", "lastLevelUpTime"};
        // the two uploads run on their own threads, so they may arrive in either order
        List<String> rows = new ArrayList<>();
        for (Map<String, String> uploaded : server.roles) {
            rows.add(pick(new JSONObject(uploaded), keys));
        }
        // Natural order sorts type=3 before type=4, matching the two formatted rows.
        rows.sort(null);
        assertEquals(List.of(String.format(row, 3), String.format(row, 4)), rows);
    }

    @Test
    public void translateAndLanguageQueryAnswer() throws Exception {
        loadAndLogin();
        send("TRANSLATE", "{\"text\":\"" + b64("Hello") + "\",\"dstLanguage\":\"fr\"}");
        JSONObject tr = new JSONObject(await("ON_TRANSLATE_RESULT"));
        assertEquals(b64("Hello"), tr.getString("text"));
        // The server's translation comes back with the target language in a prefix, and both text
        // and result travel Base64-encoded.
        assertEquals("[server fr] Hello", new String(Base64.decode(tr.getString("result"), Base64.NO_WRAP)));
        send("QUERY_TEXT_LANGUAGE", "{\"text\":\"" + b64("Bonjour tout le monde") + "\"}");
        JSONObject lang = new JSONObject(await("ON_QUERY_TEXT_LANGUAGE"));
        assertEquals(b64("Bonjour tout le monde"), lang.getString("text"));
        // Only a non-empty language code is required, not a particular one.
        assertFalse(lang.getString("languageCode").isEmpty());
        send("QUICK_SCORE_APP", "{}");
        // the review goes to the store page here
        assertTrue(shadowOf(game.get()).getNextStartedActivity().getDataString().startsWith("market://details"));
    }

    @Test
    public void missingCountryCodeIsRefreshedOnceAndDeletionReachesTheGameFirst() throws Exception {
        // An empty country code triggers exactly one token refresh, after which the empty value is
        // answered as it is.
        server.countryCode = "";
        // refreshed once, then answered with what the server knows
        assertEquals("", new JSONObject(loadAndLogin()).getString("countryCode"));
        assertEquals(1, server.requests.stream().filter(r -> r.endsWith("/user/refreshToken")).count());

        GameSdk.getInstance().handleAccountDeleted();
        // The game hears ON_DELETE_ACCOUNT before the activity finishes, which happens only after
        // a further 100 ms of looper time.
        assertFalse(game.get().isFinishing());
        await("ON_DELETE_ACCOUNT");
        idle(100);
        assertTrue(game.get().isFinishing());
    }
}
