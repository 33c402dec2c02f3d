// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxHelper with the game's engine patch
// (exception reporter, notification delegate); the engine is not part of this build.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    /** Receives the script errors the engine catches. */
    public interface Cocos2dxExceptionReporter {
        void reportException(String msg, String backtrace);
    }

    /** Answers the game's questions about notifications. */
    public interface Cocos2dxNativeNotificationDelegate {
        boolean isNotificationEnable();

        void goNotificationSettings();
    }

    private static Activity sActivity;
    private static String sPackageName;
    private static Cocos2dxExceptionReporter sExceptionReporter;
    private static Cocos2dxNativeNotificationDelegate sNotificationDelegate;

    static void init(Activity activity) {
        sActivity = activity;
        sPackageName = activity.getApplicationInfo().packageName;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static void endApplication() {
        if (sActivity != null) {
            sActivity.finish();
        }
    }

    public static void setCocos2dxExceptionReporter(Cocos2dxExceptionReporter reporter) {
        sExceptionReporter = reporter;
    }

    public static void setCocos2dxNativeNotificationDelegate(Cocos2dxNativeNotificationDelegate delegate) {
        sNotificationDelegate = delegate;
    }

    /** Engine side: a script error, handed to the reporter. */
    public static void reportException(String msg, String backtrace) {
        if (sExceptionReporter != null) {
            sExceptionReporter.reportException(msg, backtrace);
        }
    }

    /** Engine side: the game asks whether notifications are on (false with no delegate). */
    public static boolean isNotificationEnable() {
        return sNotificationDelegate != null && sNotificationDelegate.isNotificationEnable();
    }

    /** Engine side: the game opens the notification settings. */
    public static void goNotificationSettings() {
        if (sNotificationDelegate != null) {
            sNotificationDelegate.goNotificationSettings();
        }
    }
}
