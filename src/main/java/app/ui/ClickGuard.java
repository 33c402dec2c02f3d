/*
 * Keeps one shared record of the last tapped id and its time for all views.
 */
package app.ui;

import android.os.SystemClock;

/**
 * Drops a second tap on the same view id within 500 ms.
 */
public class ClickGuard {
    private static final long INTERVAL_MS = 500;
    private static int lastId;
    private static long lastTime;

    public static synchronized boolean isRepeatedClick(int id) {
        long now = SystemClock.elapsedRealtime();
        // Only the same id counts as a repeat. Taps on A, then B, then A within 500 ms all pass,
        // because B replaced lastId.
        boolean repeated = id == lastId && now - lastTime < INTERVAL_MS;
        lastId = id;
        // Updated even when the tap is dropped, so taps on one view that keep coming less than 500
        // ms apart are all dropped after the first.
        lastTime = now;
        return repeated;
    }
}
