/*
 * onBillingConnected gets the ready client; onBillingDisconnected covers both a failed setup and a
 * lost connection.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * Connection and purchase-update events of a BillingConnector.
 */
public interface BillingCallbacks extends PurchasesUpdatedListener {

    void onBillingConnected(BillingClient client);

    void onBillingDisconnected();
}
