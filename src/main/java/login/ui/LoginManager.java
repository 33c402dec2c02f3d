/*
 * Drives account login, token refresh, linking and unlinking against the account API, and reports
 * the results to GameSdk and to optional callbacks. The startup paths read the last stored user
 * and refresh its token when isTokenValid accepts it; otherwise they open the login page or log in
 * as a visitor. login, linkAccount and unlinkAccount first obtain provider credentials through
 * login.LoginManager, then send them to AccountApi. Most result handlers switch to the main thread
 * before touching dialogs or GameSdk, and a loading dialog shown before a request is dismissed on
 * either outcome.
 */
package login.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.sdk.ResultCallback;

import analytics.EventTracker;

import app.api.AccountApi;
import app.api.LogApi;
import app.logger.Logger;

import storage.AccountStorage;

import report.SdkPages;

import java.util.List;

import core.SdkCore;
import util.DeviceInfo;

import lifecycle.ActivityHolder;

import res.StringRes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.avatar.AvatarResolver;

import model.LoginInfo;
import model.LoginRecord;

import dialog.LoadingDialog;

import model.LinkedAccount;
import model.UserInfo;

import sdk.core.GameSdk;
import sdk.core.NetworkMonitor;

import thread.ThreadUtils;

/**
 * 登录管理器。
 */
public class LoginManager {

    /**
     * 执行登陆操作
     *
     * @param activity Activity
     */
    public static void startLogin(Activity activity) {
        // May be null; isTokenValid returns false for null, so the login page opens.
        final UserInfo user = AccountStorage.getLastUser();
        if (isTokenValid(user)) {
            // token有效，直接刷新当前用户信息
            Logger.info("SFSDK", "Start login. The last login uid:" + user.getUid());
            // The stored user is reported as logged in before the server answers; see
            // refreshToken.
            refreshToken(activity, user);
        } else {
            SdkPages.openLogin(activity);
        }
    }

    /**
     * 绑定账号。
     *
     * @param activity         Activity
     * @param type             账号类型
     * @param progressLoadShow 是否显示loading状态
     * @param callback         绑定结果回调
     */
    public static void linkAccount(Activity activity, int type, boolean progressLoadShow, ResultCallback callback) {
        // Captured before the provider login starts, so the link targets whoever was current at
        // that moment.
        final UserInfo user = GameSdk.getInstance().getCurrentUser();
        EventTracker.getInstance().trackLinkStart(type, user);
        ActivityHolder holder = ActivityHolder.of(activity);
        // Only credentials come back here: onInfo sends the link request, while a provider failure
        // is reported and forwarded on the main thread.
        login.LoginManager.getInstance().login(holder, type, new app.sdk.ResultCallback() {
            public void onInfo(LoginInfo info) {
                linkWithToken(activity, info, user, progressLoadShow, callback);
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.warn("SFSDK", AvatarResolver.getTypeName(type) + " linked failed. code:" + code + "; message:" + message);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        GameSdk.getInstance().handleLinkFailure(type, code, message);
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                onInfo((LoginInfo) obj);
            }
        });
    }

    /**
     * 以游客形式登录，只包含唯一uid，不会有其他用户信息。
     */
    public static void loginWithVisitorUid(Activity activity, String visitorUid) {
        LoginInfo info = new LoginInfo();
        info.setUid(visitorUid);
        // Type 1 sent as silent is what handleLoginResult treats as visitor login: with visitor mode
        // on, the uid becomes the device uid (the stored visitor uid, else the device id) and is saved.
        info.setType(1);
        EventTracker.getInstance().trackLoginStart(info.getType());
        // Runs with no loading dialog and no callback, so only GameSdk learns the outcome.
        handleLoginResult(activity, info, true, false, null);
    }

    /**
     * 处理登录返回结果
     *
     * @param activity         Activity
     * @param info             登录信息
     * @param progressLoadShow 是否显示loading状态
     * @param callback         登录结果回调
     */
    public static void handleLoginResult(Activity activity, LoginInfo info, boolean silent, boolean progressLoadShow, ResultCallback callback) {
        // Null unless progressLoadShow is true and activity is an Activity; LoginCallback
        // dismisses it on either outcome.
        final LoadingDialog dialog = ProgressDialogs.showLoadingDialog(activity, progressLoadShow);

        final int type = info.getType();
        // All three conditions must hold; a non-silent type 1 login keeps the provider's uid.
        boolean visitorLogin = silent && type == 1 && SdkCore.getInstance().isVisitorEnabled();
        if (visitorLogin) {
            // 以游客形式登录
            info.setUid(DeviceInfo.getDeviceUid());
            Logger.info("SFSDK", "Visitor login uid:" + info.getUid());
        }

        // LoginCallback carries visitorLogin, so a successful visitor login stores the uid it
        // used.
        AccountApi.login(info, new LoginCallback(dialog, visitorLogin, info, callback, type, activity));
    }

    /**
     * 解绑账号。
     *
     * @param activity          Activity
     * @param info              待解绑的账号类型
     * @param progressLoadShown 是否显示loading状态
     * @param callback          解绑结果回调
     */
    public static void unlinkAccount(Activity activity, LinkedAccount info, boolean progressLoadShown, ResultCallback callback) {
        final int type = info.getType();
        final UserInfo user = GameSdk.getInstance().getCurrentUser();
        EventTracker.getInstance().trackUnlinkStart(type, user);
        ActivityHolder holder = ActivityHolder.of(activity);
        // As in linkAccount, the provider login runs first and onInfo sends the unlink for the
        // user captured above.
        login.LoginManager.getInstance().login(holder, type, new app.sdk.ResultCallback() {
            public void onInfo(LoginInfo info) {
                unlinkWithToken(activity, info, user, progressLoadShown, callback);
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.warn("SFSDK", AvatarResolver.getTypeName(type) + " linked failed. code:" + code + "; message:" + message);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        GameSdk.getInstance().handleUnlinkFailure(type, code, message);
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                onInfo((LoginInfo) obj);
            }
        });
    }

    /**
     * 刷新 Token
     *
     * @param user 当前用户信息
     */
    public static void refreshToken(Activity activity, final UserInfo user) {
        EventTracker.getInstance().trackEvent("sdk_refresh_token", user);
        // Elapsed time is in milliseconds and expiresIn in seconds: with expiresIn 7200 and 600000
        // ms elapsed, expiresIn becomes 6600 on the passed-in user.
        long loginTime = AccountStorage.getLoginTime();
        long currentTime = SdkCore.getInstance().getTimeProvider().getServerTime();
        long diff = currentTime - loginTime;
        user.setExpiresIn(user.getExpiresIn() - diff / 1000);
        // GameSdk is told of the login at once, before the network check and the refresh request.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GameSdk.getInstance().handleLoginSuccess(user, false);
            }
        });
        // When offline, the stored user is removed and a failure with code -3 is tracked, but the
        // login already reported above is not undone.
        if (!NetworkMonitor.getInstance().isConnected()) {
            Logger.warn("SFSDK", "Token refresh failed. Currently the network is not available.");
            String message = activity.getString(StringRes.network_unavailable);
            AccountStorage.removeUser(user.getUid());
            EventTracker.getInstance().trackFailure("sdk_refresh_token_failed", user, -3, message);
            return;
        }

        Logger.info("SFSDK", "Token refresh start...");
        AccountApi.refreshToken(user, new ResultCallback() {
            // The refreshed user replaces the stored one; the session reported earlier keeps
            // running.
            public void onRefreshed(final UserInfo newUser) {
                Logger.info("SFSDK", "Token refresh success.");
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.getInstance().trackEvent("sdk_refresh_token_success", user);
                        GameSdk.getInstance().saveUser(newUser);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger.warn("SFSDK", "Token refresh failed. code:" + code + "; message:" + message);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.getInstance().trackFailure("sdk_refresh_token_failed", user, code, message);
                        // For positive codes, a retryable one clears the last user and starts a
                        // visitor login, and any other logs out. Zero or negative codes only drop
                        // the stored user.
                        if (code > 0) {
                            if (isRetryableError(code, user.getAccountType())) {
                                // token刷新失败需要重新登陆的，重新走游客登陆
                                AccountStorage.clearLastUser();
                                loginWithVisitorUid(activity, DeviceInfo.getVisitorUid());
                            } else {
                                GameSdk.getInstance().logoutInternal(activity);
                            }
                        } else {
                            AccountStorage.removeUser(user.getUid());
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                onRefreshed((UserInfo) obj);
            }
        });
    }

    /**
     * 上传登陆信息
     */
    public static void uploadLoginRecords(final List<LoginRecord> records) {
        // One timestamp for all records, so every duration is measured against the same moment.
        long currentTime = System.currentTimeMillis();
        JSONArray dataArray = new JSONArray();
        for (LoginRecord record : records) {
            try {
                JSONObject data = new JSONObject();
                data.putOpt("uid", record.getUid());
                // Negative durations are sent as 0.
                data.putOpt("duration", Math.max(0L, record.getDuration(currentTime)));
                data.putOpt("eventname", "loginlog");
                dataArray.put(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogApi.uploadLog(dataArray, new ResultCallback() {
            public void onUploadSuccess(Void unused) {
                Logger.info("SFSDK", "Upload login record successfully.[" + records.size() + " records]");
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.warn("SFSDK", "Upload login record failed. code:" + code + "; message:" + message);
                // The whole list is saved back for a later upload, including any record skipped
                // above.
                AccountStorage.saveLoginRecords(records);
            }

            @Override
            public void onSuccess(Object obj) {
                onUploadSuccess((Void) obj);
            }
        });
    }

    /**
     * 判断当前用户登录时间是否少于10分钟或用户选择了记住用户
     *
     * @param user 用户信息
     */
    public static boolean isRecentlyLoggedIn(UserInfo user) {
        // A remembered user counts as recent regardless of time.
        final boolean rememberUser = user.isRemembered();
        if (rememberUser) {
            return true;
        }

        boolean result = false;
        long loginTime = user.getLastLoginTime();
        // Uses the time provider's current time, while isTokenValid uses server time.
        long currentTime = SdkCore.getInstance().getTimeProvider().getCurrentTime();
        long time = currentTime - loginTime;

        // The login must be between 0 and 10 minutes old. For example, 9 minutes passes, while 10
        // minutes, a future loginTime, or a zero or negative time on either side fails. No pending
        // record may already hold the uid.
        if (loginTime > 0 && currentTime > 0 && time >= 0 && time < 10 * DateUtils.MINUTE_IN_MILLIS) {
            // A uid already waiting among the pending login records is not treated as recent.
            for (LoginRecord record : AccountStorage.getPendingLoginRecords()) {
                if (TextUtils.equals(record.getUid(), user.getUid())) {
                    return false;
                }
            }
            return true;
        }
        // Reached only when the time check fails, so this is false.
        return result;
    }

    /**
     * 静默登录：token有效时刷新token，否则以游客uid登录。
     *
     * @param activity Activity
     */
    public static void startSilentLogin(final Activity activity) {
        UserInfo user = AccountStorage.getLastUser();
        // Same token check as startLogin; an invalid token leads to a visitor login instead of the
        // login page.
        if (isTokenValid(user)) {
            // token有效，直接刷新当前用户信息
            Logger.info("SFSDK", "Start silent login. The last login uid:" + user.getUid());
            refreshToken(activity, user);
        } else {
            // token无效，直接以游客形式登陆
            String uid = DeviceInfo.getVisitorUid();
            Logger.info("SFSDK", "Start silent login. The visitor login uid:" + uid);
            loginWithVisitorUid(activity, uid);
        }
    }

    /**
     * @param activity         Activity
     * @param type             登录类型
     * @param progressLoadShow 是否显示loading状态
     * @param callback         登录结果回调
     */
    public static void login(Activity activity, int type, boolean progressLoadShow, ResultCallback callback) {
        EventTracker.getInstance().trackLoginStart(type);
        ActivityHolder holder = ActivityHolder.of(activity);
        login.LoginManager.getInstance().login(holder, type, new app.sdk.ResultCallback() {
            public void onInfo(LoginInfo info) {
                // Passed as silent: true whenever a user is already current, so a type 1 login
                // then becomes a visitor login if visitor mode is on.
                final boolean visitorLogin = GameSdk.getInstance().getCurrentUser() != null;
                handleLoginResult(activity, info, visitorLogin,progressLoadShow, callback);
            }

            @Override
            public void onFailed(int code, String message) {
                // Unlike linkAccount and unlinkAccount, this reports and forwards on whatever
                // thread the provider calls back on.
                Logger.warn("SFSDK", AvatarResolver.getTypeName(type) + " login failed. code:" + code + "; message:" + message);
                GameSdk.getInstance().handleLoginError(type, code, message);
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                onInfo((LoginInfo) obj);
            }
        });
    }

    private static boolean isRetryableError(int code, int type) {
        // True only for account type 1 with a code other than 1003 and 1023; refreshToken logs out
        // for positive codes this rejects.
        return code != 1003
                && code != 1023
                && type == 1;
    }

    /**
     * 判断当前用户token是否有效
     *
     * @param user 用户信息
     */
    public static boolean isTokenValid(final UserInfo user) {
        boolean valid = false;
        if (user != null) {
            final String uid = user.getUid();
            final String token = user.getToken();
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                // This writes into the passed user, so refreshToken later subtracts the elapsed
                // time from the defaulted value.
                if (user.getExpiresIn() == 0) {
                    // 没有该字段时默认设置为30天
                    user.setExpiresIn(30 * 24 * 60 * 60);
                }

                long loginTime = AccountStorage.getLoginTime();
                long currentTime = SdkCore.getInstance().getTimeProvider().getServerTime();
                // Server time minus the stored login time, in whole seconds.
                long diff = (currentTime - loginTime) / 1000;

                // 距离token过期时间是否小于60s
                valid = diff <= user.getExpiresIn() - 60;
            }
        }
        return valid;
    }

    /**
     * 执行账号绑定请求
     *
     * @param activity Activity
     * @param info     登录信息
     * @param user     待绑定的用户
     * @param callback 登录结果回调
     */
    private static void linkWithToken(final Activity activity, final LoginInfo info, final UserInfo user, boolean progressLoadShow, final ResultCallback callback) {
        // Shown before the request and dismissed on the main thread on either outcome.
        final LoadingDialog dialog = ProgressDialogs.showLoadingDialog(activity, progressLoadShow);

        final int type = info.getType();
        AccountApi.link(info, user, new ResultCallback() {
            // user_ is the server's result; the user passed in is only the link target.
            public void onLinked(final UserInfo user_) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.dismissLoadingDialog(dialog);
                        // GameSdk hears of the link before the caller's callback runs.
                        GameSdk.getInstance().onLinkSuccess(type, user_);
                        if (callback != null) {
                            callback.onSuccess(user_);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger.warn("SFSDK", AvatarResolver.getTypeName(type) + " link failed. code:" + code + "; message:" + message);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.dismissLoadingDialog(dialog);
                        GameSdk.getInstance().handleLinkFailure(type, code, message);
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                onLinked((UserInfo) obj);
            }
        });
    }

    /**
     * 执行账号解绑请求
     *
     * @param activity Activity
     * @param info     登录信息
     * @param user     待解绑的用户
     * @param callback 解绑结果回调
     */
    private static void unlinkWithToken(Activity activity, final LoginInfo info, final UserInfo user, boolean progressLoadShow, final ResultCallback callback) {
        final LoadingDialog dialog = ProgressDialogs.showLoadingDialog(activity, progressLoadShow);

        final int type = info.getType();
        // Only the uid of the user captured at the start is sent, along with the new provider
        // credentials.
        AccountApi.unlink(user.getUid(), info, new ResultCallback() {
            @Override
            public void onFailed(final int code, final String message) {
                Logger.warn("SFSDK", AvatarResolver.getTypeName(type) + " unlink failed. code:" + code + "; message:" + message);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.dismissLoadingDialog(dialog);
                        GameSdk.getInstance().handleUnlinkFailure(type, code, message);
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object unused) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogs.dismissLoadingDialog(dialog);
                        GameSdk.getInstance().onUnlinkSuccess(type);
                        if (callback != null) {
                            // Success carries no payload, so the callback receives null.
                            callback.onSuccess(null);
                        }
                    }
                });
            }
        });
    }
}
