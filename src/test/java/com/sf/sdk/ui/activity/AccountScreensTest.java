/*
 * Drives the SDK's own account screens, SofishAccountActivity, EmailAccountActivity and
 * LoginActivity, by typing into and clicking their views, then checks toasts, GameCase events,
 * finishing state and server records. open builds a screen with an sf.extra.action extra that
 * selects the register, reset or link flow, and click idles a second before each tap. Tests cover
 * the register input checks, email register, reset and account lookup, the saved-account list with
 * login by token, and screens removed while their requests are running.
 */
package com.sf.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import org.robolectric.shadows.ShadowToast;

import app.R;
import app.account.LoginFragment;
import app.api.AccountApi;
import app.api.ServerCase;
import model.LoginInfo;
import model.UserInfo;
import sdk.core.GameCase;
import sdk.core.GameSdk;
import storage.AccountStorage;

/** The SDK's own account screens, driven by clicks on their views against the server stand-in. */
public class AccountScreensTest extends GameCase {

    private static <T extends Activity> T open(Class<T> type, String action) {
        Intent intent = new Intent().putExtra("sf.extra.action", action);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // apart enough that the click guard takes it
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownAccountRegisterChecksInputAndAgreementThenLogsIn() throws Exception {
        SofishAccountActivity page = open(SofishAccountActivity.class, "sf.action.register");
        // Each invalid submit toasts its reason, first the empty account, then the short password,
        // then the missing agreement; none of them posts to the register endpoint.
        click(page, R.id.submitButton);
        assertEquals(page.getString(R.string.accountEmpty), ShadowToast.getTextOfLatestToast());
        type(page, R.id.accountInput, "player01");
        type(page, R.id.passwordInput, "short");
        click(page, R.id.submitButton);
        assertEquals(page.getString(R.string.passwordInvalid), ShadowToast.getTextOfLatestToast());
        type(page, R.id.passwordInput, "secret99");
        click(page, R.id.submitButton);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(page.getString(R.string.termsOfService)));
        assertFalse(server.requests.contains("POST /user/register"));

        ((android.widget.CheckBox) page.findViewById(R.id.agreeCheckBox)).setChecked(true);
        click(page, R.id.submitButton);
        // The success event of this register reports accountType 7.
        assertTrue(awaitEvent("ON_LOGIN_SUCCESS").contains("accountType\":\"7"));
        assertEquals("player01", GameSdk.getInstance().getCurrentUser().getUserName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void emailRegisterResetAndFindAccount() throws Exception {
        String email = "mia@mail.example";
        // from the email login page, for request 8003: the result closes the login screen too
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("sf.enter.email", true)).setup().get();
        click(login, R.id.sf_register);
        EmailAccountActivity register = openNext(login, EmailAccountActivity.class);
        type(register, R.id.P, email);
        type(register, R.id.R, "secret99");
        click(register, R.id.T);
        await(() -> server.getEmailCode(email) != null);
        type(register, R.id.N, server.getEmailCode(email));
        click(register, R.id.L);
        assertTrue(awaitEvent("ON_LOGIN_SUCCESS").contains("accountType\":\"2"));
        // The register screen finishes by itself, but the login screen finishes only once handed
        // register's result, passed here by hand.
        assertTrue(register.isFinishing());
        assertFalse(login.isFinishing());
        shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), null);
        assertTrue(login.isFinishing());

        EmailAccountActivity reset = open(EmailAccountActivity.class, "sf.action.reset");
        String oldCode = server.getEmailCode(email);
        type(reset, R.id.P, email);
        type(reset, R.id.R, "newpass99");
        click(reset, R.id.T);
        // A code different from the register one shows that the reset request reached the server.
        await(() -> !server.getEmailCode(email).equals(oldCode));
        type(reset, R.id.N, server.getEmailCode(email));
        click(reset, R.id.L);
        await(reset::isFinishing);
        // Logging in directly with type 2, the email and the new password proves the reset took
        // effect.
        LoginInfo info = new LoginInfo();
        info.setType(2);
        info.setUid(email);
        info.setAuthToken("newpass99");
        assertEquals(email, ServerCase.<UserInfo>ok(cb -> AccountApi.login(info, cb)).getUserName());

        // find my account: the reset flow's first page, then the email, then copy
        SofishAccountActivity find = open(SofishAccountActivity.class, "sf.action.reset");
        // sf_primary moves to the lookup page; after the first click on i, i0 shows the email, and
        // the second click copies it to the clipboard and closes the page.
        click(find, R.id.sf_primary);
        type(find, R.id.k0, email);
        click(find, R.id.i);
        await(() -> email.equals(((TextView) find.findViewById(R.id.i0)).getText().toString()));
        click(find, R.id.i);
        ClipboardManager clip = (ClipboardManager) find.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(email, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(find.isFinishing());
    }

    @Test
    public void savedAccountsListNewestFirstAndLogInByToken() throws Exception {
        UserInfo older = ServerCase.guest("device-a");
        UserInfo newer = ServerCase.guest("device-b");
        older.setLastLoginTime(System.currentTimeMillis() - 3 * 3600_000L);
        newer.setLastLoginTime(System.currentTimeMillis() - 5 * 60_000L);
        // Saved oldest last, so the newest-first order checked below comes from the login times,
        // not from the saving order.
        AccountStorage.saveUserToCache(newer);
        AccountStorage.saveUserToCache(older);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // with platform logins offered the choice page comes first; "account" goes to the saved list
        click(login, R.id.sf_primary);
        // z0 shows the newest account, and A0 wraps i1 around o1 formatted with 5, the minutes
        // since newer's login.
        assertEquals(newer.getUserName(), ((TextView) login.findViewById(R.id.z0)).getText().toString());
        assertEquals(String.format(login.getString(R.string.i1), String.format(login.getString(R.string.o1), 5)),
                ((TextView) login.findViewById(R.id.A0)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.C0).getVisibility());
        // g logs in with the saved token; the success event carries newer's uid.
        click(login, R.id.g);
        assertTrue(awaitEvent("ON_LOGIN_SUCCESS").contains(newer.getUid()));
        assertTrue(login.isFinishing());

        ActivityController<LoginActivity> addScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity add = addScreen.get();
        click(add, R.id.sf_primary);
        click(add, R.id.y0);
        // an account saved meanwhile is in the list the selector opens after a resume
        AccountStorage.saveUserToCache(ServerCase.guest("device-c"));
        addScreen.pause().resume();
        click(add, R.id.y0);
        // popupWindow is read by reflection; its adapter must list every saved account, including
        // the one saved before the resume.
        java.lang.reflect.Field popup = add.getAccountSwitchFragment().getClass().getDeclaredField("popupWindow");
        popup.setAccessible(true);
        assertEquals(AccountStorage.getSavedAccounts().size(),
                ((android.widget.ListPopupWindow) popup.get(add.getAccountSwitchFragment())).getListView().getAdapter().getCount());
        // D0 switches to LoginFragment.
        click(add, R.id.D0);
        assertNotNull(add.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getCanonicalName()));
        // a page opened from the choice page for request 8003 closes the login screen with its result
        shadowOf(add).callOnActivityResult(8003, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());
    }

    /** Taps the button and leaves the page before its request is answered; then lets the answer run. */
    private static void tapAndLeave(FragmentActivity screen, int button) throws InterruptedException {
        // A second of looper time first, so the click guard accepts the tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        screen.findViewById(button).performClick();
        // commitNow removes every fragment at once, so the page is gone before the request is
        // answered.
        FragmentTransaction leave = screen.getSupportFragmentManager().beginTransaction();
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            leave.remove(page);
        }
        leave.commitNow();
        // The sleep gives the request time to be answered off the main thread; the idle then runs
        // the answer's callback against the removed page.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screensLeftWhileTheirRequestRunsTakeTheAnswerQuietly() throws Exception {
        String email = "kai@mail.example";
        EmailAccountActivity reset = open(EmailAccountActivity.class, "sf.action.reset");
        type(reset, R.id.P, email);
        type(reset, R.id.R, "newpass99");
        tapAndLeave(reset, R.id.T);
        // Registering with the code the left reset page asked for shows its request still reached
        // the server.
        ServerCase.<UserInfo>ok(cb -> AccountApi.register(email, "secret99", server.getEmailCode(email), cb));

        SofishAccountActivity find = open(SofishAccountActivity.class, "sf.action.reset");
        click(find, R.id.sf_primary);
        type(find, R.id.k0, email);
        // The test passes when neither late answer throws on reaching its removed page.
        tapAndLeave(find, R.id.i);
    }
}
