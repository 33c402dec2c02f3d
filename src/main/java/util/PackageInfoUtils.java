package util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class PackageInfoUtils {

    private PackageInfoUtils() {
    }

    /**
     * Null when the package is not installed.
     */
    public static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName, int flags) {
        try {
            return pm.getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
