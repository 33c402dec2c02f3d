/*
 * Main-thread half of a created order: clears the paying flag, attaches the server's OrderInfo to
 * the record and hands the record to the current component's pay. Without a registered component
 * the game gets failure -1 instead.
 */
package app.payment;

import analytics.EventTracker;
import app.logger.Logger;

import model.OrderInfo;

import sdk.core.GameSdk;

class CreateOrderSuccessTask implements Runnable {

    final CreateOrderCallback callback;
    final OrderInfo orderInfo;

    CreateOrderSuccessTask(CreateOrderCallback callback, OrderInfo orderInfo) {
        this.callback = callback;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        callback.manager.paying = false;
        callback.manager.dismissLoading();
        // Must precede pay, because the component keys the record in orders and in finishOrder by
        // this info's order id.
        callback.payRecord.setOrderInfo(this.orderInfo);
        EventTracker.getInstance().trackEvent("sdk_create_order", callback.payRecord);
        if (callback.manager.currentComponent == null) {
            Logger.warn("SFSDK", "The currentPayComponent is null. Internal error.");
            GameSdk.getInstance().handlePayFailure(-1, "The currentPayComponent is null. Internal error.");
            return;
        }
        PaymentComponent paymentComponent = callback.manager.currentComponent;
        paymentComponent.pay(callback.activity, callback.payRecord);
    }
}
