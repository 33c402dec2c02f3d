// Stand-in for Play Billing's com.android.billingclient.api.PurchasesUpdatedListener (billing is served, but only talks to the Play Store on a device).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
