/*
 * Stateless static helpers for the SDK's screens: version strings, starting the browser or network
 * settings, shaping names and accounts for display, input checks, clipboard and memory queries,
 * and building the verification URL from the domain in use. The helpers that start activities or
 * read system services catch their failures and return a fallback (false, null or the input)
 * instead of throwing.
 */
package login.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import com.sf.sdk.app.SfSdkManager;

import core.SdkCore;
import model.UserInfo;

/**
 * Small helpers shared by the SDK's screens and core.
 */
public class CommonUtils {
    private static final String SDK_VERSION = "1.0";
    private static final int NAME_MAX_LENGTH = 16;

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The host app's versionName, or "" before setup or when it cannot be read.
     */
    public static String getAppVersion() {
        Context context = SfSdkManager.getApplication();
        if (context == null) {
            return "";
        }
        try {
            // Flags 0 asks for no extra package data. A package without a versionName gives "",
            // like the failure paths, so callers never see null.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the url in a browser (or the app that handles it). False when nothing can open it.
     */
    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an Activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With the Facebook app installed the page opens in it; otherwise the url is kept.
     */
    public static String formatFacebookUrl(Context context, String url) {
        try {
            // Only a probe. A missing package throws NameNotFoundException and a null context
            // throws as well, and both end in the plain url.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return "fb://facewebmodal/f?href=" + url;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * A display name fit for one line: null gives "", a long one is cut with "...".
     */
    public static String formatName(String name) {
        if (name == null) {
            return "";
        }
        // Example: "abcdefghijklmnopqrst" (20 characters, over the limit of 16) gives
        // "abcdefghijklmno..." (15 characters plus the dots).
        return name.length() > NAME_MAX_LENGTH ? name.substring(0, NAME_MAX_LENGTH - 1) + "..." : name;
    }

    /**
     * Hides the middle of an account: "player123456" gives "pla******456", "abcdef" gives "a*****".
     */
    public static String maskAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        int length = account.length();
        // Accounts over 6 characters keep 3 characters at each end, shorter ones keep only the
        // first. So "abcdefg" gives "abc*efg", and a 1-character account comes back unmasked
        // because the loop runs zero times.
        int keep = length > 6 ? 3 : 1;
        int tail = length > 6 ? 3 : 0;
        StringBuilder builder = new StringBuilder(account.substring(0, keep));
        for (int i = keep; i < length - tail; i++) {
            builder.append('*');
        }
        // With tail 0, substring(length) is empty, so short accounts end in stars.
        return builder.append(account.substring(length - tail)).toString();
    }

    /**
     * True when the page was opened to link accounts ("sf.action.link"), so a separate bind entry
     * is not needed.
     */
    public static boolean isBindingRequired(Activity activity) {
        // The action travels as the "sf.extra.action" string extra of the launching Intent. A
        // missing extra compares unequal and gives false.
        return activity != null && TextUtils.equals(activity.getIntent().getStringExtra("sf.extra.action"), "sf.action.link");
    }

    /**
     * True when the account is an email address or phone number, i.e. its owner can be contacted.
     */
    public static boolean isAccountReachable(Context context, String account) {
        // The whole string must match one of the platform patterns (matches, not find). The
        // context argument does not affect the result.
        return !TextUtils.isEmpty(account)
                && (Patterns.EMAIL_ADDRESS.matcher(account).matches() || Patterns.PHONE.matcher(account).matches());
    }

    public static boolean copyToClipboard(Context context, String text) {
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // A null context or a missing service lands in the catch and gives false.
            manager.setPrimaryClip(ClipData.newPlainText("account", text));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Submit types 1 to 4: sign, login, level up, exit game.
     */
    public static boolean isValidSubmitType(Integer type) {
        // Null, an unset type, is rejected before unboxing, which would otherwise throw.
        return type != null && type >= 1 && type <= 4;
    }

    /**
     * The page where a user whose login needs verification (code 1023) verifies the account.
     */
    public static String buildVerifyUrl(String sessionToken, UserInfo user) {
        // The path is appended as already encoded, while appendQueryParameter percent-encodes
        // token and uid. The base is the API URL of the domain currently in use.
        return Uri.parse(SdkCore.getInstance().getDomainInfo().getApiUrl()).buildUpon()
                .appendEncodedPath("server/sdkclient/verify")
                .appendQueryParameter("token", sessionToken)
                .appendQueryParameter("uid", user.getUid())
                .build().toString();
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the passed object in place. Any failure gives null, so callers
            // must check.
            manager.getMemoryInfo(info);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the system network settings.
     */
    public static void openSettings(Context context) {
        // Failures are only logged; the caller gets no signal.
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
