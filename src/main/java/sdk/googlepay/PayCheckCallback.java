/*
 * Decides, once checkBeforePay's purchase query returns, whether a new order can go ahead. The
 * current user's unconsumed purchases of the same product are examined; if the first one carries a
 * local order id the flow switches to checkLastOrder, otherwise details for the product are
 * requested with ProductDetailsCallback.
 */
package sdk.googlepay;

import android.app.Activity;
import android.text.TextUtils;

import billing.BillingUtils;

import app.sdk.ConfigCallback;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import app.logger.Logger;

import thread.ThreadUtils;

class PayCheckCallback implements ConfigCallback {

  final GooglePayComponent component;

  final Activity activity;

  final String productId;

  PayCheckCallback(GooglePayComponent component, String productId, Activity activity) {
    this.component = component;
    this.productId = productId;
    this.activity = activity;
  }

  public void onHistoryLoaded(List purchaseList) {
    List filtered = BillingUtils.filterPurchases(purchaseList, component.getUserId(), productId);
    Purchase purchase;
    // Only the first filtered purchase is considered, even when several match.
    if (filtered != null && !filtered.isEmpty()) {
      purchase = (Purchase)filtered.get(0);
    } else {
      purchase = null;
    }

    if (purchase != null && !TextUtils.isEmpty(component.getLocalOrderId(purchase))) {
      // checkLastOrder fails the new order in favour of finishing the old purchase.
      ThreadUtils.runOnMainThread(new CheckLastOrderTask(this, purchase));
    } else {
      Logger.info("SFSDK", "Sdk check before pay: no history unconsumed purchase order.");
      // A one-item list, because queryProductDetails takes a list of product ids.
      List productIds = new ArrayList<>();
      productIds.add(productId);
      BillingUtils.queryProductDetails(
              component.billing.getClient(), productIds, new ProductDetailsCallback(this));
    }
  }

  @Override
  public void accept(Object result) {
    this.onHistoryLoaded((List)result);
  }
}
