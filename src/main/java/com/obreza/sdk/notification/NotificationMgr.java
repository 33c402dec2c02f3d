/*
 * Connects the game engine's native notification calls to locally scheduled alarms. When the
 * activity is created, it registers itself as the engine's notification delegate, turns on the
 * boot receiver and restarts every alarm stored in AlarmDatabase; when the activity is destroyed,
 * it clears the delegate. While the SDK is added, add and remove events from the EventDispatcher
 * store or delete an alarm by its JSON "id" and start or stop it through AlarmUtils. It also
 * reports whether notifications are enabled and opens the system's notification settings screen.
 */
package com.obreza.sdk.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.obreza.sdk.BaseThirdSDK;
import com.obreza.sdk.EventDispatcher;
import com.obreza.sdk.NativeEvent;
import com.safedk.android.utils.Logger;

import json.JsonValue;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationMgr extends BaseThirdSDK implements Cocos2dxHelper.Cocos2dxNativeNotificationDelegate {
    /** Ids of the bus handlers this plug-in registered, so onSDKRemove can take them off. */
    private final ArrayList<Long> eventIds = new ArrayList<>();

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreate(activity, savedInstanceState);

        // Makes this object the engine's native notification delegate; onActivityDestroy sets the
        // delegate back to null.
        Cocos2dxHelper.setCocos2dxNativeNotificationDelegate(this);

        Context context = this.activity.getApplicationContext();
        AlarmUtils.setBootReceiver(context);

        // Stored alarms are re-armed on every activity creation. The loop sits inside the try, so
        // one failing alarm is printed and the alarms after it in the list are not started.
        try {
            List<AlarmData> alarmDatas = AlarmDatabase.getInstance(context).getAlarmList();

            for (AlarmData alarmData : alarmDatas) {
                AlarmUtils.startAlarm(context, alarmData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        super.onActivityDestroy(activity);

        Cocos2dxHelper.setCocos2dxNativeNotificationDelegate(null);
    }

    @Override
    public boolean isNotificationEnable() {
        // Starts as false, so an exception while querying the manager is reported as notifications
        // being disabled.
        boolean enabled = false;
        try {
            NotificationManagerCompat compat = NotificationManagerCompat.from(this.activity);
            enabled = compat.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("NotificationMgr", "isNotificationEnable: " + enabled);
        return enabled;
    }

    @Override
    public void goNotificationSettings() {
        try {
            Intent localIntent = new Intent();
            // Both branches open the app notification settings action. From O on, the package goes
            // in the standard EXTRA_APP_PACKAGE extra; before O, it goes in "app_package" with the
            // app's uid in "app_uid".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, Cocos2dxHelper.getPackageName());
            } else {
                localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                localIntent.putExtra("app_package", Cocos2dxHelper.getPackageName());
                localIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }

            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safeStartActivity(this.activity, localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns 0. A missing "id" or a database failure is printed and swallowed.
     */
    protected int onRemoveNotification(JsonValue jsonValue) {
        try {
            Log.d("onAddNotification", "onAddNotification: ");
            int id = jsonValue.getInt("id");
            Context context = this.activity.getApplicationContext();
            AlarmDatabase alarmDatabase = AlarmDatabase.getInstance(context);
            // The row is read before it is deleted, so its AlarmData is still available to stop
            // the scheduled alarm. If no row exists, only the delete runs.
            AlarmData alarmData = alarmDatabase.getAlarmData(id);
            alarmDatabase.delete(id);

            if (null != alarmData) {
                AlarmUtils.stopAlarm(context, alarmData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Stores the whole payload JSON under its "id" and reads it back as AlarmData. The alarm that
     * gets scheduled is therefore the database's parsed copy, not the raw payload. Always returns
     * 0, and failures are printed.
     */
    protected int onAddNotification(JsonValue jsonValue) {
        try {
            Log.d("onAddNotification", "onAddNotification: ");
            int id = jsonValue.getInt("id");
            Context context = this.activity.getApplicationContext();
            AlarmDatabase alarmDatabase = AlarmDatabase.getInstance(context);
            alarmDatabase.insert(id, jsonValue.toJsonString());
            AlarmData alarmData = alarmDatabase.getAlarmData(id);

            if (null != alarmData) {
                AlarmUtils.startAlarm(context, alarmData);
                // A reboot before the next launch or firing must find the boot receiver on.
                AlarmUtils.setBootReceiver(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void onSDKAdd(boolean isDebug) {
        super.onSDKAdd(isDebug);
        // Paired with the offById calls in onSDKRemove, so the handlers are active only while the SDK
        // is added.
        eventIds.add(EventDispatcher.getInstance().on(NativeEvent.ADD_NOTIFICATION.toString(), this::onAddNotification));
        eventIds.add(EventDispatcher.getInstance().on(NativeEvent.REMOVE_NOTIFICATION.toString(), this::onRemoveNotification));
    }

    @Override
    public void onSDKRemove(boolean isDebug) {
        super.onSDKRemove(isDebug);
        // Takes off every handler this instance registered, then clears the list. A later onSDKAdd
        // starts from an empty list, and a repeated remove does nothing.
        for (Long id : eventIds) {
            EventDispatcher.getInstance().offById(id);
        }
        eventIds.clear();
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    public static void safeStartActivity(Activity activity, Intent intent) {
        // The log line is written before the null check, so it is also written when the intent is
        // null and nothing starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
