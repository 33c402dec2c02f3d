// Stand-in for Google Play Services' AdvertisingIdClient (play-services-ads-identifier), which is
// served, but only asks Google Play services on a device. Only the members the SDK calls. It answers as a device on which the user has
// limited ad tracking: the all-zero id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // This returns at once on any thread, while the real call blocks and throws on the main
        // thread.
        return new Info("00000000-0000-0000-0000-000000000000", true);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
