/*
 * After a successful consume, finds the pay record for the purchase, tracks a consume-success
 * event for it, and then completes the purchase through the component.
 */
package sdk.googlepay;

import android.text.TextUtils;

import analytics.EventTracker;

import model.OrderInfo;
import model.PayRecord;

import order.PayOrderImpl;

class ConsumeSuccessTask implements Runnable {

  final ConsumeCallback consume;

  ConsumeSuccessTask(ConsumeCallback consume) {
    this.consume = consume;
  }

  @Override
  public void run() {
    GooglePayComponent component = consume.component;
    String localOrderId = component.getLocalOrderId(consume.purchase);
    OrderInfo orderInfo;
    PayRecord record;
    if (component.processingOrder == null) {
      orderInfo = null;
    } else {
      orderInfo = component.processingOrder.getOrderInfo();
    }
    // processingOrder wins when its order id equals the purchase's local id; otherwise the orders
    // map is searched by that id, and a null id skips the lookup.
    if (orderInfo != null && TextUtils.equals(localOrderId, orderInfo.getOrderId())) {
      record = component.processingOrder;
    } else if (localOrderId != null) {
      record = (PayRecord)component.orders.get(localOrderId);
    } else {
      record = null;
    }

    if (record != null) {
      EventTracker.getInstance().trackEvent("sdk_consume_success", record);
    }

    // Runs even when no record was found, so a missing record only loses the event and never
    // blocks completion.
    component.completePurchase(new PayOrderImpl(consume.purchase), consume.callback);
  }
}
