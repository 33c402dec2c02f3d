/*
 * Checks local notifications end to end: ADD_NOTIFICATION schedules an AlarmManager alarm and
 * stores a row in AlarmDatabase, firing the alarm posts a notification, its content intent
 * relaunches AppActivity, its delete intent ends or keeps the alarm, and BOOT_COMPLETED re-arms
 * stored alarms. Setup builds on BridgeCase and then holds Robolectric shadows of the alarm and
 * notification managers, which every test reads to see what was scheduled and posted. send idles
 * the main looper after each event so the handler's work is done before any assertion. The
 * engine's notification switch and the database's restart and upgrade behaviour are covered too.
 */
package com.obreza.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;

import com.obreza.sdk.BridgeCase;
import com.obreza.sdk.EventDispatcher;

import java.time.Duration;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** The game's local notifications: ADD/REMOVE_NOTIFICATION, the alarm firing, tap, dismissal and boot. */
public class NotificationMgrTest extends BridgeCase {
    private Application app;
    private AlarmManager alarmManager;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager posted;

    @Override
    @Before
    public void startGame() throws Exception {
        // JUnit runs only this override, not the base @Before, so without this call the base setup
        // would never run.
        super.startGame();
        app = RuntimeEnvironment.getApplication();
        alarmManager = app.getSystemService(AlarmManager.class);
        alarms = shadowOf(alarmManager);
        posted = shadowOf(app.getSystemService(NotificationManager.class));
    }

    private static void send(String code, String json) {
        EventDispatcher.acceptNativeEvent(code, json);
        // 50 ms of looper time lets the posted work for the event finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Builds the event with tag daily and channel gifts fixed; interval_params multiplies the
     * named interval and count_down is the delay in ms, e.g. weekly with 4 gives 4*7*24*60*60*1000
     * = 2,419,200,000 ms.
     */
    private static void add(int id, String repeat, String interval, int params, int countDown) {
        send("ADD_NOTIFICATION", "{\"id\":" + id + ",\"tag\":\"daily\",\"title\":\"Gift\",\"content\":\"Come back\","
                + "\"channel\":\"gifts\",\"vibrate\":0,\"repeat_type\":\"" + repeat + "\",\"interval\":\"" + interval
                + "\",\"interval_params\":" + params + ",\"count_down\":" + countDown + "}");
    }

    /**
     * Tests expect AlarmBootReceiver enabled while a repeat alarm is stored and disabled once it
     * is removed.
     */
    private int bootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AlarmBootReceiver.class));
    }

    @Test
    public void onceAlarmPostsItsNotificationWhoseTapOpensTheGameAndDismissalEndsIt() throws Exception {
        // Read before the event, so the trigger time must be this plus the 60000 ms count_down,
        // within 50 ms.
        long due = SystemClock.elapsedRealtime() + 60000;
        add(7, "once", "", 0, 60000);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Elapsed-realtime time counts from boot, and the wakeup type fires even with the device
        // asleep.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(due, alarm.getTriggerAtMs(), 50);
        // A once alarm carries no repeat interval.
        assertEquals(0, alarm.getIntervalMs());

        // Firing runs the alarm's PendingIntent; the idle lets the notification be posted under
        // tag daily and id 7.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = posted.getNotification("daily", 7);
        assertEquals("gifts", notification.getChannelId());
        // The channel named in the event has actually been created.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("gifts"));

        // The tap launches the game, which tracks a push launch and re-arms the stored alarm.
        alarmManager.cancel(alarm.operation);
        // The intent saved in the content PendingIntent is what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(AppActivity.class, tap).setup();
        // tracked comes from the base class; the launch must have recorded a push entry carrying
        // the notification's tag.
        assertTrue(tracked.toString(), tracked.contains("push {push_tag=daily}"));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Dismissing a once notification cancels its alarm and deletes its stored row.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(AlarmDatabase.getInstance(app).getAlarmData(7));
    }

    @Test
    public void repeatAlarmKeepsItsIntervalThroughDismissAndBootUntilRemoved() throws Exception {
        add(8, "repeat", "weekly", 4, 1000);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(4L * 7 * 24 * 60 * 60 * 1000, alarm.getIntervalMs());
        // Storing a repeat alarm switches the boot receiver on so the alarm can be rebuilt after a
        // reboot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike once, dismissing a repeat notification keeps both the alarm and the stored row.
        posted.getNotification("daily", 8).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alarms.getScheduledAlarms().isEmpty());
        assertNotNull(AlarmDatabase.getInstance(app).getAlarmData(8));

        alarmManager.cancel(alarm.operation); // a reboot forgets alarms
        // The boot broadcast rebuilds the alarm from the stored row with the same interval.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(alarm.getIntervalMs(), alarms.peekNextScheduledAlarm().getIntervalMs());

        // Removal clears alarm and row, and with no alarm left stored the boot receiver is
        // switched off again.
        send("REMOVE_NOTIFICATION", "{\"id\":8}");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(AlarmDatabase.getInstance(app).getAlarmData(8));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void engineAsksWhetherNotificationsAreOnAndOpensTheirSettings() {
        // isNotificationEnable follows the notification manager's enabled flag, and the settings
        // screen is started from the game activity with the package as extra.
        assertTrue(Cocos2dxHelper.isNotificationEnable());
        posted.setNotificationsEnabled(false);
        assertFalse(Cocos2dxHelper.isNotificationEnable());
        Cocos2dxHelper.goNotificationSettings();
        Intent settings = shadowOf(game.get()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void afterARestartStoredAlarmsAreListedReplacedAndDeleted() {
        add(10, "once", "", 0, 1000);
        add(11, "once", "", 0, 1000);
        // A new AlarmDatabase over the same application reads the rows written through
        // getInstance, as after a restart.
        AlarmDatabase restarted = new AlarmDatabase(app);
        assertNotNull(restarted.getAlarmData(10));
        assertEquals(2, restarted.getAlarmList().size());

        restarted = new AlarmDatabase(app);
        // Inserting an existing id replaces its row: later reads of 11 show the generated data's
        // tag.
        restarted.insert(11, AlarmData.generateTestData(11));
        restarted.delete(10);
        restarted = new AlarmDatabase(app);
        assertNull(restarted.getAlarmData(10));
        assertEquals("test", restarted.getAlarmData(11).tag);
    }

    @Test
    public void upgradeRecreatesAnEmptyAlarmTable() {
        add(9, "once", "", 0, 1000);
        AlarmDatabase db = AlarmDatabase.getInstance(app);
        // The upgrade from 1 to 2 leaves alarm_table present but empty; queryNumEntries would
        // throw if the table were missing.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "alarm_table"));
    }
}
