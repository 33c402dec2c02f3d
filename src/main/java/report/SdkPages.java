/*
 * Static entry points that show the SDK's screens and react when they close. Most methods go
 * through open, which starts a page activity with an optional action string under one extra key; a
 * null action starts the page in its default view. Email pages instead go through
 * startActivityCompat with request code 8003 so a result can come back. The close hooks either
 * report to GameSdk or only log.
 */
package report;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import analytics.EventTracker;
import app.R;
import app.logger.Logger;
import com.sf.sdk.ui.activity.ContactActivity;
import com.sf.sdk.ui.activity.EmailAccountActivity;
import com.sf.sdk.ui.activity.LinkActivity;
import com.sf.sdk.ui.activity.LoginActivity;
import com.sf.sdk.ui.activity.SofishAccountActivity;
import dialog.ConfirmDialog;
import login.ui.CommonUtils;
import login.ui.FormFragmentHelper;
import sdk.core.GameSdk;

/**
 * Opens the SDK's pages (the com.sf.sdk.ui.activity screens with the extras they read) and
 * hears when a page closes.
 */
public class SdkPages {
    /**
     * The single extra key every page reads; its value is always an "sf.action.*" string.
     */
    private static final String EXTRA_ACTION = "sf.extra.action";

    public static void openLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * The saved-account list lives on the login screen.
     */
    public static void openSwitchAccount(Activity activity) {
        openLogin(activity);
    }

    public static void openLinkAccount(Activity activity) {
        // Same action as openBindAccount, but on LinkActivity rather than the own-account screen.
        open(activity, LinkActivity.class, "sf.action.link");
    }

    /**
     * Links an own (name and password) account to the current user.
     */
    public static void openBindAccount(Activity activity) {
        open(activity, SofishAccountActivity.class, "sf.action.link");
    }

    /**
     * The link screen without an action starts on the account-type chooser.
     */
    public static void openLinkPhone(Activity activity) {
        open(activity, LinkActivity.class, null);
    }

    /**
     * The account settings page.
     */
    public static void openUserCenter(Activity activity) {
        open(activity, ContactActivity.class, "sf.action.settings");
    }

    /**
     * Email registration, for request 8003: a RESULT_OK from it also closes the login screen.
     */
    public static void openRegister(Activity activity) {
        openEmailPage(activity, "sf.action.register");
    }

    /**
     * Email password reset, for request 8003.
     */
    public static void openResetPassword(Activity activity) {
        openEmailPage(activity, "sf.action.reset");
    }

    private static void openEmailPage(Activity activity, String action) {
        Intent intent = new Intent(activity, EmailAccountActivity.class).putExtra(EXTRA_ACTION, action);
        // Unlike open, this starts the page for a result under 8003; the caller must handle that
        // request code to see the outcome.
        FormFragmentHelper.startActivityCompat(activity, intent, 8003);
    }

    /**
     * The register form's "back to login" link was used (the form closes itself).
     */
    public static void trackRegisterClick(Activity activity) {
        EventTracker.getInstance().track("sdk_register_back_click", new HashMap(), null);
    }

    /**
     * The reset-password form's "back to login" link was used (the form closes itself).
     */
    public static void trackResetPasswordClick(Activity activity) {
        EventTracker.getInstance().track("sdk_reset_password_back_click", new HashMap(), null);
    }

    public static void openCustomerService(Activity activity) {
        // ContactActivity serves settings, service, community, the about page and named pages, and
        // only the action extra tells them apart.
        open(activity, ContactActivity.class, "sf.action.service");
    }

    public static void openCommunity(Activity activity) {
        open(activity, ContactActivity.class, "sf.action.community");
    }

    /**
     * The terms and privacy page.
     */
    public static void openAbout(Activity activity) {
        open(activity, ContactActivity.class, null);
    }

    /**
     * Opens url in the browser.
     */
    public static void openWebPage(Activity activity, String title, String url) {
        CommonUtils.openUrl(activity, url);
    }

    /**
     * A named page of the contact screen, e.g. "question" (the questionnaire).
     */
    public static void openPage(Activity activity, String page) {
        // The page name is appended as is, e.g. "question" becomes "sf.action.question".
        open(activity, ContactActivity.class, "sf.action." + page);
    }

    /**
     * Tells the user the account is deleted; closing the notice ends the session.
     */
    public static void showDeleteAccountSuccess(Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.delete_account_done));
        // The listener fires on any dismissal, so handleAccountDeleted runs however the notice is
        // closed.
        dialog.setOnDismissListener(d -> GameSdk.getInstance().handleAccountDeleted());
        dialog.display(false, true);
    }

    /**
     * The user left the login screen without logging in: a silent login failure (1002).
     */
    public static void onLoginClosed(Activity activity) {
        GameSdk.getInstance().handleLoginFailure(1002, null);
    }

    public static void onLinkClosed(Activity activity) {
        Logger.info("SFSDK", "Link page closed.");
    }

    public static void onPasswordReset(Activity activity) {
        Logger.info("SFSDK", "Password reset.");
    }

    /**
     * A null action leaves the extra off entirely; openLinkPhone and openAbout rely on this to get
     * the page's default view.
     */
    private static void open(Activity activity, Class<? extends Activity> page, String action) {
        Intent intent = new Intent(activity, page);
        if (action != null) {
            intent.putExtra(EXTRA_ACTION, action);
        }
        // Started from the given activity without task flags, so the page joins that activity's
        // task.
        activity.startActivity(intent);
    }
}
