/*
 * Schedules, cancels and removes alarm broadcasts to AlarmReceiver through AlarmManager. The alarm
 * id is the PendingIntent request code, so each id has one pending broadcast. Removal cancels that
 * broadcast, deletes the stored alarm, then enables or disables the boot receiver depending on
 * whether any alarm remains. cancelAlarm stops any alarm on a manual call but only one-time alarms
 * otherwise.
 */
package com.obreza.sdk.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

public class AlarmUtils {
  private static final String TAG = AlarmUtils.class.getSimpleName();

  public static AlarmManager getAlarmManager(Context context) {
    return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
  }

  public static AlarmDatabase getAlarmDB(Context context) {

    return AlarmDatabase.getInstance(context);
  }

  public static void startAlarm(Context context, AlarmData alarm) {
    try {
      int id = alarm.id;

      Intent startNotification = new Intent(context, AlarmReceiver.class);
      startNotification.putExtra("intentType", Constants.ADD_INTENT);
      startNotification.putExtra("PendingId", alarm.id);

      // FLAG_UPDATE_CURRENT makes a second startAlarm for the same id replace the extras of the
      // existing PendingIntent instead of adding another.
      PendingIntent pendingIntent =
              PendingIntent.getBroadcast(context, id, startNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      AlarmManager alarmMgr = getAlarmManager(context);
      Log.d(TAG, "startAlarm: " + (alarm.elapsedTimePoint - SystemClock.elapsedRealtime()));

      // Both branches use the elapsed-realtime clock that AlarmData used for elapsedTimePoint; any
      // repeat type other than once or repeat schedules nothing.
      if (alarm.repeatType.equals("once")) {
        long triggerAtTime = alarm.elapsedTimePoint;
        alarmMgr.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
      } else if (alarm.repeatType.equals("repeat")) {
        long triggerAtTime = alarm.elapsedTimePoint;
        long interval = alarm.getRealInterval();
        // The period comes from getRealInterval; for example, hourly with 2 gives 7,200,000 ms
        // between broadcasts after the first.
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, interval, pendingIntent);
      } else {
        Log.d(TAG, "Repeat type should either be once or repeat");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void enableBootReceiver(Context context) {
    try {
      ComponentName receiver = new ComponentName(context, AlarmBootReceiver.class);

      PackageManager pm = context.getPackageManager();
      // Only an explicitly disabled receiver is switched on; the default state is left as it is.
      if (pm.getComponentEnabledSetting(receiver) ==
          PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {

        pm.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void disableBootReceiver(Context context) {
    try {
      ComponentName receiver = new ComponentName(context, AlarmBootReceiver.class);
      PackageManager pm = context.getPackageManager();

      pm.setComponentEnabledSetting(receiver,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Enables the boot receiver when at least one alarm is stored and disables it when none is.
   */
  public static void setBootReceiver(Context context) {
    try {
      AlarmDatabase db = getAlarmDB(context);

      List<AlarmData> list = db.getAlarmList();
      if (list.size() > 0) {
        enableBootReceiver(context);
      } else {
        disableBootReceiver(context);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void stopAlarm(Context context, AlarmData alarmData) {
    try {
      // Extras are ignored when PendingIntents are matched, so this bare intent with the same
      // request code and receiver class finds the one startAlarm created.
      Intent alarmReceiverIntent = new Intent(context, AlarmReceiver.class);
      PendingIntent pendingIntent =
          PendingIntent.getBroadcast(context, alarmData.id,
              alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      AlarmManager alarmMgr = getAlarmManager(context);

      alarmMgr.cancel(pendingIntent);
      // The row is deleted before setBootReceiver counts the stored alarms, so the removed alarm
      // is not counted.
      getAlarmDB(context).delete(alarmData.id);
      setBootReceiver(context);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Stops only repeating alarms; a one-time alarm with this id stays scheduled and stored.
   */
  public static void deleteRepeatingAlarm(Context context, int alarmId) {
    try {
      AlarmData alarmData = getAlarmDB(context).getAlarmData(alarmId);
      if (alarmData.repeatType.equals("repeat")) {
        stopAlarm(context, alarmData);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void cancelAlarm(Context context, AlarmData alarmData, boolean manual) {
    // Called by deleteAlarm with manual true and by doCancelAlarm with manual false.
    if (alarmData.repeatType.equals("once") || manual) {
      stopAlarm(context, alarmData);
    }
  }

  public static void deleteAlarm(Context context, int alarmId) {
    try {
      AlarmDatabase db = getAlarmDB(context);
      AlarmData alarm = db.getAlarmData(alarmId);
      cancelAlarm(context, alarm, true);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void doCancelAlarm(Context context, int alarmId) {
    try {
      AlarmDatabase db = getAlarmDB(context);
      AlarmData alarm = db.getAlarmData(alarmId);
      cancelAlarm(context, alarm, false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
