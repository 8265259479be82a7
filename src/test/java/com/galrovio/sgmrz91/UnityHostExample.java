/*
 * Runs the whole flow once, with no assertions. The launch intent goes to the launcher, and the
 * intent it starts builds the game activity. The SDK, OpenUDID and notification calls follow.
 * Finally the collected Unity messages, scheduled alarms and saved entries are printed.
 */
package com.galrovio.sgmrz91;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: Unity isn't here, so this does its part. It launches the app as Android would, follows
 * the launcher into the game activity, makes the calls that the game's scripts make, and prints what
 * Unity receives and what was scheduled. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity, the same one Android would start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + launch.getComponent().getClassName());
        sgmrzProxyActivity launcher = Robolectric.buildActivity(sgmrzProxyActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("The launcher started " + next.getComponent().getClassName()
                + " and finished: " + launcher.isFinishing());

        // Built from the launcher's intent, so any extras the launcher forwarded reach the game.
        sgmrzNativeActivity game = Robolectric.buildActivity(sgmrzNativeActivity.class, next).setup().get();
        // Taken from the player, as the scripts do, rather than from the controller.
        sgmrzNativeActivity fromUnity = (sgmrzNativeActivity) UnityPlayer.currentActivity;
        fromUnity.initSDK();
        fromUnity.accountLogin();
        fromUnity.charge(fromUnity.makeSerial() + "&1");
        // SDK results come through the main looper, so idling here delivers them before the
        // messages are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("OpenUDID: " + plugin.OpenUdidGet());

        long time = System.currentTimeMillis() + 60 * 60 * 1000;
        plugin.notificationCreate(1, "", time, "Stamina", "Your stamina is full");
        for (String message : UnityPlayer.messages) {
            System.out.println("Unity received " + message);
        }
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            System.out.println("Scheduled alarm at " + alarm.getTriggerAtMs() + " for notification "
                    + shadowOf(alarm.operation).getSavedIntent().getStringExtra("NOTIFICATION_ID"));
        }
        // The saved entries, keyed by notification id as notificationCreate stored them.
        System.out.println("Saved: " + game.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE).getAll());
    }
}
