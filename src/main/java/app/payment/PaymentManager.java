/*
 * Entry point for payments. It holds the single registered PaymentComponent, guards order creation
 * with the paying flag and a loading dialog, and relays results to GameSdk on the main thread.
 * startPayment creates the server order, and CreateOrderCallback with its tasks clears paying and
 * passes the order to the component's pay. registerPlugin must come first: before it, startPayment
 * and checkOrders only log, and the other forwarders throw inside their try and print the trace.
 */
package app.payment;

import android.app.Activity;

import app.api.OrderApi;
import app.logger.Logger;
import app.sdk.ResultCallback;

import plugin.PluginHolder;
import plugin.PluginRegistry;


import res.StringRes;

import dialog.LoadingDialog;

import model.PayRecord;
import model.UserInfo;

import sdk.core.GameSdk;

import thread.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class PaymentManager {
    /**
     * Set while a server order is being created. CreateOrderCallback clears it on failure,
     * CreateOrderSuccessTask on success, and startPayment's catch on an exception.
     */
    volatile boolean paying;
    private LoadingDialog loadingDialog;
    /**
     * Package-visible so CreateOrderSuccessTask can read it; each valid registerPlugin replaces
     * it.
     */
    PaymentComponent currentComponent;

    public static PaymentManager getInstance() {
        // The instance comes from PluginRegistry rather than being created here.
        return PluginRegistry.getInstance().getPaymentManager();
    }

    public void notifyPayFailed(final int code, final String message) {
        Logger.warn("SFSDK", "Sdk payment failed. code:" + code +"; message:" + message);
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                GameSdk.getInstance().handlePayFailure(code, message);
            }
        });
    }

    public void attachActivity(Activity activity) {
        try {
            currentComponent.attachActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkOrders(Activity activity, ResultCallback callback) {
        try {
            if (currentComponent == null) {
                Logger.warn("SFSDK", "The currentPayComponent is null. Do you call the init method? ");
                return;
            }
            currentComponent.checkOrders(activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPayment(final Activity activity, final PayRecord orderRecord, UserInfo userInfo) {
        try {
            if (currentComponent == null) {
                Logger.warn("SFSDK", "The currentPayComponent is null. Do you call the init method? ");
                return;
            }
            // Both guards matter. isPaying covers a record the component is paying, and paying
            // covers the gap while the server order is created.
            if (!currentComponent.isPaying() && !this.paying) {
                this.paying = true;
                showLoading(activity);
                // A null userInfo throws here. The catch below clears the flag and the loading
                // dialog, and the game hears the failure.
                OrderApi.createOrder(orderRecord, userInfo.getUid(), new CreateOrderCallback(this, orderRecord, activity));
            } else {
                Logger.verbose("SFSDK", "Paying or creating an order now, just ignore this payment for product id:" + orderRecord.getProductId());
                // The game hears the refusal too (handlePayFailure shows the same toast).
                notifyPayFailed(-1, activity.getString(StringRes.PAYMENT_IN_PROGRESS_TIP));
            }
        } catch (final Exception e) {
            // Undoes the setup above so a later startPayment is not refused, then reports the
            // exception's message as failure -1.
            dismissLoading();
            this.paying = false;
            Logger.warn("SFSDK", "Payment failed, failed to create order. message:" + e.getMessage());
            e.printStackTrace();
            notifyPayFailed(-1, e.getMessage());
        }
    }

    public void registerPlugin(PluginHolder holder) {
        // An invalid holder leaves the current component in place.
        if (holder == null || holder.getPlugin() == null) {
            Logger.verbose("SFSDK", "Failed to register payment plugin, the plugin is null");
            return;
        }
        if(!(holder.getPlugin() instanceof PaymentComponent)) {
            Logger.verbose("SFSDK", "Failed to register payment plugin, the plugin is not implement IPayment");
            return;
        }
        currentComponent = (PaymentComponent) holder.getPlugin();
    }

    public void queryProductDetails(List productIds) {
        try {
            // LinkedHashSet drops duplicates but keeps first-seen order, so [a, b, a] becomes [a,
            // b]. A null list throws, and the exception is only printed.
            LinkedHashSet linkedHashSet = new LinkedHashSet(productIds);
            currentComponent.queryProductDetails(new ArrayList(linkedHashSet));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyPaySuccess(final PayRecord orderRecord) {
        // The record must carry OrderInfo. finishOrder checks this before calling.
        Logger.info("SFSDK", "Sdk payment successful. The order id:" + orderRecord.getOrderInfo().getOrderId());
        ThreadUtils.runOnMainThread(new Runnable() {
            public void run() {
                GameSdk.getInstance().notifyPaymentSuccess(orderRecord);
            }
        });
    }

    public void destroy() {
        try {
            currentComponent.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            currentComponent.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading(Activity activity) {
        // A finishing or destroyed activity gets no dialog, and dismissLoading then has nothing to
        // close.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
        }
    }

    /**
     * Unlike the component's dismissDialog, this does not switch threads. The CreateOrder tasks
     * call it on the main thread, and startPayment's catch calls it on the caller's thread.
     */
    final void dismissLoading() {
        try {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
            this.loadingDialog = null;
        } catch (Exception exception) {
        }
    }
}
