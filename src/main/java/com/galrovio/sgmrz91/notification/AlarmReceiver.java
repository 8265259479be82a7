/*
 * Receives the alarm broadcast scheduled by AlarmHelper, reads its string extras, converts the id,
 * trigger time and icon to numbers, and passes them to Notifier.create to show the notification.
 */
package com.galrovio.sgmrz91.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * These keys match the literal extra keys that AlarmHelper.addAlarm writes.
	 */
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String TITLE = "TITLE";
	public static final String MESSAGE = "MESSAGE";
	public static final String TRIGGER_TIME = "TRIGGER_TIME";
	public static final String ICON = "ICON";
	public static final String PARA = "PARA";
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		// Show a notification built from the alarm's extras
		Log.d("Unity","AlarmReceiver invoked!");

		Bundle bundle = intent.getExtras();

		String _title = bundle.getString(TITLE);
		String _message = bundle.getString(MESSAGE);
		String _notificationId = bundle.getString(NOTIFICATION_ID);		
		String _triggerTime = bundle.getString(TRIGGER_TIME);
		String _icon = bundle.getString(ICON);
		String _para = bundle.getString(PARA);
		
        // Parse the string extras
        int notificationId;
        // The id must fit in an int for the notification system even though AlarmHelper accepts
        // any string; "7" gives 7, while "abc" logs code (0) and drops the alarm.
        try {
        	notificationId = Integer.parseInt(_notificationId);
        } catch (Exception e) {
        	Log.d("Unity","Unable to process alarm with id: " + _notificationId + "(0)");
        	return;
        }
        
        // The suffixes (0), (1) and (2) tell which field failed: id, trigger time or icon. Any
        // failure ends the method with no notification.
        long triggerTime;
        try {
        	triggerTime = Long.parseLong(_triggerTime);
        } catch (Exception e) {
        	Log.d("Unity","Unable to process alarm with id: " + _notificationId + "(1)");
        	return;
        }
        
        int icon;		
        try {
        	icon = Integer.parseInt(_icon);
        } catch (Exception e) {
			Log.d("Unity","Unable to process alarm with id: " + _notificationId + "(2)");
        	return;
        }
        
        Notifier.create(context, notificationId, _para, triggerTime, icon, _title, _message);
	}
}
