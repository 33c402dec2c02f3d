/*
 * When a notification is dismissed, reads its id from the extras, removes that fired notification,
 * and cancels the alarm with the same id as a non-manual cancel, which stops only one-time alarms.
 */
package com.obreza.sdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmDismissReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      int notificationId = intent.getExtras().getInt(Constants.DISMISSED_NOTIFICATION_ID);
      NotificationUtils.removeFiredNotification(context, notificationId);

      Context stableContext = context.getApplicationContext();
      AlarmUtils.doCancelAlarm(stableContext, notificationId);
    } catch (Exception e) {
      System.err.println("Exception when handling notification dismiss. " + e);
    }
  }
}
