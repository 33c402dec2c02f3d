// Stand-in for Play Games Services v2's com.google.android.gms.games.PlayersClient (not served here).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {
    Task<Player> getCurrentPlayer();
}
