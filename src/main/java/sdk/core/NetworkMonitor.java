/*
 * Process-wide singleton that reads ConnectivityManager on demand and, once started, listens to
 * default-network callbacks. Each callback re-reads the connected state and compares it with
 * lastConnected, so listeners hear only transitions. The manager comes from
 * SfSdkManager.getApplication(), so that application must be available before any method here
 * runs.
 */
package sdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sf.sdk.app.SfSdkManager;

/**
 * Connectivity state of the device (ConnectivityManager) and the listeners told when it changes.
 */
public class NetworkMonitor {

    public interface NetworkChangeListener {
        void onNetworkChanged(boolean isConnected, String networkType);
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /**
     * Copy-on-write list: the network callback iterates over a snapshot while addListener may run
     * on another thread.
     */
    private final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean started;
    /**
     * The last state listeners were told about, seeded by start; it is volatile because callbacks
     * and callers read it on different threads.
     */
    private volatile boolean lastConnected;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    private ConnectivityManager manager() {
        return (ConnectivityManager) SfSdkManager.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Registers for default-network changes once; listeners hear only real changes of the
     * connected state.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        lastConnected = isConnected();
        // Callbacks arrive on a system thread. onAvailable can fire right away for a network that
        // is already up, and the lastConnected check turns that into a no-op.
        manager().registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                changed();
            }

            @Override
            public void onLost(Network network) {
                changed();
            }
        });
    }

    private void changed() {
        boolean connected = isConnected();
        // Example: lastConnected is true and Wi-Fi drops while mobile data takes over; isConnected
        // is still true, so no listener is called.
        if (connected != lastConnected) {
            lastConnected = connected;
            String type = getNetworkType();
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkChanged(connected, type);
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void addListener(NetworkChangeListener listener) {
        // Adding an equal listener a second time is ignored, so each listener hears every change
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isConnected() {
        NetworkInfo info = manager().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", "ethernet" ... for the active network, "none", or "unknown" when the
     * network has no type name.
     */
    public String getNetworkType() {
        NetworkInfo info = manager().getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        String name = info.getTypeName();
        // Locale.ROOT keeps lowercasing stable in every locale, e.g. "WIFI" becomes "wifi" even
        // under a Turkish locale.
        return name == null ? "unknown" : name.toLowerCase(Locale.ROOT);
    }
}
