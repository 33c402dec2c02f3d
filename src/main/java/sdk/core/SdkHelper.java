/*
 * Static store and utility class. Domain and app configs are cached as JSON strings in PrefsStore
 * and rebuilt from JSONObject on read, and any read failure means "no cache". The notice flag
 * links init and config loading: markNoticeShown sets it, handleConfigReady clears it, and
 * handleInitSuccess reads it. Server fallbacks come from the game-server IP list that SdkCore
 * holds.
 */
package sdk.core;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import app.config2.AppConfig;
import app.logger.Logger;
import app.res.StringRes;
import app.util.PrefsStore;
import core.SdkCore;
import dialog.ConfirmDialog;
import model.DomainConfig;
import model.GameSubmitData;

/**
 * SDK state kept across starts in PrefsStore (domain config, app config, the last role data, the
 * offline-notice flag), the game-server fallbacks and small init hooks.
 */
public final class SdkHelper {

    /**
     * Preference keys; renaming one strands the value already saved under the old key on existing
     * installs.
     */
    private static final String KEY_DOMAIN_CONFIG = "sf.domain.config";
    private static final String KEY_APP_CONFIG = "sf.app.config";
    private static final String KEY_SUBMIT_DATA = "sf.submit.data";
    private static final String KEY_NOTICE_SHOWN = "sf.notice.shown";

    private SdkHelper() {
    }

    /**
     * Null when nothing is cached or the cache cannot be read.
     */
    public static DomainConfig getCachedDomainConfig() {
        try {
            String json = PrefsStore.getString(KEY_DOMAIN_CONFIG, null);
            // An empty or missing value means no cache. Malformed JSON or a failing DomainConfig
            // constructor lands in the catch and also returns null.
            return TextUtils.isEmpty(json) ? null : new DomainConfig(new JSONObject(json));
        } catch (Exception e) {
            Logger.warn("SFSDK", "Cached domain config is unreadable: " + e);
            return null;
        }
    }

    public static void saveDomainConfig(DomainConfig config) {
        try {
            // A null config or a failing toJson is logged and dropped, so callers never see an
            // exception.
            PrefsStore.putString(KEY_DOMAIN_CONFIG, config.toJson().toString());
        } catch (Exception e) {
            Logger.warn("SFSDK", "Domain config cannot be cached: " + e);
        }
    }

    /**
     * Null when nothing is cached or the cache cannot be read.
     */
    public static AppConfig getCachedAppConfig() {
        try {
            String json = PrefsStore.getString(KEY_APP_CONFIG, null);
            return TextUtils.isEmpty(json) ? null : new AppConfig(new JSONObject(json));
        } catch (Exception e) {
            Logger.warn("SFSDK", "Cached app config is unreadable: " + e);
            return null;
        }
    }

    public static void saveAppConfig(AppConfig config) {
        PrefsStore.putString(KEY_APP_CONFIG, config.toJson().toString());
    }

    /**
     * Keeps the last role data the game submitted.
     */
    public static void cacheSubmitData(GameSubmitData data) {
        try {
            // These field names are the keys of the cached JSON, e.g. "serverID" and "roleID"; any
            // reader of KEY_SUBMIT_DATA must use the same spelling.
            JSONObject json = new JSONObject()
                    .put("type", data.getSubmitType())
                    .put("uid", data.getUid())
                    .put("serverID", data.getServerId())
                    .put("serverName", data.getServerName())
                    .put("roleID", data.getRoleId())
                    .put("roleName", data.getRoleName())
                    .put("roleLevel", data.getRoleLevel())
                    .put("vip", data.getVip());
            PrefsStore.putString(KEY_SUBMIT_DATA, json.toString());
        } catch (Exception e) {
            Logger.warn("SFSDK", "Submit data cannot be cached: " + e);
        }
    }

    /**
     * Set when init started offline and showed the network notice.
     */
    public static void markNoticeShown() {
        // handleInitSuccess tests only for non-null, so any value would count as set.
        PrefsStore.putString(KEY_NOTICE_SHOWN, "1");
    }

    /**
     * A fresh config came from the server, so the network works again: the notice flag is cleared.
     */
    public static void handleConfigReady(Activity activity) {
        PrefsStore.putString(KEY_NOTICE_SHOWN, null);
        Logger.info("SFSDK", "Sdk config is ready.");
    }

    /**
     * Logs whether this init finished offline (the notice was shown and no fresh config came yet).
     */
    public static void handleInitSuccess(Activity activity) {
        if (PrefsStore.getString(KEY_NOTICE_SHOWN, null) != null) {
            Logger.info("SFSDK", "Sdk init finished offline with the cached config.");
        }
    }

    /**
     * The game-server IPs of the domain map (comma-separated there). Never null.
     */
    private static List<String> getFallbackIps() {
        // LinkedHashSet drops repeats and keeps the order first seen, so getDomainForOtherError
        // takes the first IP listed.
        Set<String> ips = new LinkedHashSet<>();
        addIps(ips, SdkCore.getInstance().getGameServerIp());
        return new ArrayList<>(ips);
    }

    private static void addIps(Set<String> ips, String csv) {
        if (!TextUtils.isEmpty(csv)) {
            // Example: the CSV " a, ,a,b" yields [a, b], because each entry is trimmed, blanks are
            // skipped and the repeated a is dropped.
            for (String ip : Arrays.asList(csv.split(","))) {
                if (!TextUtils.isEmpty(ip.trim())) {
                    ips.add(ip.trim());
                }
            }
        }
    }

    /**
     * Both error kinds get the same list, rebuilt from SdkCore on each call, so a changed server
     * IP list takes effect at once.
     */
    public static List<String> getIpsForSslError() {
        return getFallbackIps();
    }

    public static List<String> getIpsForUnknownHost() {
        return getFallbackIps();
    }

    /**
     * The first fallback IP, or the failing domain itself when none is known.
     */
    public static String getDomainForOtherError(String domain) {
        List<String> ips = getFallbackIps();
        // Example: a CSV of "a,b" gives a, while a null or empty CSV returns domain unchanged.
        return ips.isEmpty() ? domain : ips.get(0);
    }

    /**
     * The SDK knows no other static-resource domain, so the given one is returned.
     */
    public static String getStaticDomainForError(String domain) {
        return domain;
    }

    /**
     * Warns a guest that switching leaves the guest account behind; the switch runs on confirm.
     */
    public static void verifyBeforeSwitch(Activity activity, final Runnable onConfirm) {
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(StringRes.SWITCH_ACCOUNT_WARNING));
        dialog.setListener(new ConfirmDialog.DialogListener() {
            @Override
            public void onConfirm() {
                onConfirm.run();
            }

            // Cancel does nothing, so the current account stays signed in and onConfirm never
            // runs.
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * The last 6 characters of a token (a shorter token as it is), so reports carry only a suffix.
     */
    public static String getTokenSuffix(String token) {
        // Example: "abcdefgh" gives "cdefgh", while null, "abc" or a six-character token come back
        // unchanged.
        if (token == null || token.length() <= 6) {
            return token;
        }
        return token.substring(token.length() - 6);
    }
}
