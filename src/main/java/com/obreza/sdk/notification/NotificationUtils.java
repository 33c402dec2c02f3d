/*
 * Builds and posts local notifications from AlarmData and recognizes the launch intents those
 * notifications produce. createNotification resolves the app's launcher activity, fills in a
 * default title and requires content and a channel. It attaches a tap intent back to that activity
 * and a delete intent to AlarmDismissReceiver, then posts under the alarm id, plus the tag when
 * one is set. isNotificationIntent and getNotificationInfo read the extras written there, and the
 * remove methods cancel posted notifications.
 */
package com.obreza.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import res.NotificationIcons;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtils {

    /**
     * These keys are written into the tap intent's extras, and isNotificationIntent matches on the
     * type key's value. They are public and not final, so reassigning one changes both the writing
     * and the matching.
     */
    public static String INTENT_KEY_TYPE = "Type";
    public static String INTENT_KEY_TYPE_VALUE = "AdventureCity Notification";
    public static String INTENT_KEY_TAG = "tag";
    public static String INTENT_KEY_TITLE = "title";
    public static String INTENT_KEY_CONTENT = "content";

    /**
     * Read as alternating off and on durations in milliseconds: 0 off, 250 on, 250 off, 250 on,
     * which gives two short pulses.
     */
    private static final long[] DEFAULT_VIBRATE_PATTERN = { 0, 250, 250, 250 };

    private static final String TAG = NotificationUtils.class.getSimpleName();
    /**
     * Each failure path only logs: no launcher class, empty content or empty channel returns
     * without posting, and any exception is caught and logged.
     */
    public static void createNotification(Context context, AlarmData alarmData) {
        try {
            Class<?> mainActivityClass = getMainActivityClass(context);
            if (mainActivityClass == null) {
                Log.e(TAG, "No activity class found for the notification");
            } else {
                String title, message, tag;

                NotificationManager notificationManager = getNotificationManager(context);

                title = alarmData.title;
                // A null or empty title falls back to the app's label and is written back into
                // alarmData, so the intent extras and the content title below both carry the
                // label.
                if (title == null || title.equals("")) {
                    ApplicationInfo ai = context.getApplicationInfo();
                    title = context.getPackageManager().getApplicationLabel(ai).toString();
                    alarmData.title = title;
                }

                message = alarmData.content;
                if (message == null || message.equals("")) {
                    Log.d(TAG, "Cannot send to notification centre because there is no 'message' found");
                    return;
                }

                String channel = alarmData.channel;

                if (channel == null || channel.equals("")) {
                    Log.d(TAG, "Cannot send to notification centre because there is no 'channel' found");
                    return;
                }

                Intent notificationIntent = new Intent(context, mainActivityClass);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.putExtra(INTENT_KEY_TYPE, INTENT_KEY_TYPE_VALUE);
                notificationIntent.putExtra(INTENT_KEY_TAG, alarmData.tag);
                notificationIntent.putExtra(INTENT_KEY_TITLE, alarmData.title);
                notificationIntent.putExtra(INTENT_KEY_CONTENT, alarmData.content);

                // The alarm id is the request code, so each alarm gets its own tap PendingIntent.
                // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id; for
                // example, reposting alarm 3 refreshes alarm 3's extras without touching alarm
                // 4's.
                PendingIntent pendingAlarmIntent = PendingIntent.getActivity(context, alarmData.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, alarmData.channel)
                        .setSmallIcon(NotificationIcons.smallIcon)
                        .setContentTitle(alarmData.title)
                        .setContentText(alarmData.content)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                        .setSound(null)
                        .setAutoCancel(true)
                        .setDeleteIntent(createOnDismissedIntent(context, alarmData.id));

                // From O on, the channel controls sound and vibration. Creating a channel whose id
                // already exists does not change its importance, so the first creation for an id
                // fixes those settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String notiChannelId = alarmData.channel;
                    NotificationChannel notiChannel = new NotificationChannel(notiChannelId, "Alarm Notify", NotificationManager.IMPORTANCE_HIGH);

                    notiChannel.enableLights(true);
                    notiChannel.setVibrationPattern(null);

                    // The vibration plays at once through the Vibrator, with repeat index -1
                    // meaning a single play, because the channel's own pattern was set to null
                    // above.
                    if (alarmData.isVibrate()) {
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator.hasVibrator()) {
                            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(DEFAULT_VIBRATE_PATTERN, -1);
                            vibrator.vibrate(vibrationEffect);
                        }
                    }

                    notificationManager.createNotificationChannel(notiChannel);
                    notificationBuilder.setChannelId(alarmData.channel);
                } else {
                    // Before O, the pattern is set on the notification itself; null leaves it
                    // without vibration.
                    notificationBuilder.setVibrate(alarmData.isVibrate() ? DEFAULT_VIBRATE_PATTERN : null);
                }

                notificationBuilder.setContentIntent(pendingAlarmIntent);
                Notification builtNotification = notificationBuilder.build();

                tag = alarmData.tag;

                // A tagged notification is keyed by tag and id together. removeFiredNotification
                // cancels by id alone, which matches untagged ones, while cancelAll removes both
                // kinds.
                if (tag!=null && !tag.equals("")) {
                    Log.d(TAG, "notification done with tag");
                    notificationManager.notify(alarmData.tag, alarmData.id, builtNotification);
                } else {
                    Log.d(TAG, "notification done");
                    notificationManager.notify(alarmData.id, builtNotification);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to send notification", e);
        }
    }

    // Broadcast sent to AlarmDismissReceiver when the notification is dismissed.
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, AlarmDismissReceiver.class);
        intent.putExtra(Constants.DISMISSED_NOTIFICATION_ID, notificationId);
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Loads the class named by the package's launch intent and returns null when that class cannot
     * be loaded.
     */
    private static Class<?> getMainActivityClass(Context context) {
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        String className = launchIntent.getComponent().getClassName();

        try {
            //loading the Main Activity class dynamically
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null bundle. Otherwise it returns a map whose "push_tag" holds the tag
     * extra, which is null when that extra is absent.
     */
    public static Map<String, String> getNotificationInfo(Bundle bundle) {
        Map<String, String> notificationMap = null;
        if (bundle != null) {
            notificationMap = new HashMap<>();
            notificationMap.put("push_tag", bundle.getString(INTENT_KEY_TAG));

        }

        return notificationMap;
    }

    /**
     * True only when the extras carry the type key with exactly the value createNotification
     * writes.
     */
    public static boolean isNotificationIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return false;
        }

        Bundle extras = intent.getExtras();
        if (extras.containsKey(INTENT_KEY_TYPE) && extras.getString(INTENT_KEY_TYPE).equals(INTENT_KEY_TYPE_VALUE)) {
            return true;
        }

        return false;
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void removeFiredNotification (Context context, int id){
        try{
            final NotificationManager notificationManager = getNotificationManager(context);
            notificationManager.cancel(id);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void removeAllFiredNotifications(Context context){
        try{
            final NotificationManager notificationManager = getNotificationManager(context);
            notificationManager.cancelAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
