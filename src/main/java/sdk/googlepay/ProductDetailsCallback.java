/*
 * ResultCallback for a product-details query. Success casts the result to a list and starts the
 * billing flow; failure closes the dialog and passes the code and message to onPaymentFailed.
 */
package sdk.googlepay;

import billing.BillingUtils;

import app.sdk.ResultCallback;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Launches the billing flow for the single product id queried in PayCheckCallback.
 */
class ProductDetailsCallback implements ResultCallback {

  final PayCheckCallback owner;

  ProductDetailsCallback(PayCheckCallback owner) {
    this.owner = owner;
  }

  public void onDetailsLoaded(List details) {
    owner.component.dismissDialog();
    // Only the first details entry is used because the query held one product id.
    ProductDetails detail = (ProductDetails)details.get(0);
    // Price and currency are copied onto the order before the flow starts.
    owner.component.applyProductDetails(detail);
    String userId = owner.component.getUserId();
    String localOrderId;
    // With no OrderInfo on processingOrder, launchBillingFlow gets a null local order id;
    // otherwise it gets that order's id.
    if (owner.component.processingOrder.getOrderInfo() == null) {
      localOrderId = null;
    } else {
      localOrderId = owner.component.processingOrder.getOrderInfo().getOrderId();
    }
    // Uses the billing client the component holds and launches from owner's activity, together
    // with the user id and the details above.
    BillingUtils.launchBillingFlow(owner.component.billing.getClient(), owner.activity, userId, localOrderId, detail);
  }

  @Override
  public void onFailed(int code, String message) {
    owner.component.dismissDialog();
    owner.component.onPaymentFailed(code, message);
  }

  @Override
  public void onSuccess(Object result) {
    // The result is taken as a List whose first element is a ProductDetails, so it must hold at
    // least one entry.
    this.onDetailsLoaded((List)result);
  }
}
