// Stand-in for Play Games Services v2's com.google.android.gms.games.Player (not served here).
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();

    String getIconImageUrl();
}
