// Stand-in for Play Billing's com.android.billingclient.api.BillingClientStateListener (billing is served, but only talks to the Play Store on a device).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
