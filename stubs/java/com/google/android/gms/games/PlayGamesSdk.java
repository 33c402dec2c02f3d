// Stand-in for Play Games Services v2's com.google.android.gms.games.PlayGamesSdk (not served here).
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    /** Nothing to set up in the stand-in; PlayGames answers from what a test set. */
    public static void initialize(Context context) {
    }
}
