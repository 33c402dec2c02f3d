// Stand-in for Play Billing's com.android.billingclient.api.BillingClient (billing is served, but only talks to the Play Store on a device).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-process Play store that answers unpaid: a purchase flow ends with USER_CANCELED unless a
 * test queued a purchase ({@link #queuePurchase}). Products are only those a test added
 * ({@link #addProduct}); owned purchases are the flows' purchases and those a test added
 * ({@link #addPurchase}), until consumed. Answers arrive on the main thread, as the library's do.
 */
public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * These stores are static, so every client shares them, and they last across tests until
     * reset. The library keeps no such store and asks the Play Store instead. reset leaves
     * purchaseCount as it is, so order ids and tokens stay unique across tests.
     */
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Deque<Integer> queuedPurchases = new ArrayDeque<>();
    private static int purchaseCount;

    /** Test hook: a product the store knows. */
    public static synchronized void addProduct(ProductDetails details) {
        products.put(details.getProductId(), details);
    }

    /** Test hook: a purchase the user already owns (not yet consumed). */
    public static synchronized void addPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /** Test hook: the next purchase flow pays, leaving a purchase in this {@link Purchase.PurchaseState}. */
    public static synchronized void queuePurchase(int purchaseState) {
        queuedPurchases.add(purchaseState);
    }

    /** Test hook: forgets products, purchases and queued flows. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        queuedPurchases.clear();
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private boolean ended;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without any check, and enablePendingPurchases above does nothing. The library's
         * build throws when no purchases listener is set or when pending purchases were not
         * enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** A client that was ended can't be used again: its setup finishes SERVICE_DISCONNECTED. */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = !ended;
        final BillingResult outcome = ended
                ? BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                        .setDebugMessage("This client was ended; build another one.").build()
                : result(BillingResponseCode.OK);
        post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(outcome);
            }
        });
    }

    public void endConnection() {
        ready = false;
        ended = true;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (typeOf(purchase.getProducts().get(0)).equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        final BillingResult result = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(result, ready ? found : Collections.<Purchase>emptyList());
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = products.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        final BillingResult result = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(result, ready ? found : Collections.<ProductDetails>emptyList());
            }
        });
    }

    /**
     * Shows no screen: the flow's outcome goes to the PurchasesUpdatedListener. A queued purchase
     * is made for the first product, carrying the flow's obfuscated ids, and becomes owned.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        Integer state;
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            state = queuedPurchases.poll();
            if (state != null) {
                purchase = newPurchase(details.getProductId(), state, params);
                owned.add(purchase);
            }
        }
        final BillingResult outcome = result(state != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED);
        final List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(outcome, purchases);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = owned.iterator(); ready && it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final BillingResult result = result(code);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    private Purchase newPurchase(String productId, int state, BillingFlowParams params) {
        int n = ++purchaseCount;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-0000-0000-" + n)
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", state == Purchase.PurchaseState.PENDING ? 4 : 0)
                    .put("purchaseToken", "stand-in-token-" + n)
                    .put("obfuscatedAccountId", params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", params.obfuscatedProfileId);
            return new Purchase(json.toString(), "stand-in-signature");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Type of a product the store knows; purchases of unknown products count as one-time. */
    private static String typeOf(String productId) {
        ProductDetails details = products.get(productId);
        return details == null ? ProductType.INAPP : details.getProductType();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
