/*
 * Checks the float menu and float login view that GameSdk adds to the game Activity's content
 * view. After login the welcome view and menu appear at the configured location. A role submit of
 * type 2 must refresh the same menu view, and logout must remove both views. A later login whose
 * float config is disabled must show no menu. A second test logs in with a stored token and
 * expects the refreshed user to be saved. The questionnaire listener's values act as the signal
 * that the float config query has answered, since they arrive with it.
 */
package app.floatmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sf.sdk.ui.widget.floating.FloatLoginView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.R;
import app.api.ServerCase;
import model.FloatMenuLocation;
import model.GameSubmitData;
import model.UserInfo;
import sdk.core.GameCase;
import sdk.core.GameSdk;
import storage.AccountStorage;

/** The float menu and the float login view on the game's Activity, driven through GameSdk. */
public class FloatMenuTest extends GameCase {
    private final GameSdk sdk = GameSdk.getInstance();

    @Test
    public void shownAfterLoginRefreshedByRoleSubmitHiddenOnLogout() throws Exception {
        // The menu is expected at top-end, a fraction 0.5 of the screen height down; on an 800 px
        // high screen that is a 400 px top margin.
        sdk.setFloatMenuLocation(new FloatMenuLocation(true, 0.5f));
        List<Object> questionnaire = new ArrayList<>();
        // Records every value the SDK reports, so a test can wait for the next float config
        // answer.
        sdk.setQuestionnaireListener(questionnaire::add);
        sdk.login(game);
        awaitEvent("ON_LOGIN_SUCCESS");
        await(() -> find(FloatLoginView.class) != null);
        String welcome = ((TextView) find(FloatLoginView.class).findViewById(R.id.float_login_text)).getText().toString();
        assertTrue(welcome, welcome.contains(sdk.getCurrentUser().getUserName()));
        await(() -> menu() != null && menu().getVisibility() == View.VISIBLE);
        View menu = menu();
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) menu.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.END, at.gravity);
        assertEquals((int) (game.getResources().getDisplayMetrics().heightPixels * 0.5f), at.topMargin);

        // a type 2 submit queries again with the role: the questionnaire turns on, the menu is refreshed in place
        GameSubmitData role = new GameSubmitData();
        role.setSubmitType(2);
        role.setRoleId("r1");
        role.setServerId("s1");
        List<String> submitted = new ArrayList<>();
        sdk.submit(game, role, new app.sdk.VoidCallback() {
            @Override public void onSuccess() { submitted.add("ok"); }
            @Override public void onFailed(int code, String message) { submitted.add(message); }
        });
        await(() -> Boolean.TRUE.equals(questionnaire.get(questionnaire.size() - 1)));
        await(() -> submitted.contains("ok"));
        // The refresh must update the existing view, not add a new one.
        assertSame(menu, menu());

        sdk.logout(game);
        awaitEvent("ON_LOGOUT_SUCCESS");
        assertNull(menu());
        assertNull(find(FloatLoginView.class));

        // a float config that does not enable it shows no menu
        server.floatMenuState = 0;
        // Taken before login so the wait below detects a new questionnaire answer, meaning the
        // float query has returned before the menu is checked.
        int answers = questionnaire.size();
        sdk.login(game);
        await(() -> questionnaire.size() > answers);
        assertNull(menu());
    }

    @Test
    public void storedTokenLoginSavesTheRefreshedUserAndShowsTheMenu() throws Exception {
        UserInfo stored = ServerCase.guest("device-f");
        AccountStorage.saveCurrentUser(stored);
        // loginMode 0 makes login use the stored user's token.
        setConfig("loginMode", 0);
        sdk.login(game);
        // the cached user is reported first, then the refreshed one is saved; the float config
        // query made with the reported token still answers
        assertTrue(awaitEvent("ON_LOGIN_SUCCESS").contains(stored.getToken()));
        // Waits for the refreshed token to replace the stored one and for the menu to appear.
        await(() -> !stored.getToken().equals(sdk.getCurrentUser().getToken()) && menu() != null);
        // The refreshed user, not the cached one, must be the one persisted.
        assertEquals(sdk.getCurrentUser().getToken(), AccountStorage.getLastUser().getToken());
    }

    /**
     * The menu is recognized as the TextView whose text equals the float menu label.
     */
    private View menu() {
        return find(TextView.class);
    }

    /**
     * Looks only at direct children of the content view. Because && binds tighter than ?:, any
     * type other than FloatLoginView means a TextView showing the menu label.
     */
    private View find(Class<?> type) {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (type == FloatLoginView.class ? v instanceof FloatLoginView : v instanceof TextView
                    && game.getString(R.string.float_menu_label).equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        return null;
    }
}
