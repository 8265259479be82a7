/*
 * Schedules, cancels and records local notification alarms. addAlarm packs the fields into a
 * broadcast Intent for AlarmReceiver, hands it to AlarmManager as a wall-clock wakeup, and stores
 * the same fields as one joined string under the id in the private "LocalNotification"
 * preferences. cancelAlarm and cancelAll undo both halves, and AlarmRestoreOnBoot reads the stored
 * strings back to reschedule.
 */
package com.galrovio.sgmrz91.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class AlarmHelper {
	/**
	 * AlarmRestoreOnBoot splits on this as a regex, which matches literally because it holds only
	 * tabs and letters.
	 */
	public static final String SPERATE_STRING = "\tMZ\t";

	public static boolean addAlarm(Context context, String title, String icon,
			String message, String notificationId, String triggerTime, String para) {
		Intent i = new Intent(context, AlarmReceiver.class);
		// The action is the id, so each id maps to its own PendingIntent even though every call
		// uses request code 0; Intent matching ignores extras.
		i.setAction("" + notificationId);
		i.putExtra("TITLE", title);
		i.putExtra("MESSAGE", message);
		i.putExtra("NOTIFICATION_ID", notificationId);
		i.putExtra("TRIGGER_TIME", triggerTime);
		i.putExtra("ICON", icon);
		i.putExtra("PARA", para);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = getAlarmManager(context);
		// triggerTime must be epoch milliseconds as decimal text; a non-numeric value throws here,
		// before anything is persisted.
		mgr.set(AlarmManager.RTC_WAKEUP, Long.parseLong(triggerTime), pi);

		// The field order is title, message, id, icon, time, para, e.g.
		// "Hi\tMZ\tGo\tMZ\t7\tMZ\t12\tMZ\t5000\tMZ\tk", and AlarmRestoreOnBoot reads by these
		// positions.
		String savedText = title + SPERATE_STRING + message + SPERATE_STRING
				+ notificationId + SPERATE_STRING + icon + SPERATE_STRING
				+ triggerTime + SPERATE_STRING + para;
		persistAlarm(context, notificationId, savedText);

		return true;
	}

	public static boolean cancelAlarm(Context context, String notificationId) {
		Intent i = new Intent(context, AlarmReceiver.class);
		// Only the action has to match addAlarm's Intent for AlarmManager to find the scheduled
		// alarm.
		i.setAction("" + notificationId);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager mgr = getAlarmManager(context);
		boolean success = false;
		try {
			unpersistAlarm(context, notificationId);
			mgr.cancel(pi);
			success = true;
		} catch (Exception e) {

		}
		return success;

	}

	public static boolean cancelAll(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"LocalNotification", Context.MODE_PRIVATE);
		// The ids are read before the clear below; each is then passed to cancelAlarm, whose own
		// removal finds nothing left.
		Map<String, ?> alarms = settings.getAll();
		Set<String> alarmIds = alarms.keySet();

		unpersistAlarmAll(context);

		for (final String alarmId : alarmIds) {
			Log.d("Unity", "Canceling notification with id: " + alarmId);
			cancelAlarm(context, alarmId);
		}

		return true;

	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	private static boolean persistAlarm(Context context, String alarmId,
			String savedText) {
		SharedPreferences settings = context.getSharedPreferences(
				"LocalNotification", Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString(alarmId, savedText);
		return settingsEditor.commit();
	}

	private static boolean unpersistAlarm(Context context, String alarmId) {
		SharedPreferences settings = context.getSharedPreferences(
				"LocalNotification", Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.remove(alarmId);
		return settingsEditor.commit();
	}

	private static boolean unpersistAlarmAll(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"LocalNotification", Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.clear();
		return settingsEditor.commit();
	}
}
