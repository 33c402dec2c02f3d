package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import java.time.Duration;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.obreza.sdk.EventDispatcher;
import com.sf.sdk.ui.activity.LoginActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import app.R;
import app.api.ServerCase;
import app.sdk.SdkFacade;
import model.UserProfile;
import sdk.core.GameCase;

import static org.cocos2dx.javascript.GameStart.awaitEvent;

/**
 * Google (type 3) and Play Games (type 8) sign-in through the game: the sign-in stand-ins answer
 * what each test sets, the server logs the platform account in, and the game hears the outcome.
 */
public class GoogleSignInTest extends ServerCase {
    private Activity game;

    @Before
    public void start() throws Exception {
        // Each test gets a freshly started game that has already passed init.
        game = startGame();
    }

    /** Launches the game and waits until the SDK's init has reached it (the server must run). */
    public static Activity startGame() throws InterruptedException {
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The game only receives SDK events after LOAD_COMPLETE, so it is sent before waiting for
        // init.
        EventDispatcher.acceptNativeEvent("LOAD_COMPLETE", "{}");
        event("ON_ACCOUNT_SDK_INIT_SUCCESS");
        GameCase.awaitConfig();
        return game;
    }

    @After
    public void signOut() {
        GoogleSignIn.setTestAccount(null);
        GoogleSignIn.setTestStatusCode(12501);
        PlayGames.setTestPlayer(null, null);
    }

    /** The game's next event of that name (waiting for it), after forgetting the earlier ones. */
    public static String event(String name) throws InterruptedException {
        // Waits up to 10 seconds, then keeps the last evaluated script mentioning the event, since
        // later matches overwrite earlier ones.
        assertTrue("no " + name, awaitEvent(name, 10000));
        String found = null;
        for (String script : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            if (script.contains("'" + name)) {
                found = script;
            }
        }
        // Forgetting the scripts already read keeps a later event call from matching an earlier
        // event of the same name.
        Cocos2dxJavascriptJavaBridge.getEvaluated().clear();
        return found;
    }

    /** The user comes back from the Google sign-in screen the SDK opened on that activity. */
    private static void returnFromGoogle(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull("no sign-in screen", started);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    private static GoogleSignInAccount account(String id) {
        return new GoogleSignInAccount(id, "Ann", id + "@gmail.example", "id-token-" + id, null);
    }

    @Test
    public void googleFromLoginPage() throws Exception {
        // Switching with no type opens the login page, whose start is captured and then built as a
        // real LoginActivity.
        SdkFacade.getInstance().switchAccount(game);
        Intent opened = waitForStart(game);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        LinearLayout items = page.findViewById(R.id.sf_items);
        GoogleSignIn.setTestAccount(account("g1"));
        // The first item on the page starts the Google flow, as the type 3 account in the login
        // answer shows.
        items.getChildAt(0).performClick();
        returnFromGoogle(page);
        assertTrue(event("ON_LOGIN_SUCCESS").contains("\"accountType\":\"3\""));
        // The login page closes itself after a successful login.
        assertTrue(page.isFinishing());
    }

    /** switchAccount and linkAccount with type 3; a cancelled and a misconfigured sign-in take their own paths. */
    @Test
    public void googleSwitchLinkCancelAndDeveloperError() throws Exception {
        GoogleSignIn.setTestAccount(account("g2"));
        SdkFacade.getInstance().switchAccount(game, 3);
        returnFromGoogle(game);
        assertTrue(event("ON_LOGIN_SUCCESS").contains("\"accountType\":\"3\""));

        GoogleSignIn.setTestAccount(account("g3"));
        SdkFacade.getInstance().linkAccount(game, 3);
        returnFromGoogle(game);
        event("ON_LINK_ACCOUNT_SUCCESS");
        // The request list is used as the failure message so a missing link call is easy to see.
        assertTrue(server.requests.toString(), server.requests.toString().contains("/user/link"));

        // With no account, the default status 12501 produces the cancelled path.
        GoogleSignIn.setTestAccount(null);
        SdkFacade.getInstance().switchAccount(game, 3);
        returnFromGoogle(game);
        assertTrue(event("ON_LOGIN_FAIL").contains("[12501]Login cancelled."));

        // Status 10 produces the developer-error path; the message is expected to show both the
        // code and its name.
        GoogleSignIn.setTestStatusCode(10);
        SdkFacade.getInstance().linkAccount(game, 3);
        returnFromGoogle(game);
        assertTrue(event("ON_LINK_ACCOUNT_FAIL").contains("[10][DEVELOPER_ERROR]"));
    }

    /** Play Games: declined sign-in fails; a signed-in player logs in; queryProfile gives that player. */
    @Test
    public void playGamesAndProfile() throws Exception {
        // No player is set yet, so Play Games sign-in fails.
        SdkFacade.getInstance().googlePlayGamesSignIn(game);
        assertTrue(event("ON_LOGIN_FAIL").contains("Login failed."));

        PlayGames.setTestPlayer(new Player() {
            public String getPlayerId() {
                return "p1";
            }

            public String getDisplayName() {
                return "Pat";
            }

            public String getIconImageUrl() {
                return "https://img.example/p1.png";
            }
        }, "server-code");
        SdkFacade.getInstance().googlePlayGamesSignIn(game);
        assertTrue(event("ON_LOGIN_SUCCESS").contains("\"accountType\":\"8\""));

        // The profile must describe the Play Games player that just logged in, with account type
        // 8.
        UserProfile profile = ok(cb -> SdkFacade.getInstance().queryProfile(game, cb));
        assertEquals("Pat", profile.getNickname());
        assertEquals(8, profile.getAccountType());
        assertEquals("https://img.example/p1.png", profile.getAvatarUrl());
    }

    /**
     * Advances the main looper in 50 ms steps until the activity has started another one, giving
     * up after 10 seconds.
     */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(next);
        return next;
    }
}
