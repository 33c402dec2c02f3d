/*
 * Base for analytics channels that turns each SDK callback into a named event with a parameter
 * map. Each on-method builds a fresh HashMap and passes it to track. track adds the shared fields
 * through addCommonParams, queues a Runnable with EventTracker under this channel's name, then
 * calls executeTasks so the queue drains at once while the channel is enabled. channelName stays
 * null until init runs; it is the queue key, and onPurchase also compares it with vendor names.
 * The instance also carries userId, which becomes user_id and is cleared on logout and account
 * deletion, and two start timestamps that become cost_ms.
 */
package analytics;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import sdk.core.NetworkMonitor;
import sdk.core.SdkHelper;

import app.sdk.VoidCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.SdkCore;

import util.DateFormatter;
import util.DeviceInfo;

import login.ui.CommonUtils;

import model.CancellationInfo;
import model.PayOrder;

import model.GameSubmitData;
import model.OrderInfo;
import model.PayRecord;
import model.UserInfo;

public abstract class BaseAnalytics implements AnalyticsListener {
    /**
     * Returned by getName, so it is the key EventTracker queues and reads this channel's tasks
     * under.
     */
    protected String channelName = null;
    protected Context context = null;
    /**
     * While false, executeTasks returns early, so tracked events pile up in EventTracker until the
     * channel is enabled and another executeTasks runs.
     */
    protected boolean enabled = true;
    /**
     * Only read by isFlagged; nothing in this class changes it from false.
     */
    protected boolean flagged = false;
    protected String userId = null;
    /**
     * SystemClock.elapsedRealtime() at onInitStart; 0 means no start is pending, so no cost_ms is
     * reported.
     */
    private long initStartTime = 0;
    /**
     * Set by onLoginBegin and by the refresh-token begin event, and reset to 0 on login success,
     * login failure and logout.
     */
    private long loginStartTime = 0;

    @Override
    public void init(Context ctx, final String key) {
        channelName = key;
        context = ctx;
    }

    @Override
    public void addCommonParams(final String eventName, final Map params, final VoidCallback onResult) {
        // Because track calls this after the event's own fields are in place, a non-empty userId
        // replaces any user_id the event set from UserInfo; a null or empty userId leaves that
        // value alone.
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        // The time comes from SdkCore's time provider, not straight from the device clock.
        params.put("event_time", DateFormatter.formatTimestamp(SdkCore.getInstance().getTimeProvider().getCurrentTime()));
        params.put("app_version", CommonUtils.getAppVersion());
        params.put("sdk_version", CommonUtils.getSdkVersion());
        params.put("device_id", DeviceInfo.getDeviceId());
        params.put("advertising_id", DeviceInfo.getAdvertisingId());
        params.put("platform_id", SdkCore.getInstance().getPlatformId());
        params.put("platform_name", SdkCore.getInstance().getPlatformName());
        params.put("network_type", NetworkMonitor.getInstance().getNetworkType());
    }

    // Runs the tasks queued for this channel, then removes the ones that were run. A disabled
    // channel keeps its tasks queued.
    @Override
    public synchronized void executeTasks() {
        try {
            // Queued tasks are not dropped here, only left for a later call.
            if (!isEnabled()) return;
            final List tasks = EventTracker.getInstance().getPendingTasks(channelName);
            if (tasks == null || tasks.isEmpty()) return;

            // The loop walks a copy, so tasks added to the live list while these run (a task may
            // track another event) are neither iterated now nor removed by the removeAll below.
            final List snapshot = new ArrayList(tasks);
            for (Object obj : snapshot) {
                final Runnable task = (Runnable)obj;
                task.run();
            }

            tasks.removeAll(snapshot);
        } catch (Exception e) {
            EventTracker.getInstance().logError("BaseAnalytics:executeTasks with exception:" + e.getMessage());
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public String getName() {
        return channelName;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void onLinkSuccess(int type, UserInfo userInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("account_type", type);
        params.put("user_id", userInfo.getUid());
        params.put("user_name", userInfo.getUserName());
        params.put("country_code", userInfo.getCountryCode());
        params.put("token_suffix", SdkHelper.getTokenSuffix(userInfo.getToken()));
        track("sdk_link_success", params);
    }

    @Override
    public void onLinkBegin(int type, UserInfo userInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("account_type", type);
        params.put("user_id", userInfo.getUid());
        params.put("user_name", userInfo.getUserName());
        params.put("token_suffix", SdkHelper.getTokenSuffix(userInfo.getToken()));
        track("sdk_link_begin", params);
    }

    @Override
    public void onLinkFailed(int type, int code, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("account_type", type);
        params.put("http_code", code);
        params.put("http_message", message);
        track("sdk_link_failed", params);
    }

    @Override
    public void onTutorialCompletion(String tutorialId, String description) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("tutorial_id", tutorialId);
        params.put("content", description);
        track("sdk_tutorial_completion", params);
    }

    @Override
    public void onGameServerError(String error, String domain, String result) {
        Map<String, Object> params = new HashMap<>();
        params.put("game_server_error", error);
        params.put("game_server_domain", domain);
        params.put("game_server_result", result);
        track("sdk_game_server_error", params);
    }

    @Override
    public void onParseError(String url, String status, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("http_url", url);
        params.put("http_result", status);
        params.put("error_message", message);
        track("sdk_parse_error", params);
    }

    @Override
    public void onEmailVerify(String email, String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("email_address", email);
        params.put("verify_type", action);
        track("sdk_email_verify", params);
    }

    @Override
    public void onInviteFriend(String requestId, List friendIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("request_id", requestId);
        params.put("friend_ids", friendIds);
        track("sdk_invite_friend", params);
    }

    @Override
    public void onInternalError(String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("error_message", message);
        track("sdk_internal_error", params);
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo, boolean isResume) {
        int accountType = userInfo.getAccountType();
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("account_type", accountType);
        params.put("user_id", userInfo.getUid());
        params.put("user_name", userInfo.getUserName());
        params.put("country_code", userInfo.getCountryCode());
        params.put("token_suffix", SdkHelper.getTokenSuffix(userInfo.getToken()));
        params.put("resume_from_background", isResume);
        // cost_ms is a string, not a number: with a begin at 10000 ms elapsed and success at 12350
        // ms it becomes "2350ms".
        if (loginStartTime > 0) {
            params.put("cost_ms", (SystemClock.elapsedRealtime() - loginStartTime) + "ms");
        }
        track("sdk_login_success", params);
        // Reset so that a later success with no new begin, such as a resume, reports no cost_ms.
        loginStartTime = 0;
    }

    @Override
    public void onLoginBegin(int type) {
        loginStartTime = SystemClock.elapsedRealtime();
        Map<String, Object> params = new HashMap<>();
        params.put("account_type", type);
        track("sdk_login_begin", params);
    }

    @Override
    public void onLoginFailed(int type, int code, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("account_type", type);
        params.put("http_code", code);
        params.put("http_message", message);
        track("sdk_login_failed", params);
        // A failure ends the timed attempt, so the next success measures only from a fresh begin.
        loginStartTime = 0;
    }

    @Override
    public void onRefreshToken(String eventName, UserInfo userInfo, int code, String message) {
        Map<String, Object> params = new HashMap<>();
        // "sdk_refresh_token" marks the start of a refresh: it restarts the login timer that
        // onLoginSuccess reads, and success reports only whether the network is connected.
        if ("sdk_refresh_token".equals(eventName)) {
            loginStartTime = SystemClock.elapsedRealtime();
            params.put("success", NetworkMonitor.getInstance().isConnected());
        } else {
            // For any other name, success is true only for "sdk_refresh_token_success"; an
            // unrecognised name is still tracked under that name, with success false.
            params.put("success", "sdk_refresh_token_success".equals(eventName));
        }
        params.put("account_type", userInfo.getAccountType());
        params.put("user_id", userInfo.getUid());
        params.put("user_name", userInfo.getUserName());
        params.put("country_code", userInfo.getCountryCode());
        params.put("token_suffix", SdkHelper.getTokenSuffix(userInfo.getToken()));
        // Only the failure event carries the server code and message.
        if ("sdk_refresh_token_failed".equals(eventName)) {
            params.put("http_code", code);
            params.put("http_message", message);
        }
        track(eventName, params);
    }

    @Override
    public void onUnlinkSuccess(int type, UserInfo userInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("account_type", type);
        params.put("user_id", userInfo.getUid());
        params.put("user_name", userInfo.getUserName());
        params.put("token_suffix", SdkHelper.getTokenSuffix(userInfo.getToken()));
        track("sdk_unlink_success", params);
    }

    @Override
    public void onUnlinkBegin(int type, UserInfo userInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("account_type", type);
        params.put("user_id", userInfo.getUid());
        params.put("user_name", userInfo.getUserName());
        params.put("token_suffix", SdkHelper.getTokenSuffix(userInfo.getToken()));
        track("sdk_unlink_begin", params);
    }

    @Override
    public void onUnlinkFailed(int type, int code, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("account_type", type);
        params.put("http_code", code);
        params.put("http_message", message);
        track("sdk_unlink_failed", params);
    }

    @Override
    public void onRegister(UserInfo userInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("account_type", userInfo.getAccountType());
        params.put("user_id", userInfo.getUid());
        params.put("user_name", userInfo.getUserName());
        params.put("country_code", userInfo.getCountryCode());
        params.put("token_suffix", SdkHelper.getTokenSuffix(userInfo.getToken()));
        track("sdk_register", params);
    }

    @Override
    public void onLogout() {
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        track("sdk_logout", params);
        // Cleared after track has already run addCommonParams, so the logout event itself still
        // carries user_id.
        userId = null;
        loginStartTime = 0;
    }

    @Override
    public void onAuthorizationFailed(int type, int code, String message, Map extra) {
        final Map<String, Object> params = new HashMap<>();
        params.put("account_type", type);
        params.put("http_code", code);
        params.put("http_message", message);
        // extra is merged last, so a key such as http_code in extra overwrites the value set
        // above.
        if (extra != null && !extra.isEmpty()) params.putAll(extra);
        track("sdk_authorization_failed", params);
    }

    @Override
    public void onInitStart() {
        // The timestamp is taken before tracking so cost_ms covers the whole init.
        initStartTime = SystemClock.elapsedRealtime();
        track("sdk_init_start", new HashMap<String, Object>());
    }

    @Override
    public void onInitSuccess() {
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        if (initStartTime > 0) {
            params.put("cost_ms", (SystemClock.elapsedRealtime() - initStartTime) + "ms");
        }
        track("sdk_init_success", params);
        // onInitFailed does not reset this, so a success after a failure still measures from the
        // first onInitStart.
        initStartTime = 0;
    }

    @Override
    public void onInitFailed(int code, String message) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", false);
        params.put("http_code", code);
        params.put("http_message", message);
        track("sdk_init_failed", params);
    }

    @Override
    public void onPreRegistration(PayOrder order) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        params.put("product_id", order.getRealProductId());
        params.put("product_name", order.getProductName());
        params.put("purchase_time", order.getPurchaseTime());
        params.put("purchase_token", order.getPurchaseToken());
        track("sdk_pre_registration", params);
    }

    @Override
    public void onDeletedAccount(CancellationInfo info) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", true);
        // Both times are formatted to the minute with the same pattern.
        params.put("create_time", DateFormatter.formatDate("yyyy-MM-dd HH:mm", info.getCreateTime()));
        params.put("cancel_time", DateFormatter.formatDate("yyyy-MM-dd HH:mm", info.getCancelTime()));
        track("sdk_deleted_account", params);
        // As with logout, the deletion event is tracked before userId is cleared, so it still
        // includes user_id.
        userId = null;
    }

    @Override
    public void onPurchase(String name, PayRecord record, int code, String message) {
        Map<String, Object> params = new HashMap<>();
        // With a null record, only the http fields (when a code is given) and the shared fields
        // are sent.
        if (null != record) {
            String price = record.getPrice();
            params.put("price", price);
            params.put("currency", record.getCurrency());
            params.put("quantity", record.getQuantity());
            params.put("product_id", record.getProductId());
            params.put("product_name", record.getProductName());
            params.put("product_desc", record.getProductDesc());
            params.put("receipt_id", record.getReceiptId());
            params.put("role_id", record.getRoleId());
            params.put("role_name", record.getRoleName());
            params.put("server_id", record.getServerId());
            params.put("server_name", record.getServerName());

            OrderInfo order = record.getOrderInfo();
            if (order != null) {
                params.put("order_id", order.getOrderId());
                params.put("server_product_id", order.getProductId());
                params.put("platform_price", order.getPlatformPrice());
                params.put("platform_currency", order.getPlatformCurrency());
                params.put("platform_order_id", order.getPlatformOrderId());
                params.put("platform_product_id", order.getPlatformProductId());
            }

            // Vendor-specific revenue keys are added only for the success event, and only when
            // channelName matches "AppsFlyer" or "HuaWei" exactly; any other channel gets just the
            // generic keys.
            if (android.text.TextUtils.equals(name,"sdk_purchase_success")) {
                if (android.text.TextUtils.equals(channelName, "AppsFlyer")) {
                    params.put("af_price", price);
                    params.put("af_revenue", price);
                    params.put("af_currency", record.getCurrency());
                    params.put("af_quantity", record.getQuantity());
                } else if (android.text.TextUtils.equals(channelName, "HuaWei")) {
                    params.put("$Price", price);
                    params.put("$Revenue", price);
                    params.put("$CurrName", record.getCurrency());
                    params.put("$Quantity", record.getQuantity());
                }
            }
        }
        // Integer.MIN_VALUE means no result code was supplied; any other value, including 0 or a
        // negative code, adds http_code and http_message.
        if (code > Integer.MIN_VALUE) {
            params.put("http_code", code);
            params.put("http_message", message);
        }
        track(name, params);
    }

    @Override
    public void onLevelEvent(String eventName, GameSubmitData gameSubmitData) {
        Map<String, Object> params = new HashMap<>();
        if (null != gameSubmitData) {
            params.put("role_id", gameSubmitData.getRoleId());
            params.put("role_name", gameSubmitData.getRoleName());
            params.put("server_id", gameSubmitData.getServerId());
            params.put("server_name", gameSubmitData.getServerName());

            // Only the level-upgrade event gets level, with score always 0; a null gameSubmitData
            // yields an event with just the shared fields.
            if (android.text.TextUtils.equals(eventName, "sdk_level_upgrade")) {
                params.put("level", gameSubmitData.getRoleLevel());
                params.put("score",0);
            }
        }
        track(eventName, params);
    }

    @Override
    public void onGameReview(float score, String reviewNote) {
        Map<String, Object> params = new HashMap<>();
        params.put("game_review_score", score);
        params.put("game_review_comment", reviewNote);
        track("sdk_game_custom_review", params);
    }

    /**
     * Queues the log call instead of making it: it runs only when executeTasks drains this
     * channel's queue. The params map is captured by reference, so changes made to it before then
     * are what get logged; onResult is not used.
     */
    protected void trackInternal(final String eventName, final String eventValue, final Map params, final VoidCallback onResult) {
        EventTracker.getInstance().addPendingTask(getName(), new Runnable() {
            @Override
            public void run() {
                EventTracker.getInstance().logEvent(eventName, eventValue, params, null);
            }
        });
    }

    /**
     * Unlike the two-argument track, this adds no shared fields and does not call executeTasks, so
     * the event waits for the next drain.
     */
    protected void track(String name, String eventValue, final Map params) {
        trackInternal(name, eventValue, params, null);
    }

    public void track(final String eventName, final Map params) {
        // Shared fields go in before queuing, since the queued Runnable logs the same map.
        addCommonParams(eventName, params, null);
        trackInternal(eventName, null, params, null);
        // Drains this event together with any backlog, such as events tracked while disabled or
        // through the three-argument track.
        executeTasks();
    }
}
