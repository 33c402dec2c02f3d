/*
 * Contract that PluginRegistry drives: init receives the context and the registry key, and
 * isAvailable, isEnabled and getName have defaults a plugin may override.
 */
package plugin;

import android.content.Context;

/**
 * A component the PluginRegistry creates and starts: a payment channel or an analytics channel.
 */
public interface Plugin {

    /**
     * key is the name the registry holds the plugin under.
     */
    void init(Context context, String key);

    /**
     * False when the plugin cannot run here; the registry then skips it.
     */
    default boolean isAvailable() {
        return true;
    }

    default boolean isEnabled() {
        return true;
    }

    /**
     * Defaults to the class's simple name, e.g. "GooglePayComponent" for that plugin.
     */
    default String getName() {
        return getClass().getSimpleName();
    }
}
