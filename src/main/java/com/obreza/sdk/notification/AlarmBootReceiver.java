/*
 * Listens only for the boot broadcast. It reads every stored alarm from the alarm database and
 * hands each one to AlarmUtils.startAlarm to be scheduled again.
 */
package com.obreza.sdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot: after boot this schedules every stored alarm again.
 * AlarmUtils enables it only while alarms are stored.
 */
public class AlarmBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast is ignored.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        // An empty list schedules nothing.
        for (AlarmData alarm : AlarmUtils.getAlarmDB(context).getAlarmList()) {
            AlarmUtils.startAlarm(context, alarm);
        }
    }
}
