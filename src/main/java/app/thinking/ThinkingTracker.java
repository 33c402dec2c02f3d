/*
 * Maps an action name to one ThinkingData user-property call. Anything else is only logged.
 */
package app.thinking;

import app.logger.Logger;

import cn.thinkingdata.analytics.TDAnalytics;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Applies a ThinkingData user-property action: "user_set", "user_set_once", "user_unset" (the
 * property names) or "user_delete" (properties null).
 */
public class ThinkingTracker {

    public static void updateUserProperties(String action, JSONObject properties) {
        if ("user_delete".equals(action)) {
            TDAnalytics.userDelete();
        } else if ("user_set".equals(action)) {
            TDAnalytics.userSet(properties);
        } else if ("user_set_once".equals(action)) {
            TDAnalytics.userSetOnce(properties);
        } else if ("user_unset".equals(action)) {
            // Only the keys of properties are used; their values are ignored. properties must not
            // be null for this action, since keys() is called on it.
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                TDAnalytics.userUnset(keys.next());
            }
        } else {
            // An unknown action, or a null one, changes nothing and throws nothing; the only trace
            // is this warning.
            Logger.warn("SFSDK", "Unsupported ThinkingData action: " + action);
        }
    }
}
