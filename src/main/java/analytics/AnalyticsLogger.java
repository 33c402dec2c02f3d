/*
 * Turns one translation result into an "sdk_translation" event sent to every channel through
 * EventTracker. The error message is added only for a failure that carries an error.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import model.LogEntry;

/**
 * Reports one translation result (local kit or server) as an analytics event.
 */
public class AnalyticsLogger {

    public static void log(String kit, LogEntry entry, long costMs) {
        Map<String, Object> params = new HashMap<>();
        params.put("kit_type", kit);
        params.put("success", entry.isSuccess());
        // Sent as text with a unit, so a costMs of 250 gives "250ms".
        params.put("cost_ms", costMs + "ms");
        if (!entry.isSuccess() && entry.getError() != null) {
            params.put("error_message", entry.getError().getMessage());
        }
        EventTracker.getInstance().track("sdk_translation", params, null);
    }
}
