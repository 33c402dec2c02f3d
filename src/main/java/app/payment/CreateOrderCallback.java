/*
 * Receives the result of OrderApi.createOrder started by PaymentManager.startPayment. Success
 * posts CreateOrderSuccessTask. Failure clears the manager's paying flag at once and posts
 * CreateOrderFailTask to close the loading dialog and tell the game.
 */
package app.payment;

import android.app.Activity;

import app.logger.Logger;

import model.OrderInfo;
import model.PayRecord;

import thread.ThreadUtils;

class CreateOrderCallback implements app.sdk.ResultCallback {

    final PaymentManager manager;
    final PayRecord payRecord;
    final Activity activity;

    CreateOrderCallback(PaymentManager manager, PayRecord payRecord, Activity activity) {
        this.manager = manager;
        this.payRecord = payRecord;
        this.activity = activity;
    }

    public void handleSuccess(OrderInfo orderInfo) {
        Logger.info("SFSDK", "Create order success. orderId:" + orderInfo.getOrderId());
        ThreadUtils.runOnMainThread(new CreateOrderSuccessTask(this, orderInfo));
    }

    @Override
    public void onFailed(int code, String message) {
        Logger.warn("SFSDK", "Payment failed, failed to create order. code:" + code + ", message:" + message);
        manager.paying = false;
        ThreadUtils.runOnMainThread(new CreateOrderFailTask(this, code, message));
    }

    @Override
    public void onSuccess(Object obj) {
        // A result that is not an OrderInfo throws ClassCastException here.
        handleSuccess((OrderInfo) obj);
    }
}
