// Stand-in for Play Games Services v2's com.google.android.gms.games.PlayGames (not served here).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The signed-in player is the one a test set with {@link #setTestPlayer}; with none, nobody is
 * authenticated, sign-in is declined, and player or server access requests fail with status 4
 * (SIGN_IN_REQUIRED).
 */
public final class PlayGames {
    private static Player testPlayer;
    private static String testServerAuthCode;

    private PlayGames() {
    }

    /** Test hook: the signed-in player and the server auth code it grants (null player: signed out). */
    public static void setTestPlayer(Player player, String serverAuthCode) {
        testPlayer = player;
        testServerAuthCode = serverAuthCode;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(testPlayer != null));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                // Shows no sign-in flow and never changes who is signed in, whereas Play Games'
                // signIn may prompt the user.
                return isAuthenticated();
            }

            @Override
            public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
                // Ignores the client id and the refresh flag and returns the code setTestPlayer
                // gave, even null.
                return testPlayer != null ? Tasks.forResult(testServerAuthCode) : PlayGames.<String>signInRequired();
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient() {
            @Override
            public Task<Player> getCurrentPlayer() {
                return testPlayer != null ? Tasks.forResult(testPlayer) : PlayGames.<Player>signInRequired();
            }
        };
    }

    private static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(4)));
    }
}
