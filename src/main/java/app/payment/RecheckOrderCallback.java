/*
 * Receives the order fetched after a passed check and only records a tracking event with it; the
 * record may be null.
 */
package app.payment;

import analytics.EventTracker;
import app.sdk.ResultCallback2;

import model.PayRecord;

class RecheckOrderCallback implements ResultCallback2<PayRecord> {

    final CheckOrderTask task;

    RecheckOrderCallback(CheckOrderTask checkOrderTask) {
        this.task = checkOrderTask;
    }

    @Override
    public void onResult(PayRecord record) {
        EventTracker.getInstance().trackEvent("sdk_recheck_order", record);
    }
}
