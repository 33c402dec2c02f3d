/*
 * Wraps the life of one BillingClient. connect builds the client only when none exists, so the
 * updates listener given on the first build is the one kept; later calls reuse that client and its
 * listener. The connection outcome goes to the callbacks. isReady and getClient give the current
 * client, or false and null after disconnect.
 */
package billing;

import android.content.Context;

import app.logger.Logger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * Owns the Play BillingClient: builds it on connect when there is none and reports the connection
 * state. An ended client can't be used again, so disconnect drops it.
 */
public class BillingConnector {
    private BillingClient client;

    public boolean isReady() {
        return client != null && client.isReady();
    }

    public BillingClient getClient() {
        return client;
    }

    /**
     * Connects (or reconnects) the client; callbacks hear the outcome, updates the purchases.
     */
    public void connect(Context context, final BillingCallbacks callbacks, PurchasesUpdatedListener updates) {
        if (client == null) {
            // The application context is used so the client does not hold on to an Activity.
            // Pending purchases are enabled here because every purchase goes through this client.
            client = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(updates)
                    .enablePendingPurchases()
                    .build();
        }
        // Also called on an existing client to reconnect after a lost connection, without building
        // a new one.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Any response other than OK is logged and reported as disconnected, so callers
                // have one failure path.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callbacks.onBillingConnected(client);
                } else {
                    Logger.warn("SFSDK", "Billing setup failed: " + BillingUtils.describeResponse(result.getResponseCode()));
                    callbacks.onBillingDisconnected();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                callbacks.onBillingDisconnected();
            }
        });
    }

    public void disconnect() {
        if (client != null) {
            client.endConnection();
            // Dropped so the next connect builds a fresh client, and isReady reports false in the
            // meantime.
            client = null;
        }
    }
}
