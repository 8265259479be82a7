/*
 * Checks the local-notification calls. notificationCreate schedules an RTC_WAKEUP alarm and saves
 * an entry under the id in the "LocalNotification" preferences. The alarm's broadcast to
 * AlarmReceiver posts the notification, and tapping it reaches the launcher with its extras. The
 * helpers find an alarm by the id string in its PendingIntent, fire it, and drain the main looper
 * so the receiver runs. The enable, sound and vibrate switches are static, so each test turns them
 * all on first.
 */
package com.galrovio.sgmrz91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galrovio.sgmrz91.notification.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * One hour ahead, so the alarm is still in the future when it is scheduled.
     */
    private final long time = System.currentTimeMillis() + 60 * 60 * 1000;
    private Context game;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void startGame() {
        plugin.notificationSetEnabled(true);
        plugin.notificationSetSoundEnabled(true);
        plugin.notificationSetVibrateEnabled(true);
        game = Robolectric.buildActivity(sgmrzNativeActivity.class).setup().get();
        alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ScheduledAlarm alarmFor(String id) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Ids travel as strings in the intent extra, so 7 is looked up as "7". The helper
            // returns null when no scheduled alarm carries the id.
            if (id.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlarmReceiver.NOTIFICATION_ID))) {
                return alarm;
            }
        }
        return null;
    }

    private Notification fire(String id) {
        // fireAlarm sends the PendingIntent, and idling the main looper lets the receiver run
        // before the notification is read.
        shadowOf(alarms).fireAlarm(alarmFor(id));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is posted under the numeric id, so "7" is read back as 7. The result is
        // null if nothing was posted.
        return shadowOf(notifications).getNotification(Integer.parseInt(id));
    }

    private String saved(String id) {
        return game.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE).getString(id, null);
    }

    @Test
    public void notificationIsScheduledSavedPostedAndOpensTheLauncher() {
        plugin.notificationCreate(7, "key", time, "Title", "Message");
        plugin.notificationCreate(8, "", time, "Newer", "Text");

        ScheduledAlarm alarm = alarmFor("7");
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(time, alarm.getTriggerAtMs());
        assertNotNull(saved("7"));

        Notification notification = fire("7");
        // Posting 8 comes before the tap-intent checks, so those checks also show that a later
        // notification does not overwrite 7's extras.
        fire("8");
        assertEquals(R.drawable.alipay_dialog_info, notification.icon);
        assertEquals("Title", shadowOf(notification).getContentTitle());
        assertEquals("Message", shadowOf(notification).getContentText());
        assertEquals(time, notification.when);
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        // With all three switches on, the defaults combine lights, sound and vibration.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(sgmrzProxyActivity.class.getName(), tap.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // The mask requires these five flags and allows any others.
        assertEquals(flags, tap.getFlags() & flags);
        // Feeding the tap intent to the launcher checks that it forwards the id as an int and the
        // key, title and message as strings.
        sgmrzProxyActivity launcher = Robolectric.buildActivity(sgmrzProxyActivity.class, tap).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(sgmrzNativeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("NotificationID", 0));
        assertEquals("key", started.getStringExtra("NotificationApiKey"));
        assertEquals("Title", started.getStringExtra("NotificationTitle"));
        assertEquals("Message", started.getStringExtra("NotificationMessage"));
    }

    @Test
    public void switchesTurnOffSoundVibrationOrTheWholeNotification() {
        plugin.notificationCreate(1, "", time, "T", "M");
        plugin.notificationCreate(2, "", time, "T", "M");
        plugin.notificationCreate(3, "", time, "T", "M");

        // All three were created with every switch on. The switches are read when an alarm fires,
        // not when it is created.
        plugin.notificationSetSoundEnabled(false);
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, fire("1").defaults);
        plugin.notificationSetSoundEnabled(true);
        plugin.notificationSetVibrateEnabled(false);
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, fire("2").defaults);
        plugin.notificationSetEnabled(false);
        // With notifications off, the alarm still fires but nothing is posted.
        assertNull(fire("3"));
    }

    @Test
    public void alarmThatDoesNotParseIsOnlyLogged() {
        // Each row spoils one field: a non-numeric id, a non-numeric trigger time or a non-numeric
        // icon. Each must be dropped without posting or throwing.
        String[][] extras = {{"x", "1000", "1"}, {"4", "soon", "1"}, {"5", "1000", "icon"}};
        for (String[] extra : extras) {
            Intent intent = new Intent(game, AlarmReceiver.class)
                    .putExtra(AlarmReceiver.NOTIFICATION_ID, extra[0])
                    .putExtra(AlarmReceiver.TRIGGER_TIME, extra[1])
                    .putExtra(AlarmReceiver.ICON, extra[2]);
            // Sent straight to AlarmReceiver, with no alarm involved.
            game.sendBroadcast(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelRemovesTheAlarmTheEntryAndTheNotification() {
        plugin.notificationCreate(7, "", time, "T", "M");
        plugin.notificationCreate(8, "", time, "T", "M");
        fire("7");
        // Notification 7 is now both shown and scheduled again, so cancel must remove the posted
        // notification as well as the new alarm and entry.
        plugin.notificationCreate(7, "", time, "T", "M");

        plugin.notificationCancel(7);
        assertNull(alarmFor("7"));
        assertNull(saved("7"));
        assertNull(shadowOf(notifications).getNotification(7));
        // Cancelling one id leaves the others in place.
        assertNotNull(alarmFor("8"));

        plugin.notificationCreate(9, "", time, "T", "M");
        fire("9");
        // cancelAll clears every alarm, the whole preferences file and every posted notification,
        // including 9, which was already shown.
        plugin.notificationCancelAll();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(game.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void savedAlarmsAreScheduledAgainAfterReboot() {
        plugin.notificationCreate(7, "key", time, "Title", "Message");
        // One millisecond later, so the two restored alarms can be told apart by trigger time.
        plugin.notificationCreate(8, "", time + 1, "Other", "Text");
        // A reboot forgets the alarms, not the saved entries.
        alarms.cancel(alarmFor("7").operation);
        alarms.cancel(alarmFor("8").operation);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // The boot receiver rebuilds each alarm from its saved entry, with the same trigger time,
        // title and message. The icon comes back as the resource id written as decimal text.
        game.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent restored = shadowOf(alarmFor("7").operation).getSavedIntent();
        assertEquals(time, alarmFor("7").getTriggerAtMs());
        assertEquals("Title", restored.getStringExtra(AlarmReceiver.TITLE));
        assertEquals("Message", restored.getStringExtra(AlarmReceiver.MESSAGE));
        assertEquals(String.valueOf(R.drawable.alipay_dialog_info), restored.getStringExtra(AlarmReceiver.ICON));
        assertEquals(time + 1, alarmFor("8").getTriggerAtMs());
        Notification notification = fire("7");
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        // The saved api key survives the reboot and reaches the tap intent.
        assertEquals("key", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("NotificationApiKey"));
    }
}
