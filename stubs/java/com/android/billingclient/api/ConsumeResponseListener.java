// Stand-in for Play Billing's com.android.billingclient.api.ConsumeResponseListener (billing is served, but only talks to the Play Store on a device).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
