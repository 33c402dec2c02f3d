/*
 * Exercises Facebook invites and friend queries, deferred and incoming deep links, sharing through
 * the Android share intent, and store reviews, all through SdkFacade after
 * GoogleSignInTest.startGame has launched the game. It extends ServerCase and uses its call, ok
 * and failed helpers, which wrap a callback-taking SdkFacade method and give its result, message
 * or failure code. Tests set the Facebook SDK's test hooks (current token, dialog result, friends
 * list, deferred link); forgetListener clears them and the deep-link listener after each test, so
 * the next one starts with no token and nothing queued. Share results are read from the intents
 * the activity or application started and from shadow package-manager entries.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.widget.GameRequestDialog;
import com.obreza.sdk.EventDispatcher;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.api.ServerCase;
import app.facebook.FacebookHelper;
import app.sdk.SdkFacade;
import app.sdk.VoidCallback;
import app.signin.GoogleSignInTest;
import model.FacebookInviteData;
import model.ShareContent;

/**
 * Facebook invites, friends and deferred links (the Facebook SDK stand-in's hooks), sharing
 * through the Android share intent, deep links handed to the game's activity, and store reviews.
 */
public class ShareReviewTest extends ServerCase {
    /**
     * The activity startGame returned; all shares and Facebook dialogs are started from it.
     */
    private Activity game;

    @Before
    public void start() throws Exception {
        game = GoogleSignInTest.startGame();
    }

    @After
    public void forgetListener() {
        // Without this reset, a token, dialog result or friends list set by one test would still
        // be in place for the next.
        SdkFacade.getInstance().setDeepLinkListener(null);
        AccessToken.setCurrentAccessToken(null);
        GameRequestDialog.setTestResult(null);
        GraphRequest.setTestFriends(null);
    }

    /** What a VoidCallback heard: "ok" or the failure code. */
    private String share(boolean platform, ShareContent content) {
        // The one-element array lets the anonymous callback store its answer. share returns
        // straight after the call, so it reports only an answer given synchronously, and null if
        // none came yet.
        String[] heard = {null};
        VoidCallback cb = new VoidCallback() {
            @Override
            public void onSuccess() {
                heard[0] = "ok";
            }

            @Override
            public void onFailed(int code, String msg) {
                heard[0] = String.valueOf(code);
            }
        };
        // sharePlatform aims at the app the content names, while shareNative lets the player
        // choose.
        if (platform) {
            SdkFacade.getInstance().sharePlatform(game, content, cb);
        } else {
            SdkFacade.getInstance().shareNative(game, content, cb);
        }
        return heard[0];
    }

    private void installShareApp(String pkg) throws Exception {
        // Registers an activity that accepts ACTION_SEND text/plain in the default category, so a
        // query for a share target finds it; before this, both share calls fail with -1.
        ComponentName app = new ComponentName(pkg, pkg + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Invite and friends need a Facebook token; the deferred install link goes to the deep link listener. */
    @Test
    public void facebookInviteFriendsAndDeferredLink() throws Exception {
        FacebookInviteData invite = new FacebookInviteData("Join", "Play with me");
        // Before login, the invite fails at once with -1.
        assertEquals(-1, failed(cb -> SdkFacade.getInstance().inviteFacebookFriends(game, invite, cb)));
        EventDispatcher.acceptNativeEvent("LOGIN", "{}");
        GoogleSignInTest.event("ON_LOGIN_SUCCESS");
        // Logged in but without a Facebook token, both calls fail with NOT_LOGGED_IN as their
        // message.
        assertEquals(FacebookHelper.NOT_LOGGED_IN, call(cb -> SdkFacade.getInstance().inviteFacebookFriends(game, invite, cb)).msg);
        assertEquals(FacebookHelper.NOT_LOGGED_IN, call(cb -> SdkFacade.getInstance().queryFacebookFriends(cb)).msg);

        AccessToken.setCurrentAccessToken(new AccessToken());
        // With a token but no dialog result set, the dialog answers as cancelled, and a friends
        // query with no friends set fails with -1.
        assertEquals("Invite cancelled.", call(cb -> SdkFacade.getInstance().inviteFacebookFriends(game, invite, cb)).msg);
        assertEquals(-1, failed(cb -> SdkFacade.getInstance().queryFacebookFriends(cb)));
        GameRequestDialog.setTestResult(new GameRequestDialog.Result("r1", Arrays.asList("11", "12")));
        // The callback receives the recipients of the dialog's result, and the dialog was shown
        // with the invite's title and message.
        assertEquals(Arrays.asList("11", "12"), ok(cb -> SdkFacade.getInstance().inviteFacebookFriends(game, invite, cb)));
        assertEquals("Join/Play with me", GameRequestDialog.getLastShown().getTitle() + "/" + GameRequestDialog.getLastShown().getMessage());
        GraphRequest.setTestFriends(new JSONArray("[{\"id\":\"11\",\"name\":\"Ann\"}]"));
        // The friends JSON comes back unchanged, as a string.
        assertEquals("[{\"id\":\"11\",\"name\":\"Ann\"}]", ok(cb -> SdkFacade.getInstance().queryFacebookFriends(cb)));

        List<Object> links = new ArrayList<>();
        // The deferred link is set before any listener exists.
        AppLinkData.setTestDeferredLink(Uri.parse("sfgame://install?ref=7"));
        SdkFacade.getInstance().setDeepLinkListener(links::add);
        // Setting the listener hands it the pending link at once, with nothing else to run first.
        assertEquals("[sfgame://install?ref=7]", links.toString());
    }

    @Test
    public void shareThroughTheShareIntent() throws Exception {
        ShareContent content = new ShareContent("line", "Come play", "https://game.example/i/7");
        // With no app registered for the share intent, both share kinds fail with -1.
        assertEquals("-1", share(false, content));
        assertEquals("-1", share(true, content));

        installShareApp("jp.naver.line.android");
        assertEquals("ok", share(false, content));
        // shareNative wraps the send intent in a chooser; the text is the message, a space, then
        // the link.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come play https://game.example/i/7", sent.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("ok", share(true, content));
        // sharePlatform starts the named app's package directly, with no chooser.
        assertEquals("jp.naver.line.android", shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
        // A platform whose app is not registered fails with -1.
        assertEquals("-1", share(true, new ShareContent("facebook", "Come play", null)));

        EventDispatcher.acceptNativeEvent("SHARE_CONTENT", "{\"content\":\"Level 9!\"}");
        // The game's SHARE_CONTENT event starts a plain ACTION_SEND carrying the event's content
        // text.
        Intent shared = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Level 9!", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A link the game is opened with waits for the listener; a later one goes to it at once. */
    @Test
    public void deepLinkReachesTheListener() {
        List<Object> links = new ArrayList<>();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("sfgame://gift?code=7"));
        // The link the activity is opened with is kept until a listener is set.
        ActivityController<AppActivity> linked = Robolectric.buildActivity(AppActivity.class, open).setup();
        SdkFacade.getInstance().setDeepLinkListener(links::add);
        linked.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sfgame://event/5")));
        // The stored link comes first, and the one from newIntent follows straight after, in
        // arrival order.
        assertEquals("[sfgame://gift?code=7, sfgame://event/5]", links.toString());
    }

    /** The store page opens at or above the config's threshold (4); QUICK_SCORE_APP opens it too. */
    @Test
    public void reviews() throws Exception {
        List<Object> results = new ArrayList<>();
        // 3.9 is below the threshold of 4, so no store page starts, yet the callback still gets
        // true.
        SdkFacade.getInstance().launchGameCustomReview(3.9f, "ok", results::add);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SdkFacade.getInstance().launchGameCustomReview(4f, "great", results::add);
        // The store intent is started from the application, so it is read from the application's
        // shadow.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
        // Both ratings were answered with true, whether or not the store page was opened.
        assertEquals("[true, true]", results.toString());

        EventDispatcher.acceptNativeEvent("QUICK_SCORE_APP", "{}");
        // QUICK_SCORE_APP starts the same store page, but from the game activity.
        assertEquals("market://details?id=" + game.getPackageName(),
                shadowOf(game).getNextStartedActivity().getDataString());
    }
}
