package util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import app.util.PrefsStore;

/**
 * Device identity: a random device id kept in the SDK's preferences, the Play Services
 * advertising id (read once by init, off the main thread) and the guest (visitor) uid.
 */
public final class DeviceInfo {

    private static final String KEY_DEVICE_ID = "sf.device.id";
    private static final String KEY_VISITOR_UID = "sf.visitor.uid";

    private static String deviceId;
    private static volatile String advertisingId;

    private DeviceInfo() {
    }

    /**
     * Reads the advertising id; blocks, so it runs on a worker thread.
     */
    public static void init(Context context) {
        getDeviceId();
        try {
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Made on first use and stored, so it stays the same across starts.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = PrefsStore.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                PrefsStore.putString(KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Null until init has read it.
     */
    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * The uid of the last successful guest login on this device, or null.
     */
    public static String getVisitorUid() {
        return PrefsStore.getString(KEY_VISITOR_UID, null);
    }

    public static void saveVisitorUid(String uid) {
        PrefsStore.putString(KEY_VISITOR_UID, uid);
    }

    /**
     * The uid a guest login uses: the stored visitor uid, else the device id.
     */
    public static String getDeviceUid() {
        String uid = getVisitorUid();
        return TextUtils.isEmpty(uid) ? getDeviceId() : uid;
    }
}
