/*
 * Declares the callbacks an analytics channel receives for SDK init, login, account linking,
 * payment, game and error events. It also declares the controls that turn the channel on or off,
 * set the current user and run the channel's queued work.
 */
package analytics;

import app.sdk.VoidCallback;

import java.util.List;
import java.util.Map;

import model.CancellationInfo;
import model.PayOrder;

import model.GameSubmitData;
import model.PayRecord;
import model.UserInfo;

public interface AnalyticsListener extends plugin.Plugin {
    void setEnabled(boolean enabled);

    void setUserId(String userId);

    boolean isFlagged();

    /**
     * Adds the fields shared by every event into params in place; BaseAnalytics writes them
     * directly and never invokes onResult.
     */
    void addCommonParams(String eventName, Map params, VoidCallback onResult);

    /**
     * Runs whatever work is queued for this channel; BaseAnalytics calls it after each event it
     * tracks.
     */
    void executeTasks();

    void onInitStart();
    void onInitSuccess();
    void onInitFailed(int code, String message);

    void onLogout();
    void onLoginSuccess(UserInfo userInfo, boolean isResume);
    void onLoginBegin(int type);
    void onLoginFailed(int type, int code, String message);

    void onRegister(UserInfo userInfo);
    /**
     * eventName selects the refresh stage: a begin, a success or a failure, told apart by the
     * exact name passed in.
     */
    void onRefreshToken(String eventName, UserInfo userInfo, int code, String message);
    void onLinkSuccess(int type, UserInfo userInfo);
    void onLinkBegin(int type, UserInfo userInfo);

    void onUnlinkBegin(int type, UserInfo userInfo);
    void onUnlinkSuccess(int type, UserInfo userInfo);
    void onUnlinkFailed(int type, int code, String message);
    void onLinkFailed(int type, int code, String message);
    void onAuthorizationFailed(int type, int code, String message, Map extra);
    void onPreRegistration(PayOrder order);
    void onDeletedAccount(CancellationInfo info);
    void onInviteFriend(String requestId, List friendIds);
    /**
     * name is the event name that gets tracked; in BaseAnalytics a code of Integer.MIN_VALUE
     * leaves out the http_code and http_message fields.
     */
    void onPurchase(String name, PayRecord record, int code, String message);
    void onLevelEvent(String eventName, GameSubmitData gameSubmitData);
    void onTutorialCompletion(String tutorialId, String description);
    void onEmailVerify(String email, String action);
    void onGameServerError(String error, String domain, String result);
    void onGameReview(float score, String reviewNote);
    void onInternalError(String message);
    void onParseError(String url, String status, String message);
}
