/*
 * Reschedules every alarm saved in the "LocalNotification" preferences when this receiver fires.
 * It splits each stored string back into its fields and calls AlarmHelper.addAlarm, which rewrites
 * the same record.
 */
package com.galrovio.sgmrz91.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class AlarmRestoreOnBoot extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences alarmSettings = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
		Map<String, ?> alarms = alarmSettings.getAll();
		Set<String> alarmIds = alarms.keySet();
		
		for (final String alarmId : alarmIds) {
			String[] arr = alarmSettings.getString(alarmId, "").split(AlarmHelper.SPERATE_STRING);
			
			// Positions follow the order addAlarm joins the fields in. That differs from
			// addAlarm's parameter list, so the call below passes icon before message.
			String title = arr[0];
			String message = arr[1];
			String notificationId = arr[2];
			String icon = arr[3];
			String triggerTime = arr[4];
			// split drops a trailing empty para, and entries saved before para was kept have none.
			String para = arr.length > 5 ? arr[5] : "";

        	AlarmHelper.addAlarm(context, title, icon, message, notificationId, triggerTime, para);
        
        	Log.d("Unity", String.format("AlarmRestoreOnBoot: Successfully restored alarms(%s) upon reboot", notificationId));
		}
	}
}
