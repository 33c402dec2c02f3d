/*
 * Keeps one shared registry of third-party SDK plug-ins and passes host application and activity
 * callbacks to them. Plug-in classes are first queued by register, which skips duplicates. init
 * then builds each class through its no-arg constructor, calls onSDKAdd and adds it to the live
 * list, so register must come before init. Ready-made instances can also be added or removed one
 * at a time, and clear removes them all. Every forwarding method walks the live list in insertion
 * order. When a privacy checker is set, onActivityCreate is held back until the checker runs the
 * callback it was given.
 */
package com.obreza.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;

public class ThirdSDKMgr {
    private static String TAG = "ThirdSDKMgr";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ThirdSDKMgr instance = null;

    /**
     * An implementation must run onFinished, because until it does no plug-in receives
     * onActivityCreate.
     */
    public interface SDKPrivacyChecker {
        void onSDKPrivacyCheck(Activity activity, Runnable onFinished);
    }

    public static ThirdSDKMgr getInstance() {
        if (instance == null) {
            instance = new ThirdSDKMgr();
        }
        return instance;
    }

    private SDKPrivacyChecker sdkPrivacyChecker = null;

    /**
     * Classes queued for init; init empties it.
     */
    private ArrayList<Class<?>> sdkClsList = new ArrayList<>();
    /**
     * Live plug-in instances in insertion order; every forwarding method iterates over this list.
     */
    private ArrayList<BaseThirdSDK> sdkList = new ArrayList<>();

    /**
     * A class already queued is logged and skipped, and the rest of the array is still processed.
     */
    public void register(final Class<?>[] sdkCls) {
        for (Class<?> cls : sdkCls) {
            if (this.sdkClsList.contains(cls)) {
                Log.e(TAG, "register: repeat add sdk cls," + cls.getName());
                continue;
            }
            this.sdkClsList.add(cls);
        }
    }

    public void init(boolean isDebug) {
        for (Class<?> cls : this.sdkClsList) {
            BaseThirdSDK sdk = null;

            try {
                // Each class needs an accessible no-arg constructor; a failure is rethrown
                // unchecked and stops init part-way, so instances already built stay in sdkList
                // and the queue is not cleared.
                sdk = (BaseThirdSDK) cls.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                throw new RuntimeException(e);
            }
            if (sdk != null) {
                // Here onSDKAdd runs before the instance joins the list, whereas addThirdSDK adds
                // the instance first.
                sdk.onSDKAdd(isDebug);
                this.sdkList.add(sdk);
            }
        }

        // Emptying the queue keeps a second init call from building the same plug-ins again.
        this.sdkClsList.clear();
    }

    public void clear(boolean isDebug) {
        try {
            // The finally block empties the list even if one onSDKRemove throws, but the plug-ins
            // after it then never get onSDKRemove.
            for (BaseThirdSDK sdk : this.sdkList) {
                sdk.onSDKRemove(isDebug);
            }
        } finally {
            this.sdkList.clear();
        }
    }

    /**
     * Passing null turns gating off, and onActivityCreate then reaches the plug-ins directly.
     */
    public void registerSDKPrivacyChecker(SDKPrivacyChecker checker) {
        this.sdkPrivacyChecker = checker;
    }

    /**
     * Same duplicate rule as the array form, for a single class.
     */
    public void register(Class<?> sdkCls) {
        if (this.sdkClsList.contains(sdkCls)) {
            Log.e(TAG, "register: repeat add sdk cls," + sdkCls.getName());
            return;
        }
        this.sdkClsList.add(sdkCls);
    }

    public void addThirdSDK(boolean isDebug, BaseThirdSDK sdk) {
        if (sdk == null) {
            Log.e(TAG, "addThirdSDK: sdk is null");
            return;
        }
        // Duplicates are matched by exact runtime class, so a second instance of a class already
        // present is ignored.
        for (BaseThirdSDK s : this.sdkList) {
            if (s.getClass() == sdk.getClass()) {
                Log.d(TAG, "addThirdSDK: repeat add SDK," + s.getClass().getName());
                return;
            }
        }
        this.sdkList.add(sdk);
        sdk.onSDKAdd(isDebug);
    }

    public void removeThirdSDK(boolean isDebug, BaseThirdSDK sdk) {
        if (sdk == null) {
            Log.e(TAG, "removeThirdSDK: sdk is null");
            return;
        }
        // Membership uses equals, and onSDKRemove runs while the plug-in is still in the list.
        if (!this.sdkList.contains(sdk)) {
            Log.e(TAG, "removeThirdSDK: sdk list not contains it," + sdk.getClass().getName());
            return;
        }
        sdk.onSDKRemove(isDebug);
        this.sdkList.remove(sdk);
    }

    /**
     * Matches the exact class only, so a subclass instance is not returned; returns null when
     * nothing matches.
     */
    public BaseThirdSDK getThirdSDK(Class<?> sdkCls) {
        for (BaseThirdSDK s : this.sdkList) {
            if (s.getClass() == sdkCls) {
                return s;
            }
        }
        return null;
    }

    public void onActivityCreate(final Activity activity, final Bundle savedInstanceState) {
        if (this.sdkPrivacyChecker != null) {
            // Each plug-in gets its privacy check at once, while onActivityCreate waits for the
            // checker.
            for (BaseThirdSDK sdk : this.sdkList) {
                sdk.onSDKPrivacyCheck(activity);
            }
            // This is the same list object, not a copy, so plug-ins added or removed before the
            // callback runs are reflected in it.
            final ArrayList<BaseThirdSDK> sdks = this.sdkList;
            this.sdkPrivacyChecker.onSDKPrivacyCheck(activity, new Runnable() {
                @Override
                public void run() {
                    for (BaseThirdSDK sdk : sdks) {
                        sdk.onActivityCreate(activity, savedInstanceState);
                    }
                }
            });
        } else {
            for (BaseThirdSDK sdk : this.sdkList) {
                sdk.onActivityCreate(activity, savedInstanceState);
            }
        }
    }

    /**
     * Like the forwarders below, this calls each plug-in in list order and does nothing when the
     * list is empty.
     */
    public void onActivityStart(Activity activity) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityStart(activity);
        }
    }

    public void onActivityRestart(Activity activity) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityRestart(activity);
        }
    }

    public void onActivityResume(Activity activity) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityResume(activity);
        }
    }

    public void onActivityPause(Activity activity) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityPause(activity);
        }
    }

    public void onActivityStop(Activity activity) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityStop(activity);
        }
    }

    public void onActivityDestroy(Activity activity) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityDestroy(activity);
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outInstance) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivitySaveInstanceState(activity, outInstance);
        }
    }

    public void onActivityRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityRestoreInstanceState(activity, savedInstanceState);
        }
    }

    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityConfigurationChanged(activity, newConfig);
        }
    }

    public void onActivityNewIntent(Activity activity, Intent intent) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityNewIntent(activity, intent);
        }
    }

    public void onActivityBackPressed(Activity activity) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityBackPressed(activity);
        }
    }

    /**
     * Stops at the first plug-in that returns false, so later plug-ins never see the event;
     * returns true when all accept or the list is empty.
     */
    public boolean onActivityDispatchKeyEvent(Activity activity, KeyEvent event) {
        for (BaseThirdSDK sdk : this.sdkList) {
            if (!sdk.onActivityDispatchKeyEvent(activity, event)) {
                return false;
            }
        }
        return true;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Reaches only the plug-ins already in the list, so init must run before this call for
     * plug-ins to set up at application level.
     */
    public void onApplicationCreate(Application app) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onApplicationCreate(app);
        }
    }

    public void onApplicationDestroy(Application app) {
        for (BaseThirdSDK sdk : this.sdkList) {
            sdk.onApplicationDestroy(app);
        }
    }
}
