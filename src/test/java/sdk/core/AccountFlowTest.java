/*
 * Runs account flows through GameSdk on a game that GameCase has already started. One test covers
 * a first login, a login that refreshes the stored user, logout, and the login screen after it.
 * Others cover login records queued in storage and uploaded in batches, switching accounts,
 * refreshing the user and the guest's profile call, and login errors with their dialogs and fail
 * events. awaitEvent clears the received scripts, so each wait sees only events that came after
 * the previous one.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.sf.sdk.ui.activity.LoginActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.R;
import app.api.ServerCase;
import model.UserInfo;
import storage.AccountStorage;

/** login / logout / switchAccount / refreshUser / queryProfile through GameSdk, as the game calls them. */
public class AccountFlowTest extends GameCase {
    private final GameSdk sdk = GameSdk.getInstance();

    @Test
    public void loginGuestThenStoredTokenThenScreenAfterLogout() throws Exception {
        sdk.login(game);
        String event = awaitEvent("ON_LOGIN_SUCCESS");
        // The first login, with no user stored, is reported with accountType 1, checked in the
        // text of the event.
        assertTrue(event, event.contains("accountType\":\"1"));
        String uid = sdk.getCurrentUser().getUid();
        String token = sdk.getCurrentUser().getToken();
        // This login has queued exactly one record.
        assertEquals(1, AccountStorage.getPendingLoginRecords().size());

        // silent login off: the stored user's valid token is refreshed, no screen
        setConfig("loginMode", 0);
        sdk.login(game);
        awaitEvent("ON_LOGIN_SUCCESS");
        // No started activity means no login screen was shown.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(uid, sdk.getCurrentUser().getUid());
        // The SDK has already reported the stored token; the server's request log shows that the
        // refresh was then sent.
        await(() -> server.requests.contains("POST /user/refreshToken"));
        // the refreshed user (a new token) replaces the reported one when the answer is in
        await(() -> !token.equals(sdk.getCurrentUser().getToken()));
        // Two seconds of looper time let pending posted work run before the records are counted
        // again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // a login within 10 minutes of one already queued makes no second record
        assertEquals(1, AccountStorage.getPendingLoginRecords().size());

        sdk.logout(game);
        awaitEvent("ON_LOGOUT_SUCCESS");
        // Logout clears both the current and the stored last user, so the next login has nothing
        // to refresh and must open LoginActivity, which openNext checks.
        assertNull(sdk.getCurrentUser());
        assertNull(AccountStorage.getLastUser());
        sdk.login(game);
        openNext(game, LoginActivity.class);
    }

    @Test
    public void loginRecordsAreUploadedInBatchesOf100() throws Exception {
        // 250 distinct uids are expected to queue 250 records, which the upload sends as batches
        // of 100, 100 and 50, hence three server logs.
        for (int i = 0; i < 250; i++) {
            AccountStorage.setLastLoginUid("u" + i);
        }
        sdk.uploadPendingData();
        await(() -> server.logs.size() == 3);
        int sent = 0;
        for (String batch : server.logs) {
            JSONArray records = new JSONArray(batch);
            sent += records.length();
            // Only the first record of each batch is checked for its event name.
            assertEquals("loginlog", records.getJSONObject(0).getString("eventname"));
        }
        assertEquals(250, sent);
        // Records are removed from the queue once they have been uploaded.
        assertTrue(AccountStorage.getPendingLoginRecords().isEmpty());
    }

    @Test
    public void switchAccountRefreshUserAndProfile() throws Exception {
        sdk.login(game);
        awaitEvent("ON_LOGIN_SUCCESS");
        UserInfo guest = sdk.getCurrentUser();

        // a guest's link details are fetched before the switch page opens
        sdk.switchAccount(game);
        // The switch page starts only after the link request finishes, so the test waits for a
        // started activity and then checks the request log.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertTrue(server.requests.toString().contains("/user/linkedAccounts"));
        openNext(game, LoginActivity.class);
        // leaving a guest account with no links asks first
        sdk.switchAccount(game, 3);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // Answer fields are set from the callback; ok is what the await polls.
        ServerCase.Answer<Object> refreshed = new ServerCase.Answer<>();
        sdk.refreshUser(new app.sdk.ResultCallback<Object>() {
            public void onSuccess(Object user) { refreshed.value = user; refreshed.ok = true; }
            public void onFailed(int code, String msg) { refreshed.code = code; }
        });
        await(() -> refreshed.ok);
        assertNotEquals(guest.getToken(), ((UserInfo) refreshed.value).getToken());
        // The SDK's current user becomes the user the refresh returned, compared here with equals.
        assertEquals(refreshed.value, sdk.getCurrentUser());

        // the guest type has no platform profile
        ServerCase.Answer<Object> profile = new ServerCase.Answer<>();
        sdk.queryProfile(game, new app.sdk.ResultCallback<Object>() {
            public void onSuccess(Object p) { profile.ok = true; }
            public void onFailed(int code, String msg) { profile.code = code; }
        });
        // The code is read right after the call with no wait, so failure 1006 must reach the
        // callback synchronously.
        assertEquals(1006, profile.code);
    }

    @Test
    public void loginErrors() throws Exception {
        sdk.login(game);
        // A second login while the first is running only shows a toast; the first still completes
        // below.
        sdk.login(game);
        assertEquals(game.getString(app.res.StringRes.LOGIN_IN_PROGRESS), ShadowToast.getTextOfLatestToast());
        awaitEvent("ON_LOGIN_SUCCESS");
        UserInfo user = sdk.getCurrentUser();

        // 1023 offers the verify page of the pending user
        sdk.setPendingUser(user);
        // The pending user is set first because the verify page takes its uid from it.
        sdk.handleLoginError(1, 1023, "verify");
        Dialog verify = ShadowDialog.getLatestDialog();
        verify.findViewById(R.id.confirm_ok).performClick();
        // The page is read from the application's shadow, not the game's, so it is expected to be
        // started through the application.
        Intent page = shadowOf(game.getApplication()).getNextStartedActivity();
        assertTrue(page.getDataString().contains("uid=" + user.getUid()));
        awaitEvent("ON_LOGIN_FAIL");
        // 1003 is a dialog, not a toast
        sdk.handleLoginError(1, 1003, "bad token");
        // A different latest dialog shows that 1003 opened a new dialog.
        assertNotEquals(verify, ShadowDialog.getLatestDialog());
        awaitEvent("ON_LOGIN_FAIL");

        // A pending agreement makes the next login fail.
        setConfig("protocolState", 1);
        sdk.login(game);
        awaitEvent("ON_LOGIN_FAIL");
    }
}
