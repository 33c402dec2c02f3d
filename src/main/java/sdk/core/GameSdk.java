/*
 * Implements the SdkFacade entry points as one process-wide instance that keeps init, config and
 * login state in volatile flags and routes game calls to APIs, pages and dialogs. Init runs in
 * stages: init stores the parameters and starts a DomainConfigLoader in the background, which sets
 * the domain config and calls initWithConfig; that either finishes at once from a cached app
 * config or sends the init log (initSdk) and requests the app config (requestConfig), and
 * finishInit marks the SDK initialized. A login called while init or a config request is still
 * running sets loginPending and is replayed later by finishInit or requestConfig. Network
 * callbacks post their results to the main thread, and logout or account deletion go through
 * resetState.
 */
package sdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Consumer;

import app.api.AccountApi;
import app.api.OrderApi;
import app.api.RoleApi;
import app.api.SdkInitApi;
import app.config2.AppConfig;
import app.config2.SdkConfig;
import app.config2.TargetClassHolder;
import app.logger.Logger;
import app.payment.PaymentManager;
import app.sdk.ResultCallback;
import app.sdk.ResultCallback2;
import app.sdk.SdkEventListener;
import app.sdk.SdkFacade;
import app.sdk.LocaleCurrencyListener;
import app.sdk.VoidCallback;
import app.sdk.FirebaseMessagingListener;
import analytics.EventTracker;

import com.sf.sdk.app.SfSdkManager;
import com.sf.sdk.ui.widget.floating.FloatLoginView;

import core.SdkCore;
import util.Base64Util;
import util.DeviceInfo;
import util.ErrorMessages;
import util.LocaleUtils;
import app.util.PrefsStore;
import app.util.ServiceLocator;
import app.util.SdkStore;
import util.ToastUtils;

import login.ui.CommonUtils;
import login.ui.LoginManager;
import login.ui.ProgressDialogs;

import lifecycle.ActivityHolder;

import app.res.StringRes;

import org.json.JSONObject;

import app.avatar.AvatarResolver;

import model.CheckPayResult;
import model.DomainConfig;
import model.DomainInfo;
import model.FloatConfig;
import model.LoginInfo;

import dialog.ConfirmDialog;
import dialog.LoadingDialog;

import model.AppsFlyerData;
import model.EventData;
import model.FacebookInviteData;
import model.FirebaseData;
import model.FloatMenuLocation;
import model.GameSubmitData;
import model.HuaweiData;
import model.InitParams;
import model.LinkedAccount;
import model.PayRecord;
import model.RefundResult;
import model.ShareContent;
import model.ThinkingData;
import model.UserInfo;
import model.UserProfile;

import app.domain.Recovery;

import app.floatmenu.FloatMenu;

import app.lifecycle.LifecycleCallbacks;

import storage.AccountStorage;
import plugin.PluginRegistry;
import app.thinking.ThinkingTracker;
import util.ActivityChecker;
import report.SdkPages;
import app.deeplink.DeepLinkManager;
import thread.ThreadUtils;
import app.facebook.FacebookHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class GameSdk extends SdkFacade {

    /**
     * The holder class delays building the instance until getInstance first touches it; class
     * initialization runs once even with concurrent callers, so only one instance is ever built.
     */
    private abstract static class SingletonHolder {
        private static final GameSdk INSTANCE = new GameSdk();
    }

    /**
     * Weak so a finished activity can be collected. Set by init and by login, and read when the
     * float login view is shown, when the float menu attaches and when an activity is destroyed.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Result of the last checkThirdPay query. openThirdPay builds a pay URL only when this says
     * payable, and resetState clears it.
     */
    private CheckPayResult payCheckResult;
    /**
     * elapsedRealtime of the last payment attach in maybeShowPopup. It starts at 0, so the first
     * qualifying resume attaches once the device has been up for more than a minute.
     */
    private long lastMemoryCheckTime;
    /**
     * The last submit data that passed validation; requeryFloatConfig sends it with the float
     * config query.
     */
    private GameSubmitData gameSubmitData;
    /**
     * The logged-in user, or null when logged out. Most user-facing calls refuse to run without
     * it; init and resetState clear it.
     */
    private UserInfo currentUser;
    /**
     * A user held between login steps by other code; handleLoginError uses it to build the
     * verification link for code 1023. Cleared on link success and by resetState.
     */
    private UserInfo pendingUser;
    /**
     * Set by each init, which rejects a null listener; before the first init it is null, so every
     * notification checks it.
     */
    private SdkEventListener listener;
    private Context context;
    /**
     * List handed to the locale/currency listener. setLinkList replaces it, refreshLinkDetails
     * empties it in place and destroy drops it.
     */
    private List linkList;
    /**
     * Latest messaging token from setFirebaseId; replayed to a listener registered later and
     * copied into getFirebaseData.
     */
    private String firebaseId;
    private FirebaseMessagingListener firebaseMessagingListener;
    private LocaleCurrencyListener localeCurrencyListener;
    private ResultCallback2 questionnaireListener;
    private SdkStore sdkStore;
    /**
     * Built lazily on first login success and reused; resetState dismisses it when it is attached
     * to a parent.
     */
    private FloatLoginView floatLoginView;
    private ShareHelper shareHelper;
    private InAppReviewHelper reviewHelper;

    /**
     * Read through isDebugMode; setDebugMode changes it together with the logger and tracker
     * switches.
     */
    private volatile boolean debugMode = false;
    /**
     * Set only by finishInit and never cleared in this class, so a second init with an app config
     * in memory finishes immediately.
     */
    private volatile boolean initialized = false;
    /**
     * True from initWithConfig until finishInit runs or the init log fails. Login-type calls made
     * meanwhile are deferred; most others refuse.
     */
    private volatile boolean initializing = false;
    /**
     * Set only for silent login and cleared by handleLoginSuccess or handleLoginError; while true,
     * another login call just shows a toast.
     */
    private volatile boolean loginInProgress = false;
    /**
     * A login asked for before init or config was ready. finishInit or requestConfig replays it;
     * an init-log or config failure answers it with onLoginFailed.
     */
    private volatile boolean loginPending = false;
    /**
     * Stays false until an init log succeeds; retryInit resends the log while it is false.
     */
    private volatile boolean initLogSent = false;
    /**
     * Stays false until a config request succeeds; retryInit requests the config again while it is
     * false.
     */
    private volatile boolean configLoaded = false;
    /** True while a config request is out; a login that finds no config then waits for it (loginPending). */
    private volatile boolean configRequesting = false;

    private final FloatMenu floatMenu = new FloatMenu();
    /**
     * Linked accounts keyed by account type, rebuilt by each linkDetails success. A duplicate type
     * in the server list keeps the last entry.
     */
    private final Map<Integer, LinkedAccount> linkedAccounts = new HashMap<>();

    /**
     * Registered by attachApplication; its currentActivity backs getTopActivity.
     */
    private final LifecycleCallbacks lifecycleCallback = new LifecycleCallbacks() {

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            // Detaches the float menu only when the destroyed activity is the one last stored in
            // activityRef, so closing another screen leaves it shown.
            if (activityRef != null && activity == activityRef.get() && floatMenu.isAttached()) {
                floatMenu.detach();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            // Each resume after init with a logged-in user may reattach payment; maybeShowPopup
            // limits that to once a minute.
            if (initialized && currentUser != null) {
                maybeShowPopup(activity);
            }
        }

    };

    /**
     * Registered by init, once however often init runs. A lost connection does nothing; a regained
     * one retries any missing init request and flushes queued login records.
     */
    private final NetworkMonitor.NetworkChangeListener networkListener = new NetworkMonitor.NetworkChangeListener() {

        @Override
        public void onNetworkChanged(boolean isConnected, String networkType) {
            Logger.info("SFSDK", "The network type changed:" + networkType);
            if (isConnected) {
                retryInit();
                uploadPendingData();
            }
        }

    };

    /**
     * Starts as the Application from SfSdkManager; attachApplication and init replace it with the
     * Application they are given.
     */
    private GameSdk() {
        context = SfSdkManager.getApplication();
    }

    /**
     * Sends the init log. Success marks initLogSent and finishes init if it is not done yet;
     * failure or a thrown exception clears initializing and, if init has not finished, reports the
     * failure on the main thread. Called from initWithConfig and retryInit.
     */
    private void initSdk(final Activity activity) {
        //请求初始化日志接口
        try {
            AccountApi.sendInitLog(new ResultCallback() {

                @Override
                public void onFailed(final int code, final String message) {
                    // Cleared before the check so a later init can enter initWithConfig again.
                    initializing = false;
                    // When a cached config has already finished init, a failed log stays silent;
                    // retryInit sends it again on reconnection.
                    if (!initialized) {
                        Logger.warn("SFSDK", "Sdk init failed. code:" + code + "; message:" + message);
                        ThreadUtils.runOnMainThread(new Runnable() {

                            @Override
                            public void run() {
                                handleInitFailure(code, message);
                                // A login deferred during init fails with the same code instead of
                                // staying pending.
                                if (loginPending) {
                                    loginPending = false;
                                    if (listener != null) {
                                        listener.onLoginFailed(code, message);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(final Object successData) {
                    // Set before the initialized check, so retryInit stops resending even when
                    // init already finished from a cache.
                    initLogSent = true;
                    EventTracker.getInstance().track("sdk_init_log", new HashMap(), null);
                    Logger.info("SFSDK", "Sdk init log has been requested successfully.");
                    if (!initialized) {
                        // Without a cached app config this is the point where init completes; the
                        // config request runs independently.
                        finishInit(activity);
                    }
                    // Runs on every successful log, including retries after init.
                    EventTracker.getInstance().initTracker(context);
                }
            });
        } catch (Exception e) {
            initializing = false;
            if (!initialized) {
                Logger.warn("SFSDK", "Sdk init failed with exception:" + e.getMessage());
                ThreadUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        String errorDesc = context.getString(StringRes.INIT_FAILED_PREFIX);
                        handleInitFailure(-1, errorDesc + ": " + e.getMessage());
                    }
                });
            }
        }
    }

    public static GameSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void checkRefund(final Activity activity) {
        // Default handler: a confirmation dialog appears only when the refund amount is above
        // zero; the null result from a failure shows nothing.
        checkRefund(activity, new ResultCallback2() {

            @Override
            public void onResult(Object result) {
                RefundResult refundResult = (RefundResult) result;
                if (refundResult != null && refundResult.getAmount() > 0.0) {
                    new ConfirmDialog(activity, activity.getString(StringRes.REFUND_SUCCESS_MESSAGE)).display(false, true);
                }
            }
        });
    }

    @Override
    public void checkRefund(final Activity activity, final ResultCallback2 callback) {
        checkUiThread();
        // Each gate shows a toast and returns without calling the callback, so the callback only
        // fires once a request has been sent.
        if (!initialized) {
            String message = activity.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", message);
            ToastUtils.showToast(activity, message);
        } else if (currentUser == null) {
            String message = activity.getString(StringRes.USER_NOT_LOGGED_IN);
            Logger.info("SFSDK", message);
            ToastUtils.showToast(activity, message);
        } else if (!NetworkMonitor.getInstance().isConnected()) {
            String message = activity.getString(StringRes.NETWORK_UNAVAILABLE);
            Logger.info("SFSDK", message);
            ToastUtils.showToast(activity, message);
        } else {
            // Dismissed on the main thread in both outcomes before the callback runs.
            final LoadingDialog loadingDialog = ProgressDialogs.showLoadingDialog(activity, true);
            // Identifies the user by account type, uid, user name and token.
            OrderApi.refundOrder(currentUser.getAccountType(), currentUser.getUid(), currentUser.getUserName(), currentUser.getToken(), new ResultCallback() {

                @Override
                public void onSuccess(Object successData) {
                    final RefundResult refundResult = (RefundResult) successData;
                    ThreadUtils.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            ProgressDialogs.dismissLoadingDialog(loadingDialog);
                            // A result with an empty message gets the refund-success text; a null
                            // result skips the callback entirely.
                            if (refundResult != null && TextUtils.isEmpty(refundResult.getMessage())) {
                                refundResult.setMessage(activity.getString(StringRes.REFUND_SUCCESS_MESSAGE));
                            }
                            if (callback != null && refundResult != null) {
                                callback.onResult(refundResult);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int code, String errorDesc) {
                    ThreadUtils.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            ProgressDialogs.dismissLoadingDialog(loadingDialog);
                            if (callback != null) {
                                // Failure reports null, which the one-argument checkRefund treats
                                // as nothing to show.
                                callback.onResult(null);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void checkThirdPay(Activity activity, final ResultCallback2 callback) {
        // Unlike checkRefund, the refusals here toast through the Application context and never
        // call the callback.
        checkUiThread();
        if (!initialized) {
            ToastUtils.showToast(context, context.getString(StringRes.SDK_NOT_INITIALIZED));
        } else if (currentUser == null) {
            ToastUtils.showToast(context, context.getString(StringRes.USER_NOT_LOGGED_IN));
        } else {
            final LoadingDialog loadingDialog = ProgressDialogs.showLoadingDialog(activity, true);
            OrderApi.checkUserIp(currentUser.getUid(), new ResultCallback() {

                @Override
                public void onSuccess(final Object successData) {
                    final CheckPayResult checkPayResult = (CheckPayResult) successData;
                    // Stored before posting to the main thread, so a later openThirdPay sees it
                    // even if the callback is null.
                    payCheckResult = checkPayResult;
                    ThreadUtils.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            ProgressDialogs.dismissLoadingDialog(loadingDialog);
                            if (callback != null) {
                                // True only for a non-null payable result; a failure gives false.
                                callback.onResult(checkPayResult != null && checkPayResult.isPayable());
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int code, String errorDesc) {
                    ThreadUtils.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            ProgressDialogs.dismissLoadingDialog(loadingDialog);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void community(Activity activity) {
        checkUiThread();
        // Nothing happens for a finishing or destroyed activity, not even a toast.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (!initialized) {
                ToastUtils.showToast(activity, StringRes.SDK_NOT_INITIALIZED);
            } else {
                AppConfig.LocalizedStrings localizedStrings = SdkCore.getInstance().getLocalizedStrings();
                // Without any localized entries the community page is not opened.
                if (localizedStrings == null || !localizedStrings.hasEntries()) {
                    ToastUtils.showToast(activity, StringRes.COMMUNITY_UNAVAILABLE);
                } else {
                    // Refills the domain and app config in SdkCore from the caches when they are
                    // absent, before the page opens.
                    restoreCachedConfig();
                    SdkPages.openCommunity(activity);
                }
            }
        }
    }

    /**
     * Looks up a URL by type in the localized strings and opens it outside the app. The callback
     * gets onFailed(-1) when not initialized, when no URL exists or when opening fails; this
     * overload does not check the thread.
     */
    @Override
    public void community(String type, VoidCallback callback) {
        if (!initialized) {
            if (callback != null) {
                callback.onFailed(-1, context.getString(StringRes.SDK_NOT_INITIALIZED));
            }
            return;
        }
        AppConfig.LocalizedStrings localizedStrings = SdkCore.getInstance().getLocalizedStrings();
        String url;
        if (localizedStrings == null) {
            url = null;
        } else {
            url = localizedStrings.getText(type);
        }
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(-1, context.getString(StringRes.COMMUNITY_UNAVAILABLE));
            }
            return;
        }
        boolean opened = CommonUtils.openUrl(context, url);
        if (callback != null) {
            if (opened) {
                callback.onSuccess();
            } else {
                callback.onFailed(-1, context.getString(StringRes.COMMUNITY_UNAVAILABLE));
            }
        }
    }

    @Override
    public void completeTutorial(String step, String name) {
        EventTracker.getInstance().trackTutorial(step, name);
    }

    @Override
    public void deleteAccount(final Activity activity) {
        checkUiThread();
        if (!initialized) {
            String errorDesc = activity.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", errorDesc);
            ToastUtils.showToast(activity, errorDesc);
        } else if (currentUser == null) {
            String errorDesc = activity.getString(StringRes.USER_NOT_LOGGED_IN);
            Logger.info("SFSDK", errorDesc);
            ToastUtils.showToast(activity, errorDesc);
        } else if (!NetworkMonitor.getInstance().isConnected()) {
            String errorDesc = activity.getString(StringRes.NETWORK_UNAVAILABLE);
            Logger.info("SFSDK", errorDesc);
            ToastUtils.showToast(activity, errorDesc);
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(StringRes.DELETE_ACCOUNT_TITLE), activity.getString(StringRes.DELETE_ACCOUNT_MESSAGE));
            dialog.setListener(new ConfirmDialog.DialogListener() {

                @Override
                public void onConfirm() {
                    deleteAccountInternal(activity);
                }

                @Override
                public void onCancel() {
                }

            });
            dialog.show();
        }
    }

    @Override
    public void destroy() {
        // Drops the link list, share helper and locale listener and destroys payment; login, init
        // and listener state stay as they are.
        if (linkList != null) {
            linkList.clear();
            linkList = null;
        }
        shareHelper = null;
        localeCurrencyListener = null;
        PaymentManager.getInstance().destroy();
    }

    @Override
    public String getAdvertisingId() {
        return DeviceInfo.getAdvertisingId();
    }

    @Override
    public AppsFlyerData getAppsFlyerData() {
        // A missing AppsFlyer id is filled from preferences; a null data object is returned as
        // null.
        AppsFlyerData data = SdkCore.getInstance().getAppsFlyerData();
        if (data != null && TextUtils.isEmpty(data.getAppsFlyerId())) {
            data.setAppsFlyerId(PrefsStore.getString("sf.appsflyer.data", null));
        }
        return data;
    }

    @Override
    public String getDeviceID() {
        return DeviceInfo.getDeviceId();
    }

    @Override
    public FirebaseData getFirebaseData() {
        FirebaseData data = SdkCore.getInstance().getFirebaseData();
        // The token from setFirebaseId overrides whatever id the data already held.
        if (data != null && !TextUtils.isEmpty(firebaseId)) {
            data.setFirebaseId(firebaseId);
        }
        return data;
    }

    @Override
    public String getGameServerDomainWhenOtherError(String errorType) {
        // Each domain fallback getter starts domain recovery, asks SdkHelper for an alternative
        // and tracks the error type with the value returned.
        Recovery.startRecovery();
        String domain = SdkHelper.getDomainForOtherError(errorType);
        EventTracker.getInstance().trackDomainFallback("OtherError", errorType, domain);
        return domain;
    }

    @Override
    public List getGameServerIpWhenSSLError(String errorType) {
        Recovery.startRecovery();
        List ips = SdkHelper.getIpsForSslError();
        EventTracker.getInstance().trackDomainFallback("SSLError", errorType, ips.toString());
        return ips;
    }

    @Override
    public List getGameServerIpWhenUnknownHost(String errorType) {
        Recovery.startRecovery();
        List ips = SdkHelper.getIpsForUnknownHost();
        EventTracker.getInstance().trackDomainFallback("UnknownHost", errorType, ips.toString());
        return ips;
    }

    @Override
    public String getGameStaticDomainWhenError(String domainType) {
        Recovery.startRecovery();
        String domain = SdkHelper.getStaticDomainForError(domainType);
        EventTracker.getInstance().trackDomainFallback("StaticDomainError", domainType, domain);
        return domain;
    }

    @Override
    public HuaweiData getHuaWeiData() {
        return SdkCore.getInstance().getHuaweiData();
    }

    @Override
    public String getPlatformName() {
        return SdkCore.getInstance().getPlatformName();
    }

    @Override
    public String getSdkVersion() {
        return CommonUtils.getSdkVersion();
    }

    @Override
    public ThinkingData getThinkingData() {
        return SdkCore.getInstance().getThinkingData();
    }

    @Override
    public void googlePlayGamesSignIn(final Activity activity) {
        checkUiThread();
        if (initializing) {
            loginPending = true;
            Logger.verbose("SFSDK", "Sdk is now initializing, login will be called after init.");
        } else if (!initialized) {
            String message = activity.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", message);
            if (listener != null) {
                listener.onLoginFailed(-1, message);
            }
        } else {
            ActivityHolder holder = ActivityHolder.of(activity);
            login.LoginManager.getInstance().login(holder, 8, new ResultCallback() {

                @Override
                public void onSuccess(Object successData) {
                    final LoginInfo loginInfo = (LoginInfo) successData;
                    // The result goes through LoginManager.handleLoginResult, which is left to
                    // finish the login.
                    LoginManager.handleLoginResult(activity, loginInfo, false, true, null);
                }

                @Override
                public void onFailed(int code, String errorDesc) {
                    Logger.warn("SFSDK", AvatarResolver.getTypeName(8) + " login failed. code:" + code + "; message:" + errorDesc);
                    getInstance().handleLoginError(8, code, errorDesc);
                }
            });
        }
    }

    @Override
    public void init(Activity activity, SdkEventListener listener) {
        SdkConfig sdkConfig = SdkCore.getInstance().getSdkConfig();
        // Builds InitParams from the app id and key in SdkConfig; the full init throws if either
        // is empty.
        this.init(activity, new InitParams.InitParamsBuilder().setAppId(sdkConfig.getSdkAppId())
                .setAppKey(sdkConfig.getSdkAppKey()).build(), listener);
    }

    @Override
    public void inviteFacebookFriends(Activity activity, FacebookInviteData content, ResultCallback callback) {
        checkUiThread();
        // These social and review calls also refuse while init is still running, answering through
        // the callback.
        if (initializing || !initialized) {
            String errorDesc = context.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", errorDesc);
            if (callback != null) {
                callback.onFailed(-1, errorDesc);
            }
        } else if (currentUser == null) {
            String errorDesc = context.getString(StringRes.USER_NOT_LOGGED_IN);
            Logger.warn("SFSDK", errorDesc);
            if (callback != null) {
                callback.onFailed(-1, errorDesc);
            }
        } else {
            getShareHelper().inviteFriends(activity, content, callback);
        }
    }

    @Override
    public boolean isCommunitySupported(String type) {
        AppConfig.LocalizedStrings localizedStrings = SdkCore.getInstance().getLocalizedStrings();
        if (localizedStrings != null && localizedStrings.hasEntries()) {
            // Supported only when a localized entry exists for that type and its text is
            // non-empty.
            return !TextUtils.isEmpty(localizedStrings.getText(type));
        } else {
            return false;
        }
    }

    @Override
    public boolean isFeatureSupported(String feature) {
        AppConfig appConfig = SdkCore.getInstance().getAppConfig();
        if (appConfig == null || appConfig.getGameFunctionSwitch() == null) {
            // Features default to on: no config, no switch object or no entry for the feature all
            // give true; only a false value turns one off.
            return true;
        } else {
            return appConfig.getGameFunctionSwitch().optBoolean(feature, true);
        }
    }

    @Override
    public boolean isSocialLoginOpen(int platformType) {
        return SdkCore.getInstance().isSocialLoginOpen(platformType);
    }

    @Override
    public void launchGameCustomReview(float score, String text, ResultCallback2 callback) {
        checkUiThread();
        if (initializing || !initialized) {
            Logger.info("SFSDK", context.getString(StringRes.SDK_NOT_INITIALIZED));
            if (callback != null) {
                callback.onResult(false);
            }
        } else {
            // Tracked for every score once initialized. The store page opens only when the score
            // reaches the threshold, e.g. with threshold 4 a score of 4.0 opens it and 3.5 does
            // not; the callback gets true either way.
            EventTracker.getInstance().trackReview(score, text);
            if (score >= SdkCore.getInstance().getReviewScoreThreshold()) {
                getReviewHelper().openStorePage(context, context.getPackageName());
            }
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    @Override
    public void launchInAppReview(Activity activity, ResultCallback2 callback) {
        checkUiThread();
        if (initializing || !initialized) {
            Logger.info("SFSDK", context.getString(StringRes.SDK_NOT_INITIALIZED));
            if (callback != null) {
                callback.onResult(false);
            }
        } else {
            // The review helper owns the callback from here on.
            getReviewHelper().requestReview(activity, callback);
        }
    }

    @Override
    public void linkAccount(Activity activity) {
        checkUiThread();
        if (!initialized) {
            String errorDesc = activity.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", errorDesc);
            // Link refusals go through handleLinkErrorDefault, so they are tracked under account
            // type -1 and the listener hears onLinkFailed.
            handleLinkErrorDefault(-1, errorDesc);
        } else if (currentUser == null) {
            String errorDesc = activity.getString(StringRes.USER_NOT_LOGGED_IN);
            Logger.info("SFSDK", errorDesc);
            handleLinkErrorDefault(-1, errorDesc);
        } else {
            SdkPages.openLinkAccount(activity);
        }
    }

    /**
     * A successful query replaces the linked-account cache on the main thread, before the
     * callback runs there. A failure leaves the old cache and maps the message
     * through ErrorMessages.
     */
    @Override
    public void linkDetails(final ResultCallback callback) {
        // Refusals call the callback at once on the calling thread; only the network outcomes are
        // posted.
        if (initializing || !initialized) {
            String errorDesc = context.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", errorDesc);
            if (callback != null) {
                callback.onFailed(-1, errorDesc);
            }
        } else if (currentUser == null) {
            String errorDesc = context.getString(StringRes.USER_NOT_LOGGED_IN);
            Logger.warn("SFSDK", errorDesc);
            if (callback != null) {
                callback.onFailed(-1, errorDesc);
            }
        } else {
            // Queried by uid; the list type is taken on trust and cast to LinkedAccount entries
            // when cached.
            AccountApi.queryLinkedAccounts(currentUser.getUid(), new ResultCallback() {

                @Override
                public void onSuccess(final Object successData) {
                    final List list = (List) successData;
                    ThreadUtils.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            cacheLinkedAccounts(list);
                            if (callback != null) {
                                callback.onSuccess(list);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String errorDesc) {
                    if (callback != null) {
                        ThreadUtils.runOnMainThread(new Runnable() {

                            @Override
                            public void run() {
                                callback.onFailed(code, ErrorMessages.getMessage(code, errorDesc));
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void login(final Activity activity) {
        checkUiThread();
        // While init runs the call is only remembered; finishInit replays it once init succeeds.
        if (initializing) {
            loginPending = true;
            Logger.verbose("SFSDK", "Sdk is now initializing, login will be called after init.");
        } else if (!initialized) {
            String message = activity.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", message);
            if (listener != null) {
                listener.onLoginFailed(-1, message);
            }
        } else if (configRequesting && SdkCore.getInstance().getAppConfig() == null) {
            loginPending = true;
            Logger.verbose("SFSDK", "Sdk config is not loaded yet, login will be called when it arrives.");
        } else if (!SdkCore.getInstance().isProtocolAccepted()) {
            String errorDesc = activity.getString(StringRes.PROTOCOL_NOT_ACCEPTED);
            Logger.info("SFSDK", errorDesc);
            handleLoginFailure(-1, errorDesc);
        } else if (loginInProgress) {
            String message = activity.getString(StringRes.LOGIN_IN_PROGRESS);
            ToastUtils.showToast(activity, message);
        } else {
            // Stored so handleLoginSuccess and the float menu can reach the activity later.
            activityRef = new WeakReference<>(activity);
            if (SdkCore.getInstance().isSilentLoginEnabled()) {
                loginInProgress = true;
                LoginManager.startSilentLogin(activity);
            } else {
                LoginManager.startLogin(activity);
            }
        }
    }

    @Override
    public void logout(Activity activity) {
        checkUiThread();
        Logger.info("SFSDK", "Sdk logout called");
        // Logging out without a user does nothing: no listener call and no tracking.
        if (currentUser == null) {
            return;
        }
        logoutInternal(activity);
    }

    @Override
    public void openQuestionnaire(Activity activity) {
        checkUiThread();
        // Opens the questionnaire page with no init or login check.
        SdkPages.openPage(activity, "question");
    }

    @Override
    public void openThirdPay(PayRecord payRecord) {
        // Does nothing when payRecord is null or the last checkThirdPay did not report payable.
        // The parameters go into a TreeMap, so their keys are in sorted order, are turned into
        // JSON, Base64-encoded as UTF-8 and appended to the pay URL.
        if (!initialized) {
            ToastUtils.showToast(context, context.getString(StringRes.SDK_NOT_INITIALIZED));
        } else {
            if (currentUser == null) {
                ToastUtils.showToast(context, context.getString(StringRes.USER_NOT_LOGGED_IN));
            } else if (payRecord != null && payCheckResult != null && payCheckResult.isPayable()) {
                Map paras = new TreeMap();
                paras.put("appId", SdkCore.getInstance().getAppId());
                paras.put("uid", currentUser.getUid());
                paras.put("channelID", SdkCore.getInstance().getChannelId());
                paras.put("deviceID", DeviceInfo.getDeviceId());
                paras.put("productId", payRecord.getProductId());
                paras.put("productName", payRecord.getProductName());
                paras.put("productDesc", payRecord.getProductDesc());
                paras.put("price", payRecord.getPrice());
                paras.put("currency", payRecord.getCurrency());
                paras.put("roleID", payRecord.getRoleId());
                paras.put("roleName", payRecord.getRoleName());
                paras.put("roleLevel", payRecord.getRoleLevel());
                paras.put("serverID", payRecord.getServerId());
                paras.put("serverName", payRecord.getServerName());
                paras.put("vip", payRecord.getVip());
                paras.put("appLang", payRecord.getAppLang());
                // Optional fields are added only when non-empty, so absent values leave no key at
                // all.
                if (!TextUtils.isEmpty(payRecord.getCpOrderId())) {
                    paras.put("cpOrderID", payRecord.getCpOrderId());
                }
                if (!TextUtils.isEmpty(payRecord.getPayNotifyUrl())) {
                    paras.put("payNotifyUrl", payRecord.getPayNotifyUrl());
                }
                if (!TextUtils.isEmpty(payRecord.getExtra())) {
                    paras.put("extra", payRecord.getExtra());
                }
                JSONObject jsonObject = new JSONObject(paras);
                String base64 = Base64Util.encode(jsonObject.toString(), "UTF-8");
                // The encoded JSON is appended directly with no separator, so the pay URL from the
                // server must end where the value begins.
                String url = payCheckResult.getPayUrl() + base64;
                Logger.info("SFSDK", "The thirdPayUrl is " + url);
                CommonUtils.openUrl(context, url);
            }
        }
    }

    @Override
    public void openBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            // An empty or null URL is ignored without any message.
            CommonUtils.openUrl(context, url);
        }
    }

    @Override
    public void openWebUrl(Activity activity, final String name, final String url) {
        if (!TextUtils.isEmpty(url)) {
            SdkPages.openWebPage(activity, name, url);
        }
    }

    @Override
    public void pay(final Activity activity, PayRecord payRecord) {
        checkUiThread();
        // A finishing or destroyed activity gets no failure callback at all.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (!initialized) {
                String message = activity.getString(StringRes.SDK_NOT_INITIALIZED);
                // Refusals go through handlePayFailure: code -3 for no network, -1 otherwise, each
                // shown as a toast and passed to onPaymentFailed.
                handlePayFailure(-1, message);
            } else {
                //检查用户是否登录
                if (currentUser == null) {
                    String message = activity.getString(StringRes.USER_NOT_LOGGED_IN);
                    Logger.warn("SFSDK", message);
                    handlePayFailure(-1, message);
                } else if (!SdkCore.getInstance().isPayEnabled()) {
                    String message = activity.getString(StringRes.PAY_DISABLED);
                    Logger.warn("SFSDK", message);
                    handlePayFailure(-1, message);
                } else if (!NetworkMonitor.getInstance().isConnected()) {
                    String message = activity.getString(StringRes.NETWORK_UNAVAILABLE);
                    handlePayFailure(-3, message);
                } else {
                    // The payment manager takes over with the current user; results come back
                    // through notifyPaymentSuccess or handlePayFailure.
                    PaymentManager.getInstance().startPayment(activity, payRecord, currentUser);
                }
            }
        }
    }

    @Override
    public void preRegistration(Activity activity, final ResultCallback callback) {
        // As with pay, a finishing or destroyed activity gets no callback.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (!initialized) {
                if (callback != null) {
                    callback.onFailed(-1, activity.getString(StringRes.SDK_NOT_INITIALIZED));
                }
            } else {
                //检查用户是否登录
                if (currentUser == null) {
                    if (callback != null) {
                        callback.onFailed(-1, activity.getString(StringRes.USER_NOT_LOGGED_IN));
                    }
                } else {
                    PaymentManager.getInstance().checkOrders(activity, callback);
                }
            }
        }
    }

    @Override
    public void queryFacebookFriends(ResultCallback callback) {
        checkUiThread();
        if (initializing || !initialized) {
            String errorDesc = context.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", errorDesc);
            if (callback != null) {
                callback.onFailed(-1, errorDesc);
            }
        } else if (currentUser == null) {
            String errorDesc = context.getString(StringRes.USER_NOT_LOGGED_IN);
            Logger.warn("SFSDK", errorDesc);
            if (callback != null) {
                callback.onFailed(-1, errorDesc);
            }
        } else {
            FacebookHelper.queryFriends(callback);
        }
    }

    @Override
    public void queryProfile(Activity activity, final ResultCallback callback) {
        checkUiThread();
        if (initializing || !initialized) {
            String errorDesc = context.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", errorDesc);
            if (callback != null) {
                callback.onFailed(-1, errorDesc);
            }
        } else if (currentUser == null) {
            String errorDesc = context.getString(StringRes.USER_NOT_LOGGED_IN);
            Logger.warn("SFSDK", errorDesc);
            if (callback != null) {
                callback.onFailed(-1, errorDesc);
            }
        } else {
            ActivityHolder holder = ActivityHolder.of(activity);
            // Uses the current user's account type. The result is copied into a new UserProfile
            // and handed on without posting to the main thread.
            login.LoginManager.getInstance().getUserProfile(holder, currentUser.getAccountType(), new ResultCallback() {

                @Override
                public void onSuccess(Object successData) {
                    LoginInfo loginInfo = (LoginInfo) successData;
                    if (callback != null) {
                        UserProfile userProfile = new UserProfile();
                        userProfile.setUserName(loginInfo.getUserName());
                        userProfile.setAccountType(loginInfo.getType());
                        userProfile.setAvatarUrl(loginInfo.getAvatarUrl());
                        userProfile.setNickname(loginInfo.getDisplayName());
                        userProfile.setEmail(loginInfo.getEmail());
                        userProfile.setPhone(loginInfo.getPhone());
                        callback.onSuccess(userProfile);
                    }
                }

                @Override
                public void onFailed(int code, String errorDesc) {
                    if (callback != null) {
                        callback.onFailed(code, errorDesc);
                    }
                }
            });
        }
    }

    @Override
    public void refreshUser(final ResultCallback callback) {
        checkUiThread();
        if (initializing || !initialized) {
            String errorDesc = context.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", errorDesc);
            if (callback != null) {
                callback.onFailed(-1, errorDesc);
            }
        } else if (currentUser == null) {
            String errorDesc = context.getString(StringRes.USER_NOT_LOGGED_IN);
            Logger.warn("SFSDK", errorDesc);
            if (callback != null) {
                callback.onFailed(-1, errorDesc);
            }
        } else {
            AccountApi.refreshToken(currentUser, new ResultCallback() {

                @Override
                public void onSuccess(final Object successData) {
                    Logger.info("SFSDK", "Token refresh success.");
                    ThreadUtils.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            UserInfo userInfo = (UserInfo) successData;
                            // The refreshed user replaces currentUser and is saved to storage
                            // before the callback sees it.
                            getInstance().saveUser(userInfo);
                            if (callback != null) {
                                callback.onSuccess(userInfo);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String errorDesc) {
                    Logger.warn("SFSDK", "Token refresh failed. code:" + code + "; message:" + errorDesc);
                    ThreadUtils.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(code, errorDesc);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void service(Activity activity) {
        // Like the Activity overload of community, this restores cached config first, but it does
        // not check the thread.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (!initialized) {
                ToastUtils.showToast(activity, StringRes.SDK_NOT_INITIALIZED);
            } else {
                restoreCachedConfig();
                SdkPages.openCustomerService(activity);
            }
        }
    }

    /**
     * Switches local logging, debug log output and the event tracker's debug mode together.
     */
    @Override
    public void setDebugMode(boolean debug) {
        debugMode = debug;
        Logger.debugEnabled = debug;
        Logger.setLocalEnabled(debug);
        EventTracker.getInstance().setDebugEnabled(debug);
    }

    @Override
    public void setDeepLinkListener(ResultCallback2 listener) {
        DeepLinkManager.setListener(listener);
        FacebookHelper.setDeepLinkHandler(context, listener);
    }

    /**
     * A token already known is handed to the new listener at once; setFirebaseId replays it when a
     * newer one arrives.
     */
    @Override
    public void setFirebaseMessagingListener(FirebaseMessagingListener listener) {
        firebaseMessagingListener = listener;
        if (listener != null && !TextUtils.isEmpty(firebaseId)) {
            listener.onNewToken(firebaseId);
        }
    }

    @Override
    public void setFloatMenuLocation(FloatMenuLocation location) {
        SdkCore.getInstance().setFloatMenuLocation(location);
    }

    @Override
    public void setLocaleCurrencyListener(LocaleCurrencyListener listener) {
        // Replays the stored list at once; setLinkList calls this again with the same listener to
        // push each new list.
        localeCurrencyListener = listener;
        if (localeCurrencyListener != null && linkList != null) {
            listener.onLocaleCurrency(linkList);
        }
    }

    @Override
    public void setQuestionnaireListener(ResultCallback2 listener) {
        // Reports right away whether the loaded float config enables the questionnaire, false when
        // none is loaded; queryFloatMenu and resetState report again later.
        questionnaireListener = listener;
        if (listener != null) {
            FloatConfig floatConfig = SdkCore.getInstance().getFloatConfig();
            listener.onResult(floatConfig != null && floatConfig.isQuestionnaireEnabled());
        }
    }

    @Override
    public void shareNative(Activity activity, ShareContent content, VoidCallback callback) {
        checkUiThread();
        // A share that does not start reports onFailed(-1, null); otherwise the helper owns the
        // callback.
        boolean started = getShareHelper().shareNative(activity, content, callback);
        if (!started && callback != null) {
            callback.onFailed(-1, null);
        }
    }

    @Override
    public void sharePlatform(Activity activity, ShareContent content, VoidCallback callback) {
        checkUiThread();
        boolean started = getShareHelper().sharePlatform(activity, content, callback);
        if (!started && callback != null) {
            callback.onFailed(-1, null);
        }
    }

    @Override
    public void submit(Activity activity, GameSubmitData submitData) {
        submit(activity, submitData, null);
    }

    @Override
    public void submit(Activity activity, GameSubmitData submitData, VoidCallback callback) {
        checkUiThread();
        try {
            // A null submitData or submit type throws here and reaches the catch, which passes the
            // exception message to onFailed.
            if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
                Logger.warn("SFSDK", "Failed to submit game data, the current login user is null.");
                if (callback != null) {
                    callback.onFailed(-1, context.getString(StringRes.USER_NOT_LOGGED_IN));
                }
            } else if (!CommonUtils.isValidSubmitType(submitData.getSubmitType())
                    || TextUtils.isEmpty(submitData.getRoleId()) || TextUtils.isEmpty(submitData.getServerId())) {
                Logger.warn("SFSDK", "Failed to submit game data, invalid params.");
                if (callback != null) {
                    callback.onFailed(-1, context.getString(StringRes.INVALID_SUBMIT_PARAMS));
                }
            } else {
                // Stored before upload so requeryFloatConfig can resend it; uid and channel id are
                // set from SDK state, replacing whatever the game passed.
                gameSubmitData = submitData;
                submitData.setUid(currentUser.getUid());
                submitData.setChannelId(SdkCore.getInstance().getChannelId());
                SdkHelper.cacheSubmitData(submitData);
                RoleApi.uploadRole(submitData, new SubmitCallback(this, submitData, callback));
                // Type 4 tells the listener onExitGame right after the upload is sent, without
                // waiting for its result.
                if (submitData.getSubmitType().intValue() == 4) {
                    notifyExitGame();
                }
            }
        } catch (Exception e) {
            Logger.warn("SFSDK", "Failed to submit game data with exception, message:" + e.getMessage());
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(-1, e.getMessage());
            }
        }
    }

    @Override
    public void switchAccount(final Activity activity) {
        checkUiThread();
        if (!initialized) {
            String errorDesc = activity.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", errorDesc);
            handleLoginFailure(-1, errorDesc);
        } else {
            final Runnable action = new Runnable() {

                @Override
                public void run() {
                    SdkPages.openSwitchAccount(activity);
                }
            };
            // A default-only account with switching enabled has its links fetched first, behind a
            // loading dialog; the page opens whether the fetch worked or not.
            if (hasOnlyDefaultAccount() && SdkCore.getInstance().isAccountSwitchEnabled()) {
                final LoadingDialog loadingDialog = ProgressDialogs.showLoadingDialog(activity, true);
                fetchLinkDetails(new Consumer() {

                    @Override
                    public void accept(Object result) {
                        ProgressDialogs.dismissLoadingDialog(loadingDialog);
                        action.run();
                    }
                });
            } else {
                action.run();
            }
        }
    }

    /**
     * Switches directly to a given account type. A current user of account type 1 with switching
     * enabled must pass verifyBeforeSwitch, unless the link cache (queried first when empty) shows
     * other linked accounts.
     */
    @Override
    public void switchAccount(final Activity activity, final int accountType) {
        checkUiThread();
        if (!initialized) {
            String errorDesc = activity.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", errorDesc);
            handleLoginFailure(-1, errorDesc);
        } else if (!NetworkMonitor.getInstance().isConnected()) {
            String errorDesc = activity.getString(StringRes.NETWORK_UNAVAILABLE);
            handleLoginFailure(-3, errorDesc);
        } else {
            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    LoginManager.login(activity, accountType, true, null);
                }
            };
            if (currentUser != null && currentUser.getAccountType() == 1
                    && SdkCore.getInstance().isAccountSwitchEnabled()) {
                // An empty cache may mean no query has run yet, so it is filled before deciding.
                if (linkedAccounts.isEmpty()) {
                    //如果列表数据为空，查询一次
                    final LoadingDialog loadingDialog = ProgressDialogs.showLoadingDialog(activity, true);
                    fetchLinkDetails(new Consumer() {

                        @Override
                        public void accept(Object result) {
                            ProgressDialogs.dismissLoadingDialog(loadingDialog);
                            if (hasOnlyDefaultAccount()) {
                                SdkHelper.verifyBeforeSwitch(activity, runnable);
                            } else {
                                runnable.run();
                            }
                        }
                    });
                } else if (hasOnlyDefaultAccount()) {
                    SdkHelper.verifyBeforeSwitch(activity, runnable);
                } else {
                    runnable.run();
                }
            } else {
                runnable.run();
            }
        }
    }

    @Override
    public void switchLanguage(Activity activity, String language, String country) {
        // A null country becomes empty. Both the activity and its Application get the new locale.
        Locale newLocale = new Locale(language, country == null ? "" : country);
        //切换页面语言
        LocaleUtils.setLocale(activity, newLocale);
        //切换Application语言
        LocaleUtils.setLocale(activity.getApplication(), newLocale);
    }

    @Override
    public void thinkingUserProperties(String action, String name, Object value) {
        try {
            JSONObject properties = null;
            // The user_delete action sends null properties; other actions send a single name/value
            // pair. JSON errors are printed and dropped.
            if (!"user_delete".equals(action)) {
                properties = new JSONObject();
                properties.put(name, value);
            }
            ThinkingTracker.updateUserProperties(action, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String event, Map map) {
        EventTracker.getInstance().track(event, map, null);
    }

    @Override
    public void trackEvent(String event, Map map, VoidCallback callback) {
        EventTracker.getInstance().track(event, map, callback);
    }

    @Override
    public void trackEvent(String type, String event, Map map) {
        EventTracker.getInstance().trackNamedEvent(type, event, map, null);
    }

    @Override
    public void trackEvent(String type, String event, Map map, VoidCallback callback) {
        EventTracker.getInstance().trackNamedEvent(type, event, map, callback);
    }

    @Override
    public void init(final Activity activity, final InitParams params, SdkEventListener listener) {
        checkUiThread();
        // Bad input throws instead of being reported, since the listener itself may be missing.
        if (listener == null || params == null
                || TextUtils.isEmpty(params.getAppId()) || TextUtils.isEmpty(params.getAppKey())) {
            throw new RuntimeException("The initialization parameter is invalid.");
        }
        this.listener = listener;
        // Each init forgets the user in memory only; storage is untouched.
        currentUser = null;
        context = activity.getApplication();
        activityRef = new WeakReference<>(activity);
        // A repeated init after success, with an app config in memory, only runs finishInit again:
        // the listener gets onInitSuccess and plugins load again, but no domain or config request
        // is made.
        if (initialized && SdkCore.getInstance().getAppConfig() != null) {
            finishInit(activity);
        } else {
            SdkCore.getInstance().setInitParams(params);
            Logger.info("SFSDK", String.format("Sdk start to initialize. The appID is %s.", SdkCore.getInstance().getAppId()));
            Logger.info("SFSDK", String.format("The deviceId is %s. The language is %s.", getInstance().getDeviceID(), LocaleUtils.getLanguage(context)));
            //启动事件管理器
            EventTracker.getInstance().start();
            //启动网络监听器
            if (!NetworkMonitor.getInstance().isStarted()) {
                NetworkMonitor.getInstance().start();
            }
            // Added once, however many inits reach this branch.
            NetworkMonitor.getInstance().addListener(networkListener);
            // Connectivity at this moment decides both the offline notice and whether the loader
            // starts recovery on its cached path.
            boolean hasNetwork = NetworkMonitor.getInstance().isConnected();
            if (!hasNetwork) {
                showInitNotice(activity);
            }
            ThreadUtils.runOnBackground(new DomainConfigLoader(this, activity, hasNetwork));
        }
    }

    @Override
    public void userCenter(Activity activity) {
        checkUiThread();
        // Calls during or before init are only logged; unlike login, nothing is remembered for
        // later.
        if (initializing) {
            Logger.verbose("SFSDK", "Sdk is now initializing, login will be called after init.");
        } else if (!initialized) {
            String errorDesc = activity.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", errorDesc);
        } else {
            SdkPages.openUserCenter(activity);
        }
    }

    public void attachApplication(Application application) {
        // Registers the lifecycle callbacks that feed getTopActivity, and defers network
        // monitoring until the calling thread's queue is idle.
        context = application;
        application.registerActivityLifecycleCallbacks(lifecycleCallback);
        //延迟启动网络监听器
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                NetworkMonitor.getInstance().start();
                return false;
            }
        });
        ThreadUtils.runOnBackground(new Runnable() {

            @Override
            public void run() {
                // The returned config is discarded; only the call itself is wanted here, off the
                // main thread.
                SdkCore.getInstance().getSdkConfig();
                //检测gms服务
                if (ActivityChecker.isGooglePlayServicesAvailable(context)) {
                    Logger.info("SFSDK", "The Google play service is available.");
                } else {
                    Logger.warn("SFSDK", "The Google play service is unavailable.");
                }
            }
        });
    }

    public Map<Integer, LinkedAccount> getLinkedAccounts() {
        // Returns the live map, not a copy, so callers see later rebuilds and clears.
        return linkedAccounts;
    }

    public void fetchLinkDetails(final Consumer callback) {
        // Adapts linkDetails to a Consumer: the list on success and null on any failure, including
        // refusals before init or login, which arrive synchronously. A null consumer still lets a
        // successful query refresh the cache.
        linkDetails(new ResultCallback() {

            @Override
            public void onSuccess(Object successData) {
                if (callback != null) {
                    callback.accept((List) successData);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.accept(null);
                }
            }
        });
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public GameSubmitData getGameSubmitData() {
        return gameSubmitData;
    }

    public boolean hasOnlyDefaultAccount() {
        // True for a type-1 user whose cache is empty or holds only type 1; e.g. cache {1} gives
        // true and {1, 5} false. An empty cache counts as default-only even before any query.
        return currentUser != null
                && currentUser.getAccountType() == 1
                && (linkedAccounts.isEmpty()
                || linkedAccounts.size() == 1 && linkedAccounts.containsKey(1));
    }

    /**
     * The login choice page offers platform logins, which need the network (switchAccount and
     * linkAccount with a type refuse them offline); whether the config lists any is
     * SdkCore.isChoiceEnabled. Offline the login screen starts at the SDK's own accounts.
     */
    public boolean isChoiceAvailable() {
        return NetworkMonitor.getInstance().isConnected();
    }

    //检查是否已在主线程中
    private void checkUiThread() {
        // Off the main thread it only logs and tracks sdk_thread_error; the caller carries on
        // regardless.
        if (!ThreadUtils.isMainThread()) {
            Thread currentThread = Thread.currentThread();
            StackTraceElement[] stackTraceElements = currentThread.getStackTrace();
            String methodName = null;
            // Stack frame 3 supplies the method name for the message and event; a shorter trace
            // leaves it null and the generic text is logged.
            if (stackTraceElements.length > 3) {
                methodName = stackTraceElements[3].getMethodName();
            }
            Log.e("SFSDK", TextUtils.isEmpty(methodName) ? "This function must be called on the UI thread."
                    : String.format("The %s function must be called on the UI thread.", methodName));
            Map data = new HashMap();
            data.put("caller_method_name", methodName);
            data.put("caller_thread_name", currentThread.getName());
            EventTracker.getInstance().track("sdk_thread_error", data, null);
        }
    }

    public InAppReviewHelper getReviewHelper() {
        // Found once through ServiceLocator by the configured class and kept for later calls.
        if (reviewHelper == null) {
            reviewHelper = (InAppReviewHelper) ServiceLocator.getService(TargetClassHolder.reviewHelperClass);
        }
        return reviewHelper;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void loginWithUser(UserInfo info) {
        // Handled as a silent login, so the user is also saved to storage.
        handleLoginSuccess(info, true);
    }

    private void showFloatLogin(final Activity activity) {
        ThreadUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // Built with the Application context and reused across logins; only showing needs
                // the activity.
                if (floatLoginView == null) {
                    floatLoginView = new FloatLoginView(context);
                }
                floatLoginView.show(activity);
            }
        });
    }

    /**
     * Hands a push, already mapped to an event, to the game's messaging listener on the main
     * thread.
     */
    public void onEvent(final EventData eventData) {
        // Posted so the listener runs on the main thread; a push arriving before any listener is
        // set is dropped.
        ThreadUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (firebaseMessagingListener != null) {
                    firebaseMessagingListener.onMessageReceived(eventData);
                }
            }
        });
    }

    public void onLinkSuccess(int accountType, UserInfo userInfo) {
        // Linking replaces the current user with the returned one and saves it the same way a
        // silent login does, then refreshes the link cache in the background.
        Logger.info("SFSDK", AvatarResolver.getTypeName(accountType) + " link successfully. The uid:" + userInfo.getUid());
        pendingUser = null;
        currentUser = userInfo;
        AccountStorage.saveCurrentUser(userInfo);
        AccountStorage.saveUserToCache(userInfo);
        getReviewHelper().bindUser(userInfo.getUid());
        EventTracker.getInstance().setUserId(userInfo.getUid());
        if (listener != null) {
            listener.onLinkSuccess(currentUser);
        }
        EventTracker.getInstance().trackLinkSuccess(accountType, currentUser);
        //查询关联账号
        fetchLinkDetails(null);
    }

    public void onUnlinkSuccess(int accountType) {
        // Only logs and tracks; the link cache is not refreshed here.
        Logger.info("SFSDK", AvatarResolver.getTypeName(accountType) + " unlink successfully. The uid:" + currentUser.getUid());
        EventTracker.getInstance().trackUnlink(accountType, currentUser);
    }

    public void notifyPaymentSuccess(PayRecord record) {
        if (listener != null) {
            listener.onPaymentSuccess(record);
        }
    }

    public void saveUser(UserInfo userInfo) {
        // Replaces the user in memory and in both storage places without telling the listener.
        currentUser = userInfo;
        AccountStorage.saveCurrentUser(userInfo);
        AccountStorage.saveUserToCache(userInfo);
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
        // May be called off the main thread; the replay is posted so the listener is called on the
        // main thread.
        ThreadUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                setFirebaseMessagingListener(firebaseMessagingListener);
            }
        });
    }

    public void setLinkList(List list) {
        // Same pattern as setFirebaseId: the new list is pushed to the current listener from the
        // main thread.
        linkList = list;
        ThreadUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                setLocaleCurrencyListener(localeCurrencyListener);
            }
        });
    }

    public void setPendingUser(UserInfo user) {
        pendingUser = user;
    }

    public void handleAccountDeleted() {
        resetState();
        if (listener != null) {
            listener.onDeleted();
        }
    }

    public void logoutInternal(Activity activity) {
        resetState();
        Logger.info("SFSDK", "The current user is logged out.");
        if (listener != null) {
            listener.onLogout();
        }
        EventTracker.getInstance().trackLogout();
    }

    public void requeryFloatConfig() {
        // Reports the questionnaire as off first; a successful query reports it again from the new
        // config.
        if (questionnaireListener != null) {
            questionnaireListener.onResult(Boolean.FALSE);
        }
        queryFloatMenu(gameSubmitData);
    }

    /**
     * Clears session state in memory, saved accounts and login manager state, and removes the
     * float UI. Init state, the listener and linkList are kept.
     */
    private void resetState() {
        payCheckResult = null;
        gameSubmitData = null;
        currentUser = null;
        pendingUser = null;
        linkedAccounts.clear();
        floatMenu.detach();
        if (floatLoginView != null && floatLoginView.getParent() != null) {
            floatLoginView.dismiss();
        }
        SdkCore.getInstance().setFloatConfig(null);
        SdkCore.getInstance().setLastLoginTime(0L);
        AccountStorage.clearAll();
        login.LoginManager.getInstance().reset();
        if (questionnaireListener != null) {
            questionnaireListener.onResult(false);
        }
    }

    public void handleLoginSuccess(UserInfo userInfo, boolean silent) {
        Logger.info("SFSDK", "Sdk login successfully. The account type:" + userInfo.getAccountType() + ", uid:" + userInfo.getUid());
        // Cleared first so a later login call is not refused as in progress.
        loginInProgress = false;
        currentUser = userInfo;
        // Cleared so no link of a previous user remains until fetchLinkDetails below refills it.
        linkedAccounts.clear();
        SdkCore.getInstance().setLastLoginTime(System.currentTimeMillis());
        // Only silent logins are saved to storage here.
        if (silent) {
            AccountStorage.saveCurrentUser(userInfo);
            AccountStorage.saveUserToCache(userInfo);
        }
        getReviewHelper().bindUser(userInfo.getUid());
        EventTracker.getInstance().setUserId(userInfo.getUid());
        if (LoginManager.isRecentlyLoggedIn(userInfo)) {
            AccountStorage.setLastLoginUid(userInfo.getUid());
            EventTracker.getInstance().markResumedLogin(userInfo);
        }
        EventTracker.getInstance().trackLoginSuccess(userInfo);
        Map data = new HashMap();
        // Records whether a listener existed to be told, alongside the user fields and only the
        // token suffix.
        data.put("success", listener != null);
        data.put("account_type", userInfo.getAccountType());
        data.put("user_id", userInfo.getUid());
        data.put("user_name", userInfo.getUserName());
        data.put("token_suffix", SdkHelper.getTokenSuffix(userInfo.getToken()));
        EventTracker.getInstance().track("sdk_login_success_notify", data, null);
        if (listener != null) {
            listener.onLoginSuccess(userInfo);
        }
        // With no activity left to show it in, the float login view is skipped.
        Activity activity = activityRef.get();
        if (activity != null) {
            showFloatLogin(activity);
        }
        // After the game is told, the links, float menu, store products and per-user SDK init are
        // requested, and payment attaches to the top activity.
        fetchLinkDetails(null);
        queryFloatMenu(null);
        refreshLinkDetails();
        SdkInitApi.init(context, userInfo.getUid());
        PaymentManager.getInstance().attachActivity(getTopActivity());
    }

    /**
     * Tracks the raw code, maps the message through ErrorMessages, shows it and passes the mapped
     * message to onInitFailed.
     */
    public void handleInitFailure(int code, String errorDesc) {
        EventTracker.getInstance().trackInitError(code, errorDesc);
        String message = ErrorMessages.getMessage(code, errorDesc);
        ToastUtils.showToast(context, message);
        //通知外部
        if (listener != null) {
            listener.onInitFailed(code, message);
        }
    }

    public SdkStore getSdkStore() {
        if (sdkStore == null) {
            sdkStore = new SdkStore(context);
        }
        return sdkStore;
    }

    public void handleLoginError(int accountType, int code, String errorDesc) {
        loginInProgress = false;
        EventTracker.getInstance().trackLoginError(accountType, code, errorDesc);
        String message;
        Activity activity = getTopActivity();
        // Code 1023 with a pending user opens a verification dialog, 1003 a confirm dialog, 1002
        // gives no message at all and other codes a toast; each path ends with onLoginFailed, for
        // 1002 with a null message.
        if (code == 1023 && pendingUser != null) {
            message = context.getString(StringRes.VERIFY_DIALOG_TITLE);
            ConfirmDialog dialog = new ConfirmDialog(activity, message);
            dialog.setMessage(context.getString(StringRes.VERIFY_DIALOG_MESSAGE));
            dialog.setListener(new ConfirmDialog.DialogListener() {

                @Override
                public void onConfirm() {
                    String url = CommonUtils.buildVerifyUrl(SdkCore.getInstance().getSessionToken(), pendingUser);
                    CommonUtils.openUrl(context, url);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (code == 1003) {
            message = ErrorMessages.getMessage(code, errorDesc);
            ConfirmDialog dialog = new ConfirmDialog(activity, message);
            dialog.display(false, true);
        } else if (code != 1002) {
            message = ErrorMessages.getMessage(code, errorDesc);
            ToastUtils.showToast(context, message);
        } else {
            message = null;
        }
        if (listener != null) {
            listener.onLoginFailed(code, message);
        }
    }

    public void handleLinkErrorDefault(int code, String errorDesc) {
        // Tracks the failure under account type -1; the code and description pass through
        // unchanged.
        handleLinkFailure(-1, code, errorDesc);
    }

    public void handleLinkFailure(int accountType, int code, String errorDesc) {
        EventTracker.getInstance().trackLinkError(accountType, code, errorDesc);
        String message = ErrorMessages.getMessage(code, errorDesc);
        ToastUtils.showToast(context, message);
        //通知外部
        if (listener != null) {
            listener.onLinkFailed(code, message);
        }
    }

    /**
     * Unlike link failures, the listener is not told; only tracking and a toast happen.
     */
    public void handleUnlinkFailure(int type, int code, String errorDesc) {
        EventTracker.getInstance().trackUnlinkError(type, code, errorDesc);
        String message = ErrorMessages.getMessage(code, errorDesc);
        ToastUtils.showToast(context, message);
    }

    public void handleLoginFailure(int code, String errorDesc) {
        handleLoginError(-1, code, errorDesc);
    }

    public void handlePayFailure(int code, String errorDesc) {
        // An empty description is replaced by the mapped message for the code; a non-empty one is
        // shown as it is.
        if (TextUtils.isEmpty(errorDesc)) {
            errorDesc = ErrorMessages.getMessage(code, errorDesc);
        }
        ToastUtils.showToast(context, errorDesc);
        if (listener != null) {
            listener.onPaymentFailed(code, errorDesc);
        }
    }

    @Override
    public void linkAccount(Activity activity, int accountType) {
        checkUiThread();
        if (!initialized) {
            String errorDesc = activity.getString(StringRes.SDK_NOT_INITIALIZED);
            Logger.info("SFSDK", errorDesc);
            handleLinkErrorDefault(-1, errorDesc);
        } else if (currentUser == null) {
            String errorDesc = activity.getString(StringRes.USER_NOT_LOGGED_IN);
            Logger.info("SFSDK", errorDesc);
            handleLinkErrorDefault(-1, errorDesc);
        } else if (!NetworkMonitor.getInstance().isConnected()) {
            String errorDesc = activity.getString(StringRes.NETWORK_UNAVAILABLE);
            handleLinkErrorDefault(-3, errorDesc);
        } else {
            // Offline refusals use code -3 like switchAccount; the link itself goes through
            // LoginManager.
            LoginManager.linkAccount(activity, accountType, true, null);
        }
    }

    private void cacheLinkedAccounts(List accountList) {
        // Cleared before rebuilding, so a null or empty list leaves the cache empty.
        linkedAccounts.clear();
        if (accountList != null && !accountList.isEmpty()) {
            for (LinkedAccount account : (List<LinkedAccount>) accountList) {
                linkedAccounts.put(account.getType(), account);
            }
        }
    }

    private void finishInit(final Activity activity) {
        // The flags change before the posted work, on whatever thread calls this, so checks made
        // in between already see init done.
        initialized = true;
        initializing = false;
        ThreadUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Logger.info("SFSDK", "Sdk init successful.");
                EventTracker.getInstance().trackInitSuccess();
                EventTracker.getInstance().flushPending();
                //加载并启动插件
                PluginRegistry.getInstance().loadPlugins(context);
                PluginRegistry.getInstance().startPlugins(context);
                //通知外部
                if (listener != null) {
                    listener.onInitSuccess();
                }
                // The deferred login runs after onInitSuccess, so the game hears about init first.
                if (loginPending) {
                    loginPending = false;
                    login(activity);
                }
                SdkHelper.handleInitSuccess(activity);
                // Exceptions from review preload or the pending upload are printed and dropped, so
                // the rest of init is unaffected.
                try {
                    getReviewHelper().preload(activity);
                    if (NetworkMonitor.getInstance().isConnected()) {
                        uploadPendingData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // Facebook setup runs in the background, in parallel with the main-thread steps.
        ThreadUtils.runOnBackground(new Runnable() {

            @Override
            public void run() {
                //初始化Facebook SDK
                FacebookHelper.initFacebook(context);
            }
        });
    }

    final void initWithConfig(Activity activity, DomainInfo domainInfo) {
        // Runs only when no init is in progress and either init has not finished or no app config
        // is in memory; otherwise repeat calls from the loader or its callback do nothing.
        if (!initializing && (!initialized || SdkCore.getInstance().getAppConfig() == null)) {
            initializing = true;
            //打印域名信息
            if (Logger.debugEnabled) {
                Logger.info("SFSDK", "Sdk apiUrl:" + domainInfo.getApiUrl());
                Logger.info("SFSDK", "Sdk customerUrl:" + domainInfo.getCustomerUrl());
            }
            // With a cached app config init finishes at once, and the log and a fresh config are
            // requested only when online, leaving retryInit to do it later; without one, init
            // waits for the init log to succeed.
            AppConfig appConfig = SdkHelper.getCachedAppConfig();
            if (appConfig != null) {
                Logger.info("SFSDK", "Sdk init config has been read successfully.");
                SdkCore.getInstance().setAppConfig(appConfig);
                finishInit(activity);
                if (NetworkMonitor.getInstance().isConnected()) {
                    initSdk(activity);
                    requestConfig(activity);
                }
            } else {
                //先请求初始化日志接口
                initSdk(activity);
                //获取configApp 的业务配置
                requestConfig(activity);
            }
        }
    }

    private void deleteAccountInternal(final Activity activity) {
        // Success only shows the deletion-success page; state is reset separately through
        // handleAccountDeleted.
        final LoadingDialog loadingDialog = ProgressDialogs.showLoadingDialog(activity, true);
        AccountApi.deleteAccount(currentUser, new ResultCallback() {

            @Override
            public void onSuccess(Object successData) {
                ThreadUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        ProgressDialogs.dismissLoadingDialog(loadingDialog);
                        SdkPages.showDeleteAccountSuccess(activity);
                    }
                });
            }

            @Override
            public void onFailed(final int code, String errorDesc) {
                ThreadUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        ProgressDialogs.dismissLoadingDialog(loadingDialog);
                        String errorDesc = null;
                        // Only codes 1018, 1019 and 1020 show a dialog; any other failure just
                        // dismisses the loading dialog.
                        switch (code) {
                            case 1018:
                                errorDesc = activity.getString(StringRes.ERROR_1018);
                                break;
                            case 1019:
                                errorDesc = activity.getString(StringRes.ERROR_1019);
                                break;
                            case 1020:
                                errorDesc = activity.getString(StringRes.ERROR_1020);
                                break;
                            default:
                                break;
                        }
                        if (!TextUtils.isEmpty(errorDesc)) {
                            new ConfirmDialog(activity, errorDesc).display(false, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * A success stores the config in memory and in the cache, marks it loaded and runs a login that
     * waited for it after init. A failure answers a waiting login with that failure and leaves
     * retryInit to ask again on reconnection.
     */
    private void requestConfig(final Activity activity) {
        // Set before the request so login can defer; both outcomes clear it on the main thread.
        configRequesting = true;
        AccountApi.fetchAppConfig(new ResultCallback() {

            @Override
            public void onSuccess(final Object successData) {
                AppConfig appConfig = (AppConfig) successData;
                // The loaded flag and the in-memory config are set before posting, so retryInit
                // stops asking even before the main-thread work runs.
                configLoaded = true;
                Logger.info("SFSDK", "Sdk init config has been requested successfully.");
                EventTracker.getInstance().track("sdk_init_config", new HashMap(), null);
                SdkCore.getInstance().setAppConfig(appConfig);
                SdkHelper.saveAppConfig(appConfig);
                ThreadUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        configRequesting = false;
                        SdkHelper.handleConfigReady(activity);
                        // Before init finishes, finishInit replays the waiting login itself.
                        if (loginPending && initialized) {
                            loginPending = false;
                            login(activity);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String errorDesc) {
                Logger.warn("SFSDK", "Sdk init config has been requested failed. code:" + code + "; message:" + errorDesc);
                ThreadUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        configRequesting = false;
                        if (loginPending) {
                            loginPending = false;
                            if (listener != null) {
                                listener.onLoginFailed(code, errorDesc);
                            }
                        }
                    }
                });
            }
        });
    }

    private void restoreCachedConfig() {
        DomainInfo domainInfo = SdkCore.getInstance().getDomainInfo();
        // Only fills gaps: the domain config when domain info is missing or invalid, the app
        // config when none is in memory. A missing cache leaves SdkCore as it was.
        if (domainInfo == null || !domainInfo.isValid()) {
            DomainConfig domainConfig = SdkHelper.getCachedDomainConfig();
            if (domainConfig != null) {
                SdkCore.getInstance().setDomainConfig(domainConfig);
            }
        }
        if (SdkCore.getInstance().getAppConfig() == null) {
            AppConfig appConfig = SdkHelper.getCachedAppConfig();
            if (appConfig != null) {
                SdkCore.getInstance().setAppConfig(appConfig);
            }
        }
    }

    private void cleanLinkList() {
        // Empties the list in place and releases payment only when a list exists; the field stays
        // set.
        if (linkList != null) {
            linkList.clear();
            PaymentManager.getInstance().release();
        }
    }

    private void notifyExitGame() {
        if (listener != null) {
            listener.onExitGame();
        }
    }

    private void maybeShowPopup(Activity activity) {
        ActivityManager.MemoryInfo memoryInfo = CommonUtils.getMemoryInfo(activity.getApplication());
        // Skips when memory info is missing or the device is low on memory. Otherwise payment
        // attaches at most once a minute: resumes at 0 s and 30 s attach once, and one at 65 s
        // attaches again.
        if (memoryInfo != null && !memoryInfo.lowMemory) {
            if (SystemClock.elapsedRealtime() - lastMemoryCheckTime > TimeUnit.MINUTES.toMillis(1)) {
                lastMemoryCheckTime = SystemClock.elapsedRealtime();
                PaymentManager.getInstance().attachActivity(activity);
            }
        }
    }

    final void queryFloatMenu(final GameSubmitData submitData) {
        // Stores the config in SdkCore before posting. On the main thread an enabled config
        // refreshes an attached menu or attaches it to activityRef's activity, while a disabled
        // one leaves any shown menu as it is; failures only log.
        AccountApi.queryFloatConfig(currentUser, submitData, new ResultCallback() {

            @Override
            public void onSuccess(final Object successData) {
                final FloatConfig floatConfig = (FloatConfig) successData;
                Logger.info("SFSDK", "Float config query successfully. The state is " + (floatConfig != null && floatConfig.isFloatMenuEnabled()));
                SdkCore.getInstance().setFloatConfig(floatConfig);
                ThreadUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (floatConfig != null && floatConfig.isFloatMenuEnabled()) {
                            if (floatMenu.isAttached()) {
                                floatMenu.refresh(floatConfig);
                                Logger.info("SFSDK", "Float menu has been refreshed.");
                            } else {
                                //显示悬浮菜单
                                floatMenu.attach(activityRef.get());
                                floatMenu.show();
                            }
                        }
                        if (questionnaireListener != null) {
                            // The questionnaire listener hears the new state after each successful
                            // query.
                            questionnaireListener.onResult(floatConfig != null && floatConfig.isQuestionnaireEnabled());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String errorDesc) {
                Logger.warn("SFSDK", "Float config query failed. code:" + code + "; message:" + errorDesc);
            }
        });
    }

    /**
     * Clears the link list, then queries the store's details for the fetched products; a failed product
     * fetch is ignored.
     */
    private void refreshLinkDetails() {
        cleanLinkList();
        OrderApi.getProducts(new ResultCallback() {

            @Override
            public void onSuccess(Object successData) {
                List products = (List) successData;
                PaymentManager.getInstance().queryProductDetails(products);
            }

            @Override
            public void onFailed(int code, String errorDesc) {
            }
        });
    }

    private void retryInit() {
        // Acts only after init has finished while the log or config is still missing. With no live
        // top activity it tries again every 500 ms until one appears or the condition clears.
        if (initialized && (!initLogSent || !configLoaded)) {
            Activity activity = getTopActivity();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryInit();
                    }
                }, 500L);
            } else {
                if (!initLogSent) {
                    initSdk(activity);
                }
                if (!configLoaded) {
                    requestConfig(activity);
                }
            }
        }
    }

    private void showInitNotice(final Activity activity) {
        // Marks the notice as shown even when the SDK config turns the dialog off; confirming
        // opens the system settings.
        SdkHelper.markNoticeShown();
        if (SdkCore.getInstance().getSdkConfig().isNetworkTipsEnabled()) {
            String errorDesc = activity.getString(StringRes.NETWORK_UNAVAILABLE);
            ConfirmDialog dialog = new ConfirmDialog(activity, errorDesc);
            dialog.setListener(new ConfirmDialog.DialogListener() {

                @Override
                public void onConfirm() {
                    CommonUtils.openSettings(context);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.display(false, true);
        }
    }

    public void uploadPendingData() {
        // Needs domain info in SdkCore. Pending login records go up in batches of 100: 250 records
        // give ceil(2.5) = 3 batches covering 0-99, 100-199 and 200-249, after one beginUpload
        // call.
        if (SdkCore.getInstance().getDomainInfo() != null) {
            List loginList = AccountStorage.getPendingLoginRecords();
            if (loginList != null && !loginList.isEmpty()) {
                AccountStorage.beginUpload();
                int total = loginList.size();
                final int batchSize = 100;
                int batchCount = (int) Math.ceil(total / (batchSize * 1.0));
                for (int i = 0; i < batchCount; i++) {
                    LoginManager.uploadLoginRecords(loginList.subList(i * batchSize, Math.min(total, (i + 1) * batchSize)));
                }
            }
        }
    }

    private ShareHelper getShareHelper() {
        // Created on demand; destroy drops it, so the next share builds a new one.
        if (shareHelper == null) {
            shareHelper = new ShareHelper();
        }
        return shareHelper;
    }

    public Activity getTopActivity() {
        // Whatever the lifecycle callbacks hold as current, which may be null before any activity
        // resumes; retryInit checks for that.
        return lifecycleCallback.currentActivity();
    }
}
