// Stand-in for Play Billing's com.android.billingclient.api.ProductDetailsResponseListener (billing is served, but only talks to the Play Store on a device).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
