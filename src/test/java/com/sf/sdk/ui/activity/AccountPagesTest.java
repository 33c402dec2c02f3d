/*
 * Exercises account pages reached through GameSdk by clicking their views in Robolectric: linking
 * email, own account and Google, the user center, account deletion and cancellation, and the
 * service, community and web links. GameCase supplies the game activity, the server, await,
 * awaitEvent and openNext, and tests log in first wherever a page needs a user. Helpers type into
 * fields, click after a second of looper time, confirm dialogs by their exact message, and compare
 * the rows of an open link list with those of a freshly opened one.
 */
package com.sf.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.R;
import app.account.AccountSettingsFragment;
import app.api.AccountApi;
import app.api.ServerCase;
import model.LinkedAccount;
import model.UserInfo;
import sdk.core.GameCase;
import sdk.core.GameSdk;

/** Link accounts, user center and delete account, through GameSdk and clicks on the screens. */
public class AccountPagesTest extends GameCase {
    private final GameSdk sdk = GameSdk.getInstance();

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // A second of looper time before the tap keeps taps apart for the view's click guard; the
        // idle after it runs the click's work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK on the dialog shown last, once it shows this text. */
    private static void confirm(String text) throws InterruptedException {
        // Waiting for the exact message keeps an earlier dialog, still showing or with other text,
        // from being confirmed by mistake.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(message(ShadowDialog.getLatestDialog()).toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
    }

    /** The text of a confirm dialog, "" for another dialog. */
    private static CharSequence message(Dialog d) {
        TextView view = d.findViewById(R.id.confirm_message);
        // A dialog without confirm_message yields an empty string, so confirm's equality simply
        // fails for it instead of throwing.
        return view == null ? "" : view.getText();
    }

    private void login() throws InterruptedException {
        sdk.login(game);
        awaitEvent("ON_LOGIN_SUCCESS");
    }

    /** The email form (send code, submit) of a delete or link page. */
    private void emailForm(Activity page, String email) throws InterruptedException {
        // P takes the email and R the password; after T is clicked the code is read from the
        // server once it exists, goes into N, and L is clicked.
        type(page, R.id.P, email);
        type(page, R.id.R, "secret99");
        click(page, R.id.T);
        await(() -> server.getEmailCode(email) != null);
        type(page, R.id.N, server.getEmailCode(email));
        click(page, R.id.L);
    }

    @Test
    public void linkEmailAndOwnAccountFromTheListThenLinkDetails() throws Exception {
        login();
        sdk.linkAccount(game);
        LinkActivity links = openNext(game, LinkActivity.class);
        LinearLayout rows = links.findViewById(R.id.sf_items);
        assertEquals(4, rows.getChildCount()); // email, Google, own account, Play Games
        // Row 0 is email; the email form opens on this same activity, since emailForm finds its
        // fields in links.
        rows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        emailForm(links, "kim@mail.example");
        awaitEvent("ON_LINK_ACCOUNT_SUCCESS");
        showsAsReopened(links, "Email: kim@mail.example");
        // ServerCase.ok runs linkDetails and returns its result; the new link must be listed as
        // type 2 under the email.
        List<LinkedAccount> linked = ServerCase.ok(sdk::linkDetails);
        assertTrue(linked.stream().anyMatch(a -> a.getType() == 2 && "kim@mail.example".equals(a.getName())));

        // own account: an unknown name (1030) asks, then registers it bound to this user
        org.robolectric.android.controller.ActivityController<LinkActivity> screen = Robolectric.buildActivity(LinkActivity.class,
                new Intent().putExtra("sf.extra.action", "sf.action.link")).setup();
        // A fresh LinkActivity with the link action, so the own-account row is clicked on a newly
        // built list.
        LinkActivity list = screen.get();
        ((LinearLayout) list.findViewById(R.id.sf_items)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SofishAccountActivity bind = openNext(list, SofishAccountActivity.class);
        type(bind, R.id.accountInput, "owner01");
        type(bind, R.id.passwordInput, "secret99");
        click(bind, R.id.submitButton);
        // The unknown name shows a confirm dialog with linkConfirmMessage; pressing OK goes on
        // with the registration.
        confirm(bind.getString(R.string.linkConfirmMessage));
        awaitEvent("ON_LINK_ACCOUNT_SUCCESS");
        // After linking, the current user's name is the own account name.
        assertEquals("owner01", sdk.getCurrentUser().getUserName());
        screen.pause().resume(); // the own-account page closes
        showsAsReopened(list, "Account: owner01");

        // another user binding that account hears 1029
        sdk.loginWithUser(ServerCase.guest("device-b"));
        awaitEvent("ON_LOGIN_SUCCESS");
        SofishAccountActivity other = Robolectric.buildActivity(SofishAccountActivity.class,
                new Intent().putExtra("sf.extra.action", "sf.action.link")).setup().get();
        type(other, R.id.accountInput, "owner01");
        type(other, R.id.passwordInput, "secret99");
        click(other, R.id.submitButton);
        awaitEvent("ON_LINK_ACCOUNT_FAIL");
        assertTrue(ShadowToast.showedToast(other.getString(R.string.linkBoundError)));
    }

    @Test
    public void userCenterAsksForLoginThenShowsTheAccount() throws Exception {
        sdk.userCenter(game);
        ContactActivity page = openNext(game, ContactActivity.class);
        // Without a login the fragment shows loginPrompt as the name, and the delete row only
        // toasts loginRequired.
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag(AccountSettingsFragment.class.getCanonicalName()));
        assertEquals(page.getString(R.string.loginPrompt), ((TextView) page.findViewById(R.id.nameView)).getText().toString());
        click(page, R.id.deleteRow);
        assertEquals(page.getString(R.string.loginRequired), ShadowToast.getTextOfLatestToast());

        login();
        sdk.userCenter(game);
        page = openNext(game, ContactActivity.class);
        // Once logged in, the shown name contains an asterisk.
        assertTrue(((TextView) page.findViewById(R.id.nameView)).getText().toString().contains("*"));
        // rowOne starts SofishAccountActivity with the link action.
        click(page, R.id.rowOne);
        Intent bind = shadowOf(page).getNextStartedActivity();
        assertEquals(SofishAccountActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("sf.action.link", bind.getStringExtra("sf.extra.action"));
    }

    @Test
    public void deleteAccountConfirmsThenEndsTheSessionAndShowsServerRefusals() throws Exception {
        login();
        sdk.deleteAccount(game);
        // Two dialogs in turn, the question and then the done notice; after that the event fires
        // and no current user remains.
        confirm(game.getString(R.string.delete_account_message));
        confirm(game.getString(R.string.delete_account_done));
        awaitEvent("ON_DELETE_ACCOUNT");
        assertNull(sdk.getCurrentUser());

        // a stale token: the server answers 1018 and its dialog shows
        UserInfo user = ServerCase.guest("device-c");
        sdk.loginWithUser(user);
        ServerCase.guest("device-c");   // a new login replaces the token the SDK holds
        sdk.deleteAccount(game);
        confirm(game.getString(R.string.delete_account_message));
        // The refusal appears as a dialog whose text is the error_1018 string.
        confirm(game.getString(R.string.error_1018));
    }

    @Test
    public void cancellationWithEmailCodeShowsThePeriodThenDeletes() throws Exception {
        login();
        CancellationActivity page = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        type(page, R.id.P, "lee@mail.example");
        // With the check box M still clear, clicking T toasts B.
        click(page, R.id.T);
        assertEquals(page.getString(R.string.B), ShadowToast.getTextOfLatestToast()); // the box first
        ((CheckBox) page.findViewById(R.id.M)).setChecked(true);
        emailForm(page, "lee@mail.example");
        // The last dialog's message is Spanned, unlike plain confirm texts, which is how the wait
        // tells it apart.
        await(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()) instanceof Spanned);
        Spanned text = (Spanned) message(ShadowDialog.getLatestDialog());
        // Exactly two coloured spans, each a date and time in the form yyyy-MM-dd HH:mm.
        ForegroundColorSpan[] times = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, times.length);
        for (ForegroundColorSpan time : times) {
            String coloured = text.subSequence(text.getSpanStart(time), text.getSpanEnd(time)).toString();
            assertTrue(coloured, coloured.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }
        // OK deletes the account: the event fires, the page finishes and no user remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        awaitEvent("ON_DELETE_ACCOUNT");
        assertTrue(page.isFinishing());
        assertNull(sdk.getCurrentUser());
    }
    @Test
    public void serviceCommunityAndWebPagesOpenTheirLinks() throws Exception {
        sdk.service(game);
        ContactActivity service = openNext(game, ContactActivity.class);
        click(service, R.id.sf_primary);
        // The service page's primary button opens its link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(service).getNextStartedActivity().getAction());

        sdk.community(game);
        openNext(game, ContactActivity.class);
        String[] heard = new String[2];
        // Success goes to slot 0, the failure code followed by its message to slot 1.
        app.sdk.VoidCallback cb = new app.sdk.VoidCallback() {
            public void onSuccess() {
                heard[0] = "ok";
            }

            public void onFailed(int code, String msg) {
                heard[1] = code + msg;
            }
        };
        sdk.community("discord", cb);
        // No wait is needed: the callback runs within the call, and the link is started from the
        // application context.
        assertEquals("ok", heard[0]);
        assertEquals("https://discord.example/game",
                shadowOf(game.getApplication()).getNextStartedActivity().getDataString());
        sdk.community("line", cb); // no such link in the config
        // The failure is -1 followed by the community_unavailable text.
        assertEquals("-1" + game.getString(R.string.community_unavailable), heard[1]);

        sdk.openWebUrl(game, "News", "https://news.example/1");
        // openWebUrl starts the URL as data from the game activity.
        assertEquals("https://news.example/1", shadowOf(game).getNextStartedActivity().getDataString());
        Boolean[] questionnaire = new Boolean[1];
        sdk.setQuestionnaireListener(on -> questionnaire[0] = (Boolean) on);
        // The listener is called at once when it is set.
        assertEquals(Boolean.FALSE, questionnaire[0]); // no float config before a role
    }
    @Test
    public void linkGoogleFromTheListThenUnlinkOnItsPage() throws Exception {
        login();
        LinkActivity list = Robolectric.buildActivity(LinkActivity.class,
                new Intent().putExtra("sf.extra.action", "sf.action.link")).setup().get();
        LinearLayout rows = list.findViewById(R.id.sf_items);
        // Sets the account sign-in returns; the finally block clears it so later tests do not get
        // it.
        com.google.android.gms.auth.api.signin.GoogleSignIn.setTestAccount(
                new com.google.android.gms.auth.api.signin.GoogleSignInAccount("g9", "Ann", "g9@gmail.example", "id-token-g9", null));
        try {
            // Row 1 is Google; signIn answers the started sign-in activity with RESULT_OK.
            rows.getChildAt(1).performClick();
            signIn(list);
            awaitEvent("ON_LINK_ACCOUNT_SUCCESS");
            showsAsReopened(list, "Google: g9");
            ((LinearLayout) list.findViewById(R.id.sf_items)).getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            list.getSupportFragmentManager().findFragmentByTag(app.account.LinkedAccountFragment.class.getCanonicalName())
                    .requireView().findViewById(R.id.sf_primary).performClick();
            signIn(list);
            await(() -> !sdk.getLinkedAccounts().containsKey(3));
            assertTrue(server.requests.contains("POST /user/unlink"));
        } finally {
            com.google.android.gms.auth.api.signin.GoogleSignIn.setTestAccount(null);
        }
    }

    /** The open link list shows this row, and all a list opened now shows. */
    private static void showsAsReopened(LinkActivity open, String row) throws InterruptedException {
        LinkActivity reopened = Robolectric.buildActivity(LinkActivity.class,
                new Intent().putExtra("sf.extra.action", "sf.action.link")).setup().get();
        // Polls until the open list has the row and matches a newly built list exactly, so the
        // open page shows the same state as a new one.
        await(() -> rows(open).contains(row + "\n") && rows(open).equals(rows(reopened)));
    }

    private static String rows(Activity list) {
        LinearLayout items = list.findViewById(R.id.sf_items);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            // The newline after each row lets contains match up to a row's end.
            text.append(((TextView) items.getChildAt(i)).getText()).append('\n');
        }
        return text.toString();
    }

    private static void signIn(Activity activity) throws InterruptedException {
        // Waits until the sign-in activity has been started for result, then feeds back RESULT_OK
        // with an empty intent.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }
}
