/*
 * Connects the SDK's payment flow to Google Play Billing. A new order first waits for a billing
 * connection, then is checked against the user's unconsumed in-app purchases; an earlier purchase
 * that carries a local order id takes priority and fails the new order. Purchases that Play
 * reports are consumed, finished against their local order id and tracked, and Play response codes
 * are mapped to SDK failure codes. The paying and productQueryPending flags hold work queued until
 * onBillingConnected, and checkingOrder keeps the order check on activity attach from overlapping
 * itself.
 */
package sdk.googlepay;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import analytics.EventTracker;

import billing.BillingCallbacks;
import billing.BillingConnector;
import billing.BillingUtils;

import app.sdk.ConfigCallback;
import app.sdk.ResultCallback;

import channel.PayChannel;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import sdk.core.GameSdk;

import dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import app.logger.Logger;

import model.OrderInfo;
import model.PayRecord;
import model.ProductDetail;

import model.CheckResult;
import model.PayOrder;
import order.PayOrderImpl;

import org.json.JSONObject;

import app.payment.BasePaymentComponent;

import res.StringRes;

import thread.ThreadUtils;

import util.MoneyUtils;

public class GooglePayComponent extends BasePaymentComponent implements PayChannel, BillingCallbacks
{
    /**
     * Left null when creating it throws in the constructor; the exception is only logged.
     */
    BillingConnector billing;

    public GooglePayComponent() {
      try {
         billing = new BillingConnector();
      } catch (Exception e) {
         Logger.error("SFSDK", "Init GooglePay failed with exception:" + e.getMessage(), e);
      }
   }

    // The local order id is carried in the purchase's account identifiers.
    final String getLocalOrderId(Purchase purchase) {
      AccountIdentifiers identifiers;
      if (purchase == null) {
         identifiers = null;
      } else {
         identifiers = purchase.getAccountIdentifiers();
      }

      // A null purchase, or one without account identifiers, yields null, which callers treat as a
      // purchase with no local order.
      return identifiers != null ? identifiers.getObfuscatedProfileId() : null;
   }

    /**
     * Without a local order id it returns at once and does not fail the new order.
     */
    final void checkLastOrder(Activity activity, Purchase purchase) {
      String localOrderId = this.getLocalOrderId(purchase);
      if (TextUtils.isEmpty(localOrderId)) {
         return;
      }

      // The game hears the new order fail either way; the dialogs are about the old purchase.
      this.onPayFailed(2001);
      // State 2 is Play's pending state: the user only sees a notice, and no listener is attached,
      // so nothing is consumed from this dialog.
      if (purchase.getPurchaseState() == 2) {
         StringBuilder builder = new StringBuilder();
         builder.append("The last paying order state is pending. productId:");
         builder.append(purchase.getProducts().get(0));
         builder.append("; state:");
         builder.append(purchase.getPurchaseState());
         builder.append("; orderId:");
         builder.append(purchase.getOrderId());
         builder.append(";local orderId:");
         builder.append(localOrderId);
         Logger.verbose("SFSDK", builder.toString());
         (new ConfirmDialog(activity, this.getString(StringRes.lastOrderPending))).display(false, true);
      } else {
         Logger.info("SFSDK", "Check a last paying order, just call back to game pay failed. and to check last paying order.");
         // Any other state offers to finish the old purchase; on confirm LastOrderCallback
         // consumes it and the chain ends in a toast.
         ConfirmDialog dialog = new ConfirmDialog(activity, this.getString(StringRes.lastOrderUnfinished));
         dialog.setListener(new LastOrderCallback(this, purchase, localOrderId, activity));
         dialog.show();
      }
   }

    /**
     * Requires a ready client; otherwise the order fails with 2004 and no purchase query is made.
     */
    private void checkBeforePay(Activity activity, String productId) {
      if (!this.billing.isReady()) {
         Logger.warn("SFSDK", "Sdk check before pay failed: Google BillingClient is not ready.");
         this.onPayFailed(2004);
      } else {
         this.showDialog();
         // Only in-app purchases are queried; PayCheckCallback either diverts to checkLastOrder or
         // goes on to load this product's details.
         BillingUtils.queryPurchases(this.billing.getClient(), "inapp", new PayCheckCallback(this, productId, activity));
      }
   }

    /**
     * Records the purchase as a PayOrder with state 1 under its purchase token, then consumes it.
     * The result reaches callback through ConsumeCallback on success or failure.
     */
    final void consumePurchase(Purchase purchase, ResultCallback callback) {
      this.showDialog();
      PayOrder order = new PayOrderImpl(purchase);
      order.setState(1);
      this.purchases.put(order.getPurchaseToken(), order);
      this.cancelResetTask();
      BillingUtils.consume(this.billing.getClient(), purchase, new ConsumeCallback(this, purchase, callback));
   }

   /**
    * Handles one purchase by state: 1 (purchased) is consumed and finished, 2 (pending) is shown
    * to the user or fails the order, and any other state is only logged. It reads the first
    * product id, so the purchase must list at least one product.
    */
   private void processPurchase(Purchase purchase) {
      String localOrderId = this.getLocalOrderId(purchase);
      StringBuilder builder = new StringBuilder();
      builder.append("Begin to process purchase:");
      builder.append(purchase.getProducts().get(0));
      builder.append("; state:");
      builder.append(purchase.getPurchaseState());
      builder.append("; orderId:");
      builder.append(purchase.getOrderId());
      builder.append(";local orderId:");
      builder.append(localOrderId);
      Logger.info("SFSDK", builder.toString());
      int state = purchase.getPurchaseState();
      if (state == 1) {
         OrderInfo orderInfo;
         PayRecord record = this.processingOrder;
         if (record == null) {
            orderInfo = null;
         } else {
            orderInfo = record.getOrderInfo();
         }

         // Play's order id and product id are copied onto the order in progress before the consume
         // chain starts.
         if (orderInfo != null) {
            orderInfo.setPlatformOrderId(purchase.getOrderId());
            orderInfo.setPlatformProductId(purchase.getProducts().get(0));
         }

         // Success finishes the local order named by this purchase, which need not be
         // processingOrder; failure reaches onPaymentFailed with the code and message unchanged.
         this.consumePurchase(purchase, new ResultCallback() {
            public void onCheckSuccess(CheckResult result) {
               GooglePayComponent component = GooglePayComponent.this;
               component.finishOrder(component.getLocalOrderId(purchase), true);
            }

            @Override
            public void onFailed(int code, String message) {
               GooglePayComponent.this.onPaymentFailed(code, message);
            }

            @Override
            public void onSuccess(Object result) {
               this.onCheckSuccess((CheckResult)result);
            }
         });
      } else if (state == 2) {
         // In a normal pay the pending notice is shown only while the activity is alive; otherwise
         // the pending purchase is logged and 2001 is reported.
         if (this.isNormalPay()) {
            Activity activity = this.getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
               ConfirmDialog dialog = new ConfirmDialog(activity, this.getString(StringRes.orderPending));
               dialog.display(false, true);
            }
         } else {
            builder = new StringBuilder();
            builder.append("You have a pending order. Google orderId:");
            builder.append(purchase.getOrderId());
            Logger.info("SFSDK", builder.toString());
            this.onPayFailed(2001);
         }
      }

   }

    /**
     * Purchases are handled in list order and one exception ends the loop: with three purchases, a
     * throw on the second leaves the third unprocessed and 2001 is reported once.
     */
    private void processPurchases(List purchaseList) {
      StringBuilder builder = new StringBuilder();
      builder.append("Start process purchases: ");
      builder.append(purchaseList.size());
      builder.append(" purchase(s)");
      Logger.info("SFSDK", builder.toString());

      try {
         for (Purchase purchase : (List<Purchase>) purchaseList) {
            this.processPurchase(purchase);
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.onPayFailed(2001);
      }
   }

   @Override
   public void release() {
   }

   /**
    * Fills the in-progress order's platform price and currency from a ProductDetails, then saves
    * it with updateOrderInfo. It returns early only when no order is in progress; another object
    * type, or a product without usable offers, still calls updateOrderInfo with the order
    * unchanged.
    */
   public void applyProductDetails(Object details) {
      PayRecord record = this.processingOrder;
      OrderInfo orderInfo;
      if (record == null) {
         orderInfo = null;
      } else {
         orderInfo = record.getOrderInfo();
      }

      if (orderInfo == null) {
         return;
      }

      if (details instanceof ProductDetails) {
         ProductDetails productDetails = (ProductDetails)details;
         String productType = productDetails.getProductType();
         if ("inapp".equalsIgnoreCase(productType)) {
            ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
            if (offer != null) {
               // Play gives prices in micros, millionths of the currency unit, hence the 1,000,000
               // passed to fromMicros: 1990000 micros stands for 1.99.
               orderInfo.setPlatformPrice(MoneyUtils.fromMicros(offer.getPriceAmountMicros(), 1000000.0).toString());
               orderInfo.setPlatformCurrency(offer.getPriceCurrencyCode());
            }
         } else if ("subs".equalsIgnoreCase(productType)) {
            List offers = productDetails.getSubscriptionOfferDetails();
            if (offers != null && !offers.isEmpty()) {
               // Only the first offer's first pricing phase sets the price and currency.
               List phases = ((ProductDetails.SubscriptionOfferDetails)offers.get(0)).getPricingPhases().getPricingPhaseList();
               if (!phases.isEmpty()) {
                  ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase)phases.get(0);
                  orderInfo.setPlatformPrice(MoneyUtils.fromMicros(phase.getPriceAmountMicros(), 1000000.0).toString());
                  orderInfo.setPlatformCurrency(phase.getPriceCurrencyCode());
               }
            }
         }
      }

      this.updateOrderInfo(orderInfo);
   }

   @Override
   public void checkOrders(Activity activity, ResultCallback callback) {
      this.showDialog();
      // destroy drops the client; the game's rebuilt activity gets a new one here.
      if (this.billing.getClient() == null) {
         this.billing.connect(activity, this, this);
      }
      // RecoverQueryCallback consumes the first unconsumed in-app purchase, or reports 2001 when
      // there is none.
      BillingUtils.queryPurchases(this.billing.getClient(), "inapp", new RecoverQueryCallback(this, callback));
   }

   @Override
   public void destroy() {
      super.destroy();
      this.billing.disconnect();
   }

   @Override
   public boolean isSupported() {
      return true;
   }

   /**
    * Only an order waiting on the connection, marked by paying, fails with 2004; a disconnect at
    * any other time is silent.
    */
   @Override
   public void onBillingDisconnected() {
      if (this.paying) {
         this.paying = false;
         this.onPayFailed(2004);
      }
   }

   /**
    * Entry point for a new order. Without a ready client it sets paying and connects, and
    * onBillingConnected calls back in; with one it registers the record, checks for unfinished
    * purchases and loads stored purchases. record and its order info must be non-null on the ready
    * path.
    */
   @Override
   public void onOrderCreated(PayRecord record) {
      Activity activity = this.getActivity();
      if (!this.billing.isReady()) {
         StringBuilder builder = new StringBuilder();
         builder.append("Google BillingClient is not ready. connect first, and pay will be called after connected.");
         Logger.info("SFSDK", builder.toString());
         this.paying = true;
         this.billing.connect(activity, this, this);
      } else {
         // Cleared so that a disconnect after this point no longer fails the order through
         // onBillingDisconnected.
         this.paying = false;
         String productId = record.getOrderInfo().getProductId();
         StringBuilder builder = new StringBuilder();
         builder.append("Google pay begin, productId:");
         builder.append(productId);
         Logger.info("SFSDK", builder.toString());
         this.addOrder(record);
         this.checkBeforePay(activity, productId);
         this.loadPurchases();
      }
   }

   @Override
   public void onBillingConnected(BillingClient client) {
      // The queued order is replayed through ThreadUtils.runOnMainThread with processingOrder, not
      // the record first passed in, so processingOrder must still be set.
      if (this.paying) {
         this.paying = false;
         ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
               GooglePayComponent component = GooglePayComponent.this;
               component.onOrderCreated(component.processingOrder);
            }
         });
      }

      // Replays a queryProductDetails call that arrived before the connection was ready.
      if (this.productQueryPending) {
         this.productQueryPending = false;
         this.queryProductDetails(this.skuList);
      }

   }

   @Override
   public void onPurchasesUpdated(BillingResult result, List purchaseList) {
      // The text from describeResponse is preferred; Play's debug message is used only when that
      // is empty.
      int code = result.getResponseCode();
      String description = BillingUtils.describeResponse(code);
      String message = description;
      if (TextUtils.isEmpty(description)) {
         message = result.getDebugMessage();
      }

      StringBuilder builder = new StringBuilder();
      builder.append("Sdk onPurchasesUpdated: responseCode:");
      builder.append(code);
      builder.append("; message:");
      builder.append(message);
      Logger.info("SFSDK", builder.toString());

      // Each non-zero Play response code maps to one SDK failure code: 1 (canceled) to 2005, 2 to
      // 2006, 3 to 2007, 4 to 2008, 5 to 2009, 6 to 2010, 7 (already owned) to 2011, 8 to 2012, -3
      // (timeout) to 2002, -2 to 2003, -1 (disconnected) to 2004, 12 (network) to 2013, and any
      // other code to 2001.
      if (code != 0) {
         if (code != 1) {
            if (code != 2) {
               if (code != 3) {
                  if (code != 4) {
                     if (code != 5) {
                        if (code != 6) {
                           if (code != 7) {
                              if (code != 8) {
                                 if (code != -3) {
                                    if (code != -2) {
                                       if (code != -1) {
                                          if (code != 12) {
                                             Logger.warn("SFSDK", "Sdk onPurchasesUpdated unknown type error.");
                                             this.onPaymentFailed(2001, message);
                                          } else {
                                             Logger.verbose("SFSDK", "Sdk onPurchasesUpdated: A network error occurred during the operation.");
                                             this.onPaymentFailed(2013, message);
                                          }
                                       } else {
                                          Logger.info("SFSDK", "Sdk onPurchasesUpdated: The app is not connected to the Play Store service via the Google Play Billing Library.");
                                          this.onPaymentFailed(2004, message);
                                       }
                                    } else {
                                       Logger.info("SFSDK", "Sdk onPurchasesUpdated: The requested feature is not supported by the Play Store on the current device.");
                                       this.onPaymentFailed(2003, message);
                                    }
                                 } else {
                                    Logger.info("SFSDK", "Sdk onPurchasesUpdated: The request has reached the maximum timeout before Google Play responds.");
                                    this.onPaymentFailed(2002, message);
                                 }
                              } else {
                                 Logger.verbose("SFSDK", "Sdk onPurchasesUpdated: Requested action on the item failed since it is not owned by the user.");
                                 this.onPaymentFailed(2012, message);
                              }
                           } else {
                              Logger.verbose("SFSDK", "Sdk onPurchasesUpdated: The purchase failed because the item is already owned.");
                              this.onPaymentFailed(2011, message);
                           }
                        } else {
                           this.onPaymentFailed(2010, message);
                           Logger.warn("SFSDK", "Sdk onPurchasesUpdated: Fatal error during the API action.");
                        }
                     } else {
                        this.onPaymentFailed(2009, message);
                        Logger.warn("SFSDK", "Sdk onPurchasesUpdated: Error resulting from incorrect usage of the API.");
                     }
                  } else {
                     Logger.info("SFSDK", "Sdk onPurchasesUpdated: The requested product is not available for purchase.");
                     this.onPaymentFailed(2008, message);
                  }
               } else {
                  Logger.info("SFSDK", "Sdk onPurchasesUpdated: A user billing error occurred during processing.");
                  this.onPaymentFailed(2007, message);
               }
            } else {
               Logger.info("SFSDK", "Sdk onPurchasesUpdated: The service is currently unavailable.");
               this.onPaymentFailed(2006, message);
            }
         } else {
            Logger.info("SFSDK", "Sdk onPurchasesUpdated: Transaction was canceled by the user.");
            this.onPaymentFailed(2005, message);
         }
      } else if (purchaseList != null && !purchaseList.isEmpty()) {
         this.processPurchases(purchaseList);
         OrderInfo orderInfo;
         PayRecord record = this.processingOrder;
         if (record == null) {
            orderInfo = null;
         } else {
            orderInfo = record.getOrderInfo();
         }

         // trackedOrderIds makes the success event fire once per local order id. It fires after
         // processPurchases returns, even if that reported 2001.
         if (orderInfo != null && !this.trackedOrderIds.contains(orderInfo.getOrderId())) {
            this.trackedOrderIds.add(orderInfo.getOrderId());
            // The pay time is stamped just before the event so the tracked record carries it.
            this.processingOrder.setPayTime(System.currentTimeMillis());
            EventTracker.getInstance().trackEvent("sdk_payment_success", this.processingOrder);
         }
      } else {
         // An OK code with a null or empty list is still reported as failure 2001.
         Logger.info("SFSDK", "Sdk onPurchasesUpdated: purchases is null or empty");
         this.onPaymentFailed(2001, message);
      }
   }

   @Override
   public void init(Context context, String cacheKey) {
      super.init(context, cacheKey);
      // Connecting starts at init; onBillingConnected later replays any order or product query
      // queued before the client was ready.
      this.billing.connect(context, this, this);
   }

   /**
    * Looks for purchases to recover when an activity attaches, skipping the check when the client
    * is not ready, an order is in progress, or a check is already running.
    */
   @Override
   public void attachActivity(Activity activity) {
      if (!this.billing.isReady()) {
         Logger.info("SFSDK", "The Google billingClient not ready, ignore this checking.");
      } else if (this.processingOrder != null) {
         Logger.verbose("SFSDK", "Sdk check orders ignored, now is paying.");
      } else if (this.checkingOrder) {
         Logger.verbose("SFSDK", "Sdk check orders ignored, now is checking.");
      } else {
         this.checkingOrder = true;
         // Loading runs on the SDK's background worker, off the calling thread.
         ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
               GooglePayComponent.this.loadOrders();
               GooglePayComponent.this.loadPurchases();
            }
         });
         BillingUtils.queryPurchases(this.billing.getClient(), "inapp", new ConfigCallback() {
            public void onPurchasesLoaded(List purchaseList) {
               // Unlike the pre-pay check, no product id is passed to filterPurchases, only the
               // user id.
               List filtered = BillingUtils.filterPurchases(purchaseList, GooglePayComponent.this.getUserId(), null);
               if (filtered != null && !filtered.isEmpty()) {
                  GooglePayComponent.this.processPurchases(filtered);
               } else {
                  // checkingOrder is cleared here only when nothing needs recovery; after
                  // processPurchases it stays set.
                  GooglePayComponent.this.checkingOrder = false;
                  Logger.verbose("SFSDK", "Sdk check orders: no purchases need recover.");
               }
            }

            @Override
            public void accept(Object result) {
               this.onPurchasesLoaded((List)result);
            }
         });
         // resetCheckingTask is posted 3000 ms later; consumePurchase calls cancelResetTask before
         // each consume.
         ThreadUtils.postDelayed(this.resetCheckingTask, 3000L);
      }
   }

   /**
    * A null or empty list is dropped. Without a ready client the list is kept in skuList for
    * onBillingConnected, and only the last such list survives.
    */
   @Override
   public void queryProductDetails(List productIds) {
      if (productIds != null && !productIds.isEmpty()) {
         if (!this.billing.isReady()) {
            this.skuList = productIds;
            this.productQueryPending = true;
         } else {
            this.productQueryPending = false;
            // Taken on the elapsed-time clock and used only to log how long the query took.
            long startTime = SystemClock.elapsedRealtime();
            BillingUtils.queryProductDetails(this.billing.getClient(), productIds, new ResultCallback() {
               public void onDetailsLoaded(List detailsList) {
                  List products = new ArrayList<>(detailsList.size());

                  // Products of an unknown type, or without an offer or pricing phase, are
                  // skipped, so the list given to GameSdk can be shorter than detailsList.
                  for (ProductDetails details : (List<ProductDetails>) detailsList) {
                     ProductDetail product = new ProductDetail();
                     String productType = details.getProductType();
                     if ("inapp".equalsIgnoreCase(productType)) {
                        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                        if (offer == null) {
                           continue;
                        }

                        product.setFormattedPrice(offer.getFormattedPrice());
                        // The same micros conversion as applyProductDetails, kept here as a
                        // double.
                        product.setPrice(MoneyUtils.fromMicros(offer.getPriceAmountMicros(), 1000000.0).doubleValue());
                        product.setCurrency(offer.getPriceCurrencyCode());
                     } else {
                        if (!"subs".equalsIgnoreCase(productType)) {
                           continue;
                        }

                        List offers = details.getSubscriptionOfferDetails();
                        if (offers == null || offers.isEmpty()) {
                           continue;
                        }

                        List phases = ((ProductDetails.SubscriptionOfferDetails)offers.get(0)).getPricingPhases().getPricingPhaseList();
                        if (phases.isEmpty()) {
                           continue;
                        }

                        ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase)phases.get(0);
                        product.setFormattedPrice(phase.getFormattedPrice());
                        product.setPrice(MoneyUtils.fromMicros(phase.getPriceAmountMicros(), 1000000.0).doubleValue());
                        product.setCurrency(phase.getPriceCurrencyCode());
                     }

                     product.setTitle(details.getTitle());
                     product.setProductType(details.getProductType());
                     product.setProductId(details.getProductId());
                     product.setDescription(details.getDescription());
                     product.setName(details.getName());
                     products.add(product);
                  }

                  // Called even when every product was skipped, in which case the list is empty.
                  GameSdk.getInstance().setLinkList(products);
                  Logger.info("SFSDK", "Google product details query successfully. " + (SystemClock.elapsedRealtime() - startTime) + "ms");
               }

               @Override
               public void onFailed(int code, String message) {
                  // A failure is only logged; no retry is made and GameSdk receives no list.
                  Logger.warn("SFSDK", "Google product details query failed.");
               }

               @Override
               public void onSuccess(Object result) {
                  this.onDetailsLoaded((List)result);
               }
            });
         }
      }

   }

   @Override
   public PayOrder parseOrder(JSONObject object) {
      return new PayOrderImpl(object);
   }
}
