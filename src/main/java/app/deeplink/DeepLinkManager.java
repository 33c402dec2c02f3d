/*
 * Buffers at most one deep link until a listener is set. Both methods lock on the class, so a link
 * cannot slip between the listener check and the store.
 */
package app.deeplink;

import app.sdk.ResultCallback2;

/**
 * Hands the deep link the game was opened with to the game's listener; a link that comes before
 * the listener is kept for it.
 */
public class DeepLinkManager {
    private static ResultCallback2 listener;
    private static String pending;

    public static synchronized void setListener(ResultCallback2 l) {
        listener = l;
        if (listener != null && pending != null) {
            listener.onResult(pending);
            pending = null;
        }
    }

    public static synchronized void dispatch(String link) {
        if (listener != null) {
            listener.onResult(link);
        } else {
            // A later link replaces an earlier one that was not yet delivered.
            pending = link;
        }
    }
}
