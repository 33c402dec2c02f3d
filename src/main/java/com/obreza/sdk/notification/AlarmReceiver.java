/*
 * Handles the broadcast scheduled by AlarmUtils.startAlarm. For the add intent type it looks up
 * the alarm under the PendingId extra, posts its notification and updates the boot receiver
 * setting from the stored alarm count. If no alarm is stored under the id, it does nothing.
 */
package com.obreza.sdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
  private static final String TAG = AlarmReceiver.class.getSimpleName();

  AlarmData alarmData = null;
  int id;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      // The application context, not the broadcast's context, is handed to the shared database and
      // the notification code.
      Context stableContext = context.getApplicationContext();
      AlarmDatabase db = AlarmDatabase.getInstance(stableContext);

      try {
        String intentType = intent.getExtras().getString("intentType");
        if (Constants.ADD_INTENT.equals(intentType)) {
          id = intent.getExtras().getInt("PendingId");

          try {
            alarmData = db.getAlarmData(id);

            if (null != alarmData) {
              NotificationUtils.createNotification(stableContext, alarmData);
              AlarmUtils.setBootReceiver(stableContext);

              Log.d(TAG, "alarm start: " + alarmData.toString() + ", alarms left: " + db.getAlarmList().size());
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
