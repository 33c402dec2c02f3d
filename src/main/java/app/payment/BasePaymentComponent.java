/*
 * Abstract base for a payment plugin that holds the state the pay flow shares: the record being
 * paid, orders keyed by order id, and unsettled store purchases keyed by purchase token. The last
 * two are mirrored to OrderCache files under the key given to init. pay admits one record at a
 * time and hands it to the subclass through onOrderCreated. Subclasses report a store purchase
 * through completePurchase, and an attempt ends in finishOrder, onPayFailed or onPaymentFailed,
 * which close the dialog and may release processingOrder. loadOrders should run before
 * loadPurchases, which looks each cached purchase up in orders and queries the server only when
 * the order is missing.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import analytics.EventTracker;
import app.api.OrderApi;
import app.logger.Logger;
import app.sdk.ResultCallback;
import app.sdk.ResultCallback2;

import model.CheckResult;
import model.PayOrder;

import model.OrderInfo;
import model.PayRecord;
import model.UserInfo;

import res.StringRes;

import sdk.core.GameSdk;

import thread.ThreadUtils;

import util.ToastUtils;

import dialog.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public abstract class BasePaymentComponent implements PaymentComponent {
    protected final List trackedOrderIds = new CopyOnWriteArrayList();
    /**
     * Maps order id to PayRecord. loadOrders, addOrder and queryOrder fill it, and finishOrder
     * removes entries. saveOrders reads it on a background thread while callbacks write it, which
     * is why it is a concurrent map.
     */
    public final ConcurrentHashMap orders = new ConcurrentHashMap();
    /**
     * Maps purchase token to PayOrder for purchases not yet settled with the server.
     * CheckOrderCallback and CompleteOrderTask remove an entry when they mark it state 3, and
     * savePurchases mirrors the map to the "purchases" cache file.
     */
    protected final ConcurrentHashMap purchases = new ConcurrentHashMap();
    /**
     * Clears checkingOrder if it is still set, which lets pay accept new records again;
     * cancelResetTask removes a pending post of it from ThreadUtils.
     */
    protected final Runnable resetCheckingTask = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            if (BasePaymentComponent.this.checkingOrder) {
                BasePaymentComponent.this.checkingOrder = false;
                Logger.verbose("SFSDK", "Payment reset orderChecking.");
            }
        }
    };
    /**
     * Sub-directory name handed to OrderCache. Until init sets it, the load and save methods work
     * on a null key.
     */
    protected String cacheKey;
    protected Context context;
    /**
     * The record currently being paid. While it is non-null, isPaying returns true and pay rejects
     * further records. onPaymentFailed and onPayFailed clear it, and finishOrder clears it only
     * for a matching order id.
     */
    public PayRecord processingOrder;
    protected LoadingDialog loadingDialog;
    /**
     * Held weakly so the component does not keep a closed activity alive; only setActivity
     * replaces it.
     */
    protected WeakReference activityRef;
    protected volatile boolean productQueryPending;
    /** A pay waits for the billing connection. */
    protected volatile boolean paying;
    protected volatile boolean connected;
    /**
     * While true, pay shows a toast and refuses new records. finishOrder, onPayFailed and
     * resetCheckingTask clear it.
     */
    protected volatile boolean checkingOrder;
    protected volatile List skuList;

    /** Keeps checkingOrder set while a purchase is being consumed. */
    protected void cancelResetTask() {
        ThreadUtils.removeCallbacks(this.resetCheckingTask);
    }

    @Override // plugin.Plugin
    public void init(Context context, String cacheKey) {
        this.cacheKey = cacheKey;
        this.context = context;
    }

    @Override // app.payment.PaymentComponent
    public boolean isPaying() {
        // Looks only at processingOrder. The paying field here and PaymentManager's own paying
        // flag are not consulted.
        return this.processingOrder != null;
    }

    @Override // app.payment.PaymentComponent
    public void destroy() {
        release();
    }

    @Override // plugin.Plugin
    public boolean isAvailable() {
        return true;
    }

    @Override // app.payment.PaymentComponent
    public void pay(Activity activity, PayRecord payRecord) {
        // A missing user id ends the call with a login toast before any state changes. The
        // activity goes to ToastUtils even if it is null or finishing.
        if (TextUtils.isEmpty(getUserId())) {
            ToastUtils.showToast(activity, StringRes.LOGIN_REQUIRED_TIP);
            return;
        }
        Logger.info("SFSDK", "Payment start...");
        // An unusable activity or no current user makes the call return silently: no toast, no
        // failure callback, and processingOrder unchanged.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && GameSdk.getInstance().getCurrentUser() != null) {
            if (this.processingOrder != null) {
                Logger.verbose("SFSDK", "Payment canceled, a pay task already in process. productId:" + payRecord.getProductId());
                return;
            } else if (this.checkingOrder) {
                Logger.verbose("SFSDK", "Payment now is checking order, please retry later.");
                Toast.makeText(activity, getString(StringRes.CHECKING_ORDER_TIP), Toast.LENGTH_LONG).show();
                return;
            } else {
                // processingOrder is set before onOrderCreated, so the subclass and any reentrant
                // pay call already see a payment in progress.
                this.processingOrder = payRecord;
                setActivity(activity);
                onOrderCreated(payRecord);
            }
        }
    }

    public void onPaymentFailed(int code, String message) {
        dismissDialog();
        // The tracker receives processingOrder before the last line clears it. PaymentManager then
        // relays code and message to the game on the main thread.
        EventTracker.getInstance().trackFailure("sdk_payment_failed", this.processingOrder, code, message);
        PaymentManager.getInstance().notifyPayFailed(code, message);
        this.processingOrder = null;
    }

    /**
     * Rebuilds orders from the cache, skipping stale records and records without an order id. A
     * parse error stops the loop, but the entries already read are kept.
     */
    public void loadOrders() {
        try {
            String cachedOrders = OrderCache.readCache(this.cacheKey, "orders");
            if (TextUtils.isEmpty(cachedOrders)) {
                return;
            }
            long now = System.currentTimeMillis();
            JSONArray jSONArray = new JSONArray(cachedOrders);
            for (int i = 0; i < jSONArray.length(); i++) {
                PayRecord payRecord = new PayRecord(jSONArray.getJSONObject(i));
                // orders cached more than seven days ago are dropped
                if (now - payRecord.getTime() > 604800000) {
                    continue;
                } else {
                    OrderInfo orderInfo = payRecord.getOrderInfo();
                    if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getOrderId())) {
                        this.orders.put(orderInfo.getOrderId(), payRecord);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores unsettled purchases and retries each one. Entries already in state 3 are skipped.
     * Every other entry goes back into purchases and is resubmitted, either with the cached
     * PayRecord or with the one queryOrder fetches.
     */
    public void loadPurchases() {
        try {
            String strReadCache = OrderCache.readCache(this.cacheKey, "purchases");
            if (TextUtils.isEmpty(strReadCache)) {
                return;
            }
            JSONArray jSONArray = new JSONArray(strReadCache);
            for (int i = 0; i < jSONArray.length(); i++) {
                final PayOrder orderParseOrder = parseOrder(jSONArray.getJSONObject(i));
                if (orderParseOrder.getState() != 3) {
                    // A purchase saved without a user id falls back to the current user, which may
                    // be null.
                    final String userId = TextUtils.isEmpty(orderParseOrder.getUserId()) ? getUserId() : orderParseOrder.getUserId();
                    final String orderId = orderParseOrder.getOrderId();
                    final PayRecord payRecord = (PayRecord) this.orders.get(orderId);
                    // Stored before the resubmit, so a concurrent savePurchases still writes it
                    // until a check removes it.
                    this.purchases.put(orderParseOrder.getPurchaseToken(), orderParseOrder);
                    if (payRecord != null) {
                        resubmitOrder(orderParseOrder, payRecord, orderId);
                        continue;
                    } else {
                        // queryOrder can deliver null when neither the server nor the map knows
                        // the order. resubmitOrder is still called, and it then tracks a null
                        // record.
                        queryOrder(userId, orderId, new ResultCallback2<PayRecord>() {
                            @Override // app.sdk.ResultCallback2
                            public void onResult(PayRecord payRecord2) {
                                BasePaymentComponent.this.resubmitOrder(orderParseOrder, payRecord2, orderId);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches an order from the server and caches any non-null result in orders. On failure the
     * callback gets whatever orders already holds for the id, or null.
     */
    public void queryOrder(String userId, final String orderId, final ResultCallback2 callback) {
        OrderApi.getOrderDetails(userId, orderId, new ResultCallback<PayRecord>() {
            @Override // ResultCallback
            public void onSuccess(PayRecord payRecord) {
                if (payRecord != null) {
                    BasePaymentComponent.this.orders.put(orderId, payRecord);
                }
                callback.onResult(payRecord);
            }

            @Override // ResultCallback
            public void onFailed(int code, String message) {
                // ConcurrentHashMap.get throws on a null key, hence the guard.
                callback.onResult(orderId == null ? null : (PayRecord) BasePaymentComponent.this.orders.get(orderId));
            }
        });
    }

    /**
     * Ends an order. Clears the dialog and checkingOrder, and reports success only when the order
     * is known and notifySuccess is true. Releases processingOrder only if it holds this order id. A null or
     * empty id leaves orders and the cache untouched.
     */
    public void finishOrder(String orderId, boolean notifySuccess) {
        dismissDialog();
        if (this.checkingOrder) {
            this.checkingOrder = false;
        }
        // Same null guard as queryOrder, because ConcurrentHashMap rejects null keys.
        PayRecord payRecord = orderId == null ? null : (PayRecord) this.orders.get(orderId);
        if (payRecord != null && payRecord.getOrderInfo() != null) {
            // Tracking happens whenever the record has order info. notifySuccess only decides
            // whether the game hears about it, and resubmitOrder passes false.
            EventTracker.getInstance().trackEvent("sdk_purchase_success", payRecord);
            if (notifySuccess) {
                PaymentManager.getInstance().notifyPaySuccess(payRecord);
            }
        }
        // isNormalPay is false when there is no activity or no processingOrder. In that case the
        // order was finished outside a live pay, and this only logs.
        if (!isNormalPay()) {
            Logger.info("SFSDK", "Sdk check failed order. pay success.");
        }
        OrderInfo orderInfo = this.processingOrder == null ? null : this.processingOrder.getOrderInfo();
        // With a null orderId this still releases processingOrder when its order info also has a
        // null id, because TextUtils.equals treats two nulls as equal.
        if (orderInfo != null && TextUtils.equals(orderId, orderInfo.getOrderId())) {
            this.processingOrder = null;
        }
        if (!TextUtils.isEmpty(orderId)) {
            this.orders.remove(orderId);
            // The removal is persisted at once. saveOrders takes its snapshot later on a
            // background thread.
            saveOrders();
        }
    }

    /**
     * Sends a finished store purchase to the server. If any of the four fields is empty, only the
     * dialog closes and resultCallback is never called. State 2 is stored and saved before the
     * request, so a restart leaves the purchase for loadPurchases to retry.
     */
    public void completePurchase(final PayOrder payOrder, final ResultCallback resultCallback) {
        String str = TextUtils.isEmpty(payOrder.getUserId()) ? getUserId() : payOrder.getUserId();
        final String orderId = payOrder.getOrderId();
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(payOrder.getPurchaseToken()) || TextUtils.isEmpty(payOrder.getPurchaseOrder()) || TextUtils.isEmpty(payOrder.getSignature())) {
            dismissDialog();
            return;
        }
        payOrder.setState(2);
        this.purchases.put(payOrder.getPurchaseToken(), payOrder);
        savePurchases();
        // CompleteOrderCallback falls back to checkPurchase when the request fails or when it
        // reports check state 2 or 3.
        OrderApi.completeOrder(str, orderId, payOrder, new CompleteOrderCallback(this, payOrder, resultCallback));
    }

    /**
     * Asks the server to verify a purchase. CheckOrderCallback drops the purchase from the cache
     * unless the check state is 2, and it delivers the outcome to resultCallback on the main
     * thread.
     */
    public void checkPurchase(final PayOrder payOrder, final ResultCallback resultCallback) {
        final String str;
        if (TextUtils.isEmpty(payOrder.getUserId())) {
            str = getUserId();
        } else {
            str = payOrder.getUserId();
        }
        final String orderId = payOrder.getOrderId();
        OrderApi.checkOrder(str, orderId, payOrder, new CheckOrderCallback(this, resultCallback, str, orderId, payOrder));
    }

    /**
     * On a passed check the order is finished without telling the game. Failures are ignored here,
     * and whether the purchase stays cached is decided by CheckOrderCallback.
     */
    public void resubmitOrder(final PayOrder payOrder, final PayRecord payRecord, final String str) {
        EventTracker.getInstance().trackEvent("sdk_resubmit_order", payRecord);
        checkPurchase(payOrder, new ResultCallback<CheckResult>() {
            @Override // app.sdk.ResultCallback
            public void onSuccess(CheckResult checkResult) {
                BasePaymentComponent.this.finishOrder(str, false);
            }

            @Override // app.sdk.ResultCallback
            public void onFailed(int i, String str2) {
            }
        });
    }

    /**
     * The outcome is only logged; no state changes either way.
     */
    public void updateOrderInfo(OrderInfo orderInfo) {
        OrderApi.updateOrder(orderInfo, new ResultCallback<Void>() {
            @Override // ResultCallback
            public void onSuccess(Void result) {
                Logger.info("SFSDK", "Sdk update order info success. orderId:" + orderInfo.getOrderId());
            }

            @Override // ResultCallback
            public void onFailed(int code, String message) {
                Logger.warn("SFSDK", "Sdk update order info failed. code:" + code + ", message:" + message);
            }
        });
    }

    public String getString(int resId) {
        // Needs the context set by init. CheckOrderTask and pay use it for localized messages.
        return this.context.getString(resId);
    }

    /**
     * A different activity drops the old reference first. The new one is stored only while it is
     * alive. Passing the same activity keeps the existing reference, and a different but finishing
     * activity leaves activityRef null.
     */
    public void setActivity(Activity activity) {
        if (this.activityRef != null && this.activityRef.get() != activity) {
            this.activityRef.clear();
            this.activityRef = null;
        }
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            this.activityRef = new WeakReference(activity);
        }
    }

    /**
     * A record without an order id is ignored, and nothing is saved.
     */
    public void addOrder(PayRecord payRecord) {
        OrderInfo orderInfo = payRecord.getOrderInfo();
        if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getOrderId())) {
            this.orders.put(orderInfo.getOrderId(), payRecord);
            saveOrders();
        }
    }

    /**
     * For a live pay the full failure path runs with a null message. Otherwise it only clears
     * processingOrder and the dialog, and logs without notifying the game.
     */
    public void onPayFailed(int code) {
        if (this.checkingOrder) {
            this.checkingOrder = false;
        }
        if (isNormalPay()) {
            onPaymentFailed(code, null);
            return;
        }
        this.processingOrder = null;
        dismissDialog();
        Logger.warn("SFSDK", "Sdk check failed order. pay failed.");
    }

    public void dismissDialog() {
        // Dialog work must run on the main thread, so calls from other threads re-post themselves.
        // An exception from dismiss is swallowed and leaves loadingDialog set.
        if (ThreadUtils.isMainThread()) {
            try {
                if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                    this.loadingDialog.dismiss();
                }
                this.loadingDialog = null;
                return;
            } catch (Exception e) {
                return;
            }
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                BasePaymentComponent.this.dismissDialog();
            }
        });
    }

    public Activity getActivity() {
        if (this.activityRef == null) {
            return null;
        }
        return (Activity) this.activityRef.get();
    }

    public String getUserId() {
        UserInfo currentUser = GameSdk.getInstance().getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        return currentUser.getUid();
    }

    /**
     * True only when both an activity and processingOrder exist. finishOrder and onPayFailed use
     * it to tell a live pay from other completions.
     */
    public boolean isNormalPay() {
        Activity activity = getActivity();
        if (activity == null) {
            Logger.info("SFSDK", "Sdk pay activity is null. check in isNormalPay");
        }
        if (this.processingOrder == null) {
            Logger.info("SFSDK", "Sdk processingOrder is null. check in isNormalPay");
        }
        return activity != null && this.processingOrder != null;
    }

    public void saveOrders() {
        // Serializes a snapshot on a background thread. An empty map writes the empty string,
        // which makes OrderCache delete the file.
        ThreadUtils.runOnBackground(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    Collection<PayRecord> collectionValues = BasePaymentComponent.this.orders.values();
                    JSONArray jSONArray = new JSONArray();
                    for (PayRecord payRecord : collectionValues) {
                        jSONArray.put(payRecord.toJson());
                    }
                    OrderCache.writeCache(BasePaymentComponent.this.cacheKey, "orders", jSONArray.length() > 0 ? jSONArray.toString() : "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void savePurchases() {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    JSONArray jSONArray = new JSONArray();
                    for (PayOrder payOrder : (Collection<PayOrder>) BasePaymentComponent.this.purchases.values()) {
                        jSONArray.put(payOrder.toJson());
                    }
                    OrderCache.writeCache(BasePaymentComponent.this.cacheKey, "purchases", jSONArray.length() > 0 ? jSONArray.toString() : "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void showDialog() {
        // Re-posts itself to the main thread. A finishing or destroyed activity gets no dialog,
        // and loadingDialog is then left as it was.
        if (ThreadUtils.isMainThread()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                this.loadingDialog = new LoadingDialog(activity);
                this.loadingDialog.show();
                return;
            }
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                BasePaymentComponent.this.showDialog();
            }
        });
    }
}
