// Stand-in for Play Billing's com.android.billingclient.api.PurchasesResponseListener (billing is served, but only talks to the Play Store on a device).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
