/*
 * Immutable pair of a registry key and its plugin; PluginRegistry.add builds it and
 * PaymentManager.registerPlugin receives it.
 */
package plugin;

/**
 * One registered plugin with the key it was registered under.
 */
public class PluginHolder {
    private final String key;
    private final Plugin plugin;

    public PluginHolder(String key, Plugin plugin) {
        this.key = key;
        this.plugin = plugin;
    }

    public String getKey() {
        return key;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
