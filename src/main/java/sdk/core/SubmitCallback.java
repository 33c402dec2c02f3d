/*
 * Receives the result of a role upload started by GameSdk.submit and forwards it to the game's
 * callback on the main thread through SubmitSuccessTask or SubmitFailTask. A successful upload of
 * submit type 2 also re-queries the float menu with that data before the success is posted.
 */
package sdk.core;

import app.logger.Logger;

import app.sdk.ResultCallback;
import app.sdk.VoidCallback;

import model.GameSubmitData;

import thread.ThreadUtils;

class SubmitCallback implements ResultCallback {

    final GameSdk gameSdk;
    final GameSubmitData submitData;
    /** The game's callback; may be null. */
    final VoidCallback callback;

    SubmitCallback(GameSdk sdk, GameSubmitData data, VoidCallback callback) {
        gameSdk = sdk;
        submitData = data;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        Logger.info("SFSDK", "Submit game data " + submitData.getSubmitType() + " successfully.");
        if (submitData.getSubmitType().intValue() == 2) {
            gameSdk.queryFloatMenu(submitData);
        }
        ThreadUtils.runOnMainThread(new SubmitSuccessTask(this));
    }

    @Override
    public void onFailed(int code, String msg) {
        Logger.warn("SFSDK", "Failed to submit game data, message:" + msg);
        ThreadUtils.runOnMainThread(new SubmitFailTask(this, code, msg));
    }

}
