/*
 * Runs the game's payment paths under Robolectric against a StubServer and the billing library's
 * test hooks (reset, addProduct, queuePurchase, addPurchase). start() launches AppActivity, waits
 * for init, the config and a guest login, then resets the googlepay component and puts a proxy in
 * place of GameSdk's private listener. The proxy records each onPaymentFailed code in failures and
 * forwards every call to the game's listener; stop() puts the original back. Tests drive payments
 * through native events or GameSdk and SdkFacade calls, then read results from the scripts the
 * bridge evaluated (awaitEvent takes each one it returns), from the server's request log and from
 * the OrderCache entries. order, owned and complete create server orders and Play purchases tied
 * to the logged-in uid, to set up unfinished or finished payments.
 */
package sdk.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.obreza.sdk.EventDispatcher;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.net.URL;

import app.R;
import app.api.OrderApi;
import app.api.ServerCase;
import app.config2.AppConfig;
import app.payment.OrderCache;
import app.payment.PaymentManager;
import app.sdk.SdkEventListener;
import app.sdk.SdkFacade;
import core.SdkCore;
import model.CheckResult;
import model.OrderInfo;
import model.PayRecord;
import model.RefundResult;
import order.PayOrderImpl;
import sdk.core.GameCase;
import sdk.core.GameSdk;
import server.StubServer;
import util.Base64Util;

/**
 * Payments as the game makes them (the PURCHASE, PRE_REGISTER and QUERY_PRODUCT_DETAILS events,
 * GameSdk's calls) against the server stand-in and the Play Billing stand-in, after the game's
 * start and guest login.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Product details served for gem1, with a local price of 1.09 EUR: priceAmountMicros 1090000
     * is 1.09 × 1,000,000. The game's own price is 0.99 USD, so the server can be checked for
     * which price it got.
     */
    static final String GEM = "{\"productId\":\"gem1\",\"type\":\"inapp\",\"title\":\"Gems\",\"name\":\"Gems\",\"oneTimePurchaseOfferDetails\":"
            + "{\"formattedPrice\":\"€1.09\",\"priceAmountMicros\":1090000,\"priceCurrencyCode\":\"EUR\"}}";
    /**
     * The game's PURCHASE payload; cp1 is the game's order id, which must come back in the success
     * event.
     */
    static final String BUY = "{\"productID\":\"gem1\",\"productPrice\":\"0.99\",\"currency\":\"USD\",\"orderID\":\"cp1\"}";

    StubServer server;
    ActivityController<AppActivity> game;
    SdkEventListener gameListener;
    /** Payment failure codes the SDK gave its listener. */
    final List<Integer> failures = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new StubServer(18080).start();
        // Clearing billing state and both cache entries stops purchases or orders from earlier
        // tests from being recovered at this test's login.
        BillingClient.reset();
        BillingClient.addProduct(new ProductDetails(GEM));
        OrderCache.writeCache("googlepay", "orders", "");
        OrderCache.writeCache("googlepay", "purchases", "");
        game = Robolectric.buildActivity(AppActivity.class).setup();
        // The scene is marked loaded, so events for the game are evaluated at once.
        EventDispatcher.acceptNativeEvent("LOAD_COMPLETE", "{}");
        assertNotNull(awaitEvent("ON_ACCOUNT_SDK_INIT_SUCCESS"));
        // A pay with no app config is refused (the -1 case below), so payments wait for the config
        // to arrive.
        GameCase.awaitConfig();
        login();
        // the SDK's singletons outlive each test's Application; a new process starts them afresh:
        // the payment plug-in connects to billing, no attach on resume has happened yet and no
        // order check is running
        component().init(RuntimeEnvironment.getApplication(), "googlepay");
        ReflectionHelpers.setField(component(), "checkingOrder", false);
        // The game's listener is kept so the proxy can forward to it and stop() can restore it.
        gameListener = (SdkEventListener) sdkField("listener").get(GameSdk.getInstance());
        sdkField("listener").set(GameSdk.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SdkEventListener.class}, (proxy, method, args) -> {
                    // args[0] of onPaymentFailed is the failure code; every call, this one
                    // included, still reaches the game through invoke.
                    if (method.getName().equals("onPaymentFailed")) {
                        failures.add((Integer) args[0]);
                    }
                    return method.invoke(gameListener, args);
                }));
        // Start-up events are dropped, so awaitEvent sees only what the test itself causes.
        Cocos2dxJavascriptJavaBridge.getEvaluated().clear();
    }

    @After
    public void stop() throws Exception {
        sdkField("listener").set(GameSdk.getInstance(), gameListener);
        // The listener is restored first and the server stopped last, so the activity's teardown
        // still reaches a running server.
        game.pause().stop().destroy();
        server.stop();
    }

    /**
     * Gives access to GameSdk's private fields, used for the listener swap.
     */
    static Field sdkField(String name) throws Exception {
        Field f = GameSdk.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void login() throws InterruptedException {
        EventDispatcher.acceptNativeEvent("LOGIN", "{}");
        assertNotNull(awaitEvent("ON_LOGIN_SUCCESS"));
    }

    /** Runs the main looper until the condition holds or the time (ms) is up. */
    static boolean until(BooleanSupplier condition, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        // The condition is checked after each 50 ms of looper time; at the deadline it returns
        // false rather than failing, so callers can assert either outcome, as
        // assertFalse(recovered(3, 2000)) does.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Waits for a Java->JS event (its name, or the start of its script) and takes it; null if none came. */
    static String awaitEvent(String name) throws InterruptedException {
        String[] found = new String[1];
        until(() -> {
            List<String> scripts = Cocos2dxJavascriptJavaBridge.getEvaluated();
            synchronized (scripts) {
                for (String script : scripts) {
                    // Only the opening quote is matched, so the name can also be the start of the
                    // script's arguments, as in localPricesOfTheServersProductsReachTheGame.
                    if (script.contains("'" + name)) {
                        // Taking the matched script out means a later wait for the same event
                        // needs a new one. The lock keeps the bridge from adding scripts while the
                        // list is scanned, and the return right after the removal ends the loop.
                        scripts.remove(script);
                        found[0] = script;
                        return true;
                    }
                }
            }
            return false;
        }, 15000);
        return found[0];
    }

    /**
     * Counts exact matches of method and path, such as "POST /order/create".
     */
    int count(String request) {
        synchronized (server) {
            int n = 0;
            for (String r : server.requests) {
                n += r.equals(request) ? 1 : 0;
            }
            return n;
        }
    }

    static String uid() {
        return GameSdk.getInstance().getCurrentUser().getUid();
    }

    /** A server order for gem1 made earlier by this user; its id. */
    static String order(String cpOrderId) throws InterruptedException {
        PayRecord record = new PayRecord();
        record.setProductId("gem1");
        record.setPrice("0.99");
        record.setCurrency("USD");
        record.setCpOrderId(cpOrderId);
        // Created through OrderApi directly and awaited by ServerCase.ok, so the order exists on
        // the server before the test goes on.
        OrderInfo info = ServerCase.ok(cb -> OrderApi.createOrder(record, uid(), cb));
        return info.getOrderId();
    }

    /** An owned, unconsumed gem1 purchase made by this user's flow for the order. */
    static void owned(String orderId, String token) throws Exception {
        BillingClient.addPurchase(new Purchase(new JSONObject().put("orderId", "GPA." + token).put("productId", "gem1")
                .put("purchaseToken", token).put("obfuscatedAccountId", uid()).put("obfuscatedProfileId", orderId).toString(), "sig"));
    }

    /** The order paid on the server, as a finished pay leaves it. */
    static void complete(String orderId, String token) throws Exception {
        // Completing the order on the server leaves it paid, as a finished payment would.
        PayOrderImpl paid = new PayOrderImpl(new JSONObject().put("purchaseToken", token));
        ServerCase.<CheckResult>ok(cb -> OrderApi.completeOrder(uid(), orderId, paid, cb));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static GooglePayComponent component() throws Exception {
        // PaymentManager keeps its active component in a private field; start() and the tests read
        // it here to reset flags and check processingOrder.
        Field f = PaymentManager.class.getDeclaredField("currentComponent");
        f.setAccessible(true);
        return (GooglePayComponent) f.get(PaymentManager.getInstance());
    }

    static Dialog awaitDialog(int messageId) throws InterruptedException {
        // Waits until the latest dialog is showing and its confirm_message reads the given string,
        // then returns that dialog so a test can press its buttons.
        assertTrue(until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.confirm_message);
            return message != null && string(messageId).equals(message.getText().toString());
        }, 15000));
        return ShadowDialog.getLatestDialog();
    }

    /** Resumes the game, as when the player comes back to it. */
    void resume() {
        // A pause then resume makes the activity's onResume run, which is when recovery is tried.
        game.pause().resume();
    }

    @Test
    public void purchaseEventPaysCompletesAndTellsTheGame() throws Exception {
        // The queued state answers the next purchase flow as paid.
        BillingClient.queuePurchase(Purchase.PurchaseState.PURCHASED);
        EventDispatcher.acceptNativeEvent("PURCHASE", BUY);
        String success = awaitEvent("ON_PURCHASE_SUCCESS");
        assertNotNull(success);
        assertTrue(success, success.contains("\"orderID\":\"cp1\"") && success.contains("\"productID\":\"gem1\""));
        // the store's local price went to /order/update, the Play order id to /order/complete
        String orders = ServerCase.API + "/order/orderList?uid=" + uid();
        // The order list is read over HTTP from the server, to see what the SDK reported to
        // /order/update and /order/complete.
        String list = new Scanner(new URL(orders).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(list, list.contains("\"platformPrice\":\"1.09\"") && list.contains("\"platformCurrency\":\"EUR\"")
                && list.contains("\"platformOrderID\":\"GPA.") && list.contains("\"orderState\":2"));
        // the finished order frees the component and leaves no purchase in the cache
        assertNull(component().processingOrder);
        assertTrue(until(() -> TextUtils.isEmpty(OrderCache.readCache("googlepay", "purchases")), 15000));
        // so the next pay runs: the store answers unpaid (user cancelled)
        EventDispatcher.acceptNativeEvent("PURCHASE", BUY);
        assertNotNull(awaitEvent("ON_PURCHASE_FAIL"));
        // With no purchase queued, this second pay fails, and the only code heard is 2005.
        assertEquals(List.of(2005), failures);
    }

    @Test
    public void refusalsAndBillingAnswersReachTheGameAsCodes() throws Exception {
        // another payment running: the second is refused (toast and -1 to the game), the first goes on
        BillingClient.queuePurchase(Purchase.PurchaseState.PURCHASED);
        EventDispatcher.acceptNativeEvent("PURCHASE", BUY);
        // The second PURCHASE arrives while the first is running: it is refused with a toast and
        // -1, while the first goes on to succeed.
        EventDispatcher.acceptNativeEvent("PURCHASE", BUY);
        assertNotNull(awaitEvent("ON_PURCHASE_SUCCESS"));
        assertEquals(string(res.StringRes.PAYMENT_IN_PROGRESS_TIP), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(-1), failures);
        failures.clear();
        // Only the first pay created a server order.
        assertEquals(1, count("POST /order/create"));
        // Play's answers to a purchase flow, then OK without purchases
        for (int code : new int[]{1, 2, 3, 4, 5, 6, 7, 8, -3, -2, -1, 12, 99, 0}) {
            // Each code is fed straight to the component's purchase listener, with no purchase
            // list.
            component().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), null);
        }
        assertTrue(until(() -> failures.size() == 14, 15000));
        // The codes map in order: 1 to 8 give 2005 to 2012, -3, -2 and -1 give 2002 to 2004, 12
        // gives 2013, and both the unknown 99 and OK with no purchases give 2001.
        assertEquals(List.of(2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012, 2002, 2003, 2004, 2013, 2001, 2001), failures);
        failures.clear();
        // pay disabled, offline, no user: no order is made
        AppConfig config = SdkCore.getInstance().getAppConfig();
        // A missing app config refuses the pay with -1; the config is put back at once for the
        // next case.
        SdkCore.getInstance().setAppConfig(null);
        GameSdk.getInstance().pay(game.get(), new PayRecord());
        SdkCore.getInstance().setAppConfig(config);
        ConnectivityManager cm = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network refuses it with -3, and after logout no user refuses it with -1.
        shadowOf(cm).setActiveNetworkInfo(null);
        GameSdk.getInstance().pay(game.get(), new PayRecord());
        shadowOf(cm).setActiveNetworkInfo(network);
        GameSdk.getInstance().logout(game.get());
        GameSdk.getInstance().pay(game.get(), new PayRecord());
        assertTrue(until(() -> failures.size() == 3, 15000));
        assertEquals(List.of(-1, -3, -1), failures);
        // None of the three refused pays reached /order/create.
        assertEquals(1, count("POST /order/create"));
    }

    @Test
    public void unfinishedPurchaseIsOfferedThenCompletedAsTheOldOrder() throws Exception {
        owned(order("old1"), "tok-old");
        EventDispatcher.acceptNativeEvent("PURCHASE", BUY);
        // Finding the owned purchase, the SDK offers to finish it; confirming completes the old
        // order instead of paying for the new one.
        awaitDialog(res.StringRes.lastOrderUnfinished).findViewById(R.id.confirm_ok).performClick();
        String success = awaitEvent("ON_PURCHASE_SUCCESS");
        assertNotNull(success);
        // The success carries old1, the old order's game id, not cp1.
        assertTrue(success, success.contains("\"orderID\":\"old1\""));
        assertEquals(string(res.StringRes.lastOrderRecovered), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("POST /order/complete/googleplay"));
        assertNull(component().processingOrder);
        // the new order, dropped for the old one, failed
        assertEquals(List.of(2001), failures);
    }

    @Test
    public void payThatFindsAnUnfinishedPurchaseFailsTheNewOrder() throws Exception {
        // a pending purchase of the product: only a notice, and the new order fails
        BillingClient.addPurchase(new Purchase(new JSONObject().put("productId", "gem1").put("purchaseState", 4)
                .put("purchaseToken", "tok-wait").put("obfuscatedAccountId", uid()).put("obfuscatedProfileId", order("w")).toString(), "sig"));
        // The pending purchase gives only the lastOrderPending notice, and the new order fails.
        EventDispatcher.acceptNativeEvent("PURCHASE", BUY);
        awaitDialog(res.StringRes.lastOrderPending);
        assertNotNull(awaitEvent("ON_PURCHASE_FAIL"));
        // a paid one the player doesn't finish now: the new order fails too
        BillingClient.reset();
        BillingClient.addProduct(new ProductDetails(GEM));
        owned(order("old2"), "tok-old2");
        EventDispatcher.acceptNativeEvent("PURCHASE", BUY);
        // Cancelling the offer leaves the old purchase unfinished and fails the new order, with
        // 2001 both times.
        awaitDialog(res.StringRes.lastOrderUnfinished).findViewById(R.id.confirm_cancel).performClick();
        assertNotNull(awaitEvent("ON_PURCHASE_FAIL"));
        assertEquals(List.of(2001, 2001), failures);
        assertNull(component().processingOrder);
    }

    @Test
    public void payAfterTheGamesActivityIsRecreatedConnectsANewBillingClient() throws Exception {
        // The first activity is destroyed and a new one set up, and this happens twice. Each pay
        // and pre-registration check afterwards needs a working billing connection.
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        login();
        // the pre-registration check is answered too
        EventDispatcher.acceptNativeEvent("PRE_REGISTER", "{}");
        // With no purchase owned, pre-registration is answered with its failure event.
        assertNotNull(awaitEvent("ON_PRE_REGISTER_FAIL"));
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        login();
        BillingClient.queuePurchase(Purchase.PurchaseState.PURCHASED);
        EventDispatcher.acceptNativeEvent("PURCHASE", BUY);
        assertNotNull(awaitEvent("ON_PURCHASE_SUCCESS"));
    }

    @Test
    public void payForAProductTheStoreDoesNotKnowFailsAsItemUnavailable() throws Exception {
        EventDispatcher.acceptNativeEvent("PURCHASE", BUY.replace("gem1", "gem404"));
        String failed = awaitEvent("ON_PURCHASE_FAIL");
        assertTrue(failed, failed.contains("ITEM_UNAVAILABLE"));
        // An unknown product fails with ITEM_UNAVAILABLE, and the listener gets 4, not one of the
        // 20xx codes above.
        assertEquals(List.of(4), failures);
    }

    /** The recovery sent n purchases to the server and has cached none left over. */
    boolean recovered(int n, long timeout) throws InterruptedException {
        // True once the server has had n completions in all and the purchase cache is empty, so
        // the count is a running total across calls in one test.
        return until(() -> count("POST /order/complete/googleplay") == n
                && TextUtils.isEmpty(OrderCache.readCache("googlepay", "purchases")), timeout);
    }

    @Test
    public void unfinishedOrdersAreRecoveredOnLoginAndOnResumeAtMostOnceAMinute() throws Exception {
        // an owned purchase, and two cached orders whose purchases were sent to the server: all
        // are done again
        owned(order("a"), "tok-a");
        JSONArray orders = new JSONArray();
        JSONArray purchases = new JSONArray();
        for (String token : new String[]{"tok-b", "tok-c"}) {
            String id = order(token);
            orders.put(new JSONObject().put("productID", "gem1").put("orderInfo", new JSONObject().put("orderID", id)));
            // The cached entries hold a state of 2, the user and the order, so recovery treats
            // their purchases as already sent to the server.
            purchases.put(new JSONObject().put("state", 2).put("userId", uid()).put("orderId", id).put("purchaseToken", token));
        }
        OrderCache.writeCache("googlepay", "orders", orders.toString());
        OrderCache.writeCache("googlepay", "purchases", purchases.toString());
        login();
        // Only order a, the owned purchase, is completed; the two cached orders are checked
        // through /check instead, which gives 2 check requests.
        assertTrue(recovered(1, 15000));
        assertEquals(2, count("POST /order/complete/googleplay/check"));
        owned(order("d"), "tok-d");
        // Idling 61 seconds of looper time moves past the one-minute limit, so this resume
        // recovers d and brings the total to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        resume();
        assertTrue(recovered(2, 15000));
        // within the minute a resume does nothing; after it, it recovers again
        owned(order("e"), "tok-e");
        // This resume comes within the minute, so e is not recovered; recovered(3, 2000) times out
        // false.
        resume();
        assertFalse(recovered(3, 2000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        resume();
        // After another 61 seconds, a resume recovers e, for 3 completions.
        assertTrue(recovered(3, 15000));
    }

    @Test
    public void preRegistrationConsumesTheFirstUnconsumedPurchase() throws Exception {
        EventDispatcher.acceptNativeEvent("PRE_REGISTER", "{}");
        String failed = awaitEvent("ON_PRE_REGISTER_FAIL");
        // With no purchase owned, the failure carries the noPurchaseToRecover message.
        assertTrue(failed, failed.contains(string(res.StringRes.noPurchaseToRecover)));
        BillingClient.addPurchase(new Purchase("{\"productId\":\"prereg\",\"purchaseToken\":\"tok-pre\"}", "sig"));
        EventDispatcher.acceptNativeEvent("PRE_REGISTER", "{}");
        // The first unconsumed purchase is consumed and its token sent to the game.
        assertTrue(awaitEvent("ON_PRE_REGISTER_SUCCESS").contains("tok-pre"));
        EventDispatcher.acceptNativeEvent("PRE_REGISTER", "{}");
        // A third request finds nothing left, so it fails.
        assertNotNull(awaitEvent("ON_PRE_REGISTER_FAIL"));
    }

    @Test
    public void localPricesOfTheServersProductsReachTheGame() throws Exception {
        String id = order("p");
        // A completed gem1 order on the server puts gem1 among the products the login then asks
        // billing about.
        complete(id, "tok-p");
        login();
        // The name includes the start of the argument, so only the details event whose list begins
        // with gem1 matches.
        String details = awaitEvent("ON_PURCHASE_PRODUCT_DETAILS', '[{\"productId\":\"gem1\"");
        assertNotNull(details);
        assertTrue(details, details.contains("€1.09") && details.contains("EUR"));
        Cocos2dxJavascriptJavaBridge.getEvaluated().clear();
        EventDispatcher.acceptNativeEvent("QUERY_PRODUCT_DETAILS", "{}");
        // The substring starts at the event name, just after the first quote, so a repeated query
        // must give the same script from there on. For a script like
        // fn('ON_PURCHASE_PRODUCT_DETAILS', '[…]'), the wait matches
        // 'ON_PURCHASE_PRODUCT_DETAILS', '[…]'.
        assertNotNull(awaitEvent(details.substring(details.indexOf('\'') + 1)));
    }

    @Test
    public void thirdPartyPayOpensThePayPageWithTheOrder() throws Exception {
        Boolean[] payable = new Boolean[1];
        // The callback receives a Boolean telling whether third-party pay can be used, which must
        // be true here.
        SdkFacade.getInstance().checkThirdPay(game.get(), result -> payable[0] = (Boolean) result);
        assertTrue(until(() -> payable[0] != null, 15000));
        assertTrue(payable[0]);
        PayRecord record = new PayRecord();
        record.setProductId("gem1");
        record.setCpOrderId("cp9");
        SdkFacade.getInstance().openThirdPay(record);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String url = page.getDataString();
        assertTrue(url, url.startsWith(ServerCase.API + "/pay?data="));
        // The data parameter is Base64-encoded JSON; everything after the first '=' is decoded. It
        // must carry the product, the game's order id and the current uid.
        JSONObject sent = new JSONObject(Base64Util.decode(url.substring(url.indexOf('=') + 1)));
        assertEquals("gem1", sent.getString("productId"));
        assertEquals("cp9", sent.getString("cpOrderID"));
        assertEquals(uid(), sent.getString("uid"));
    }

    @Test
    public void refundedOrdersAreShownInADialog() throws Exception {
        String id = order("r");
        complete(id, "tok-r");
        RefundResult[] none = new RefundResult[1];
        SdkFacade.getInstance().checkRefund(game.get(), result -> none[0] = (RefundResult) result);
        assertTrue(until(() -> none[0] != null, 15000));
        // Before any refund, the result reports an amount of 0.
        assertEquals(0.0, none[0].getAmount(), 0);
        server.refund(id);
        // After the server refunds the order, the call with no callback shows the refund dialog
        // instead.
        SdkFacade.getInstance().checkRefund(game.get());
        awaitDialog(app.res.StringRes.REFUND_SUCCESS_MESSAGE);
    }
}
