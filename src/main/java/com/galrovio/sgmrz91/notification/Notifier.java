/*
 * Builds and posts system notifications and cancels them by id. Three static switches, true on
 * load, gate whether create posts anything and whether it adds sound and vibration. create
 * attaches an Intent opening an activity looked up by name and posts under the integer id. A later
 * create with the same id replaces the notification, and cancel or cancelAll removes it.
 */
package com.galrovio.sgmrz91.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Notifier{

    /**
     * These are static, so every caller in the process shares them, and they reset to true when
     * the process restarts.
     */
    private static boolean enabled = true;
    private static boolean soundEnabled = true;
    private static boolean vibrateEnabled = true;
    
    public static boolean isEnabled(){
    	return enabled;
    }
    
    public static void setEnabled(boolean flag){
    	enabled = flag;
    }
    
    public static boolean isSoundEnabled(){
    	return soundEnabled;
    }
    
    public static void setSoundEnabled(boolean flag){
    	soundEnabled = flag;
    }
    
    public static boolean isVibrateEnabled(){
    	return vibrateEnabled;
    }
    
    public static void setVibrateEnabled(boolean flag){
    	vibrateEnabled = flag;
    }    
    
    public static void create(Context context, int notificationId, String para, long playTime, int icon, String title, String message) {
    	// If disabled, only log a warning
    	if (isEnabled()) {
	    	Notification notification = new Notification();
	    	notification.icon = icon;
	    	// Lights are always on; the sound and vibration bits are ORed in per switch, e.g. both
	    	// on gives DEFAULT_LIGHTS|DEFAULT_SOUND|DEFAULT_VIBRATE.
	    	notification.defaults = Notification.DEFAULT_LIGHTS;
    		if (isSoundEnabled()) {
    			notification.defaults |= Notification.DEFAULT_SOUND;
    		}
    		if (isVibrateEnabled()) {
    			notification.defaults |= Notification.DEFAULT_VIBRATE;
    		}
	    	// Auto-cancel removes the notification once the user taps it.
	    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
	     	// The time shown is the scheduled trigger time, not the moment of posting.
	     	notification.when = playTime;
	     	Log.d("Unity", String.format("currTime:%d", System.currentTimeMillis()));
	     	notification.tickerText = message;
	
	     	try {
	     		// The target activity is looked up by name at runtime; if the class is absent, the
	     		// catch below logs and nothing is posted.
	     		Intent intent = new Intent(context, Class.forName("com.galrovio.sgmrz91.sgmrzProxyActivity"));
	     		// The extras carry the id, para, title and message to the opened activity, with
	     		// para sent under the key NotificationApiKey.
	     		intent.putExtra("NotificationID",notificationId);
	     		intent.putExtra("NotificationApiKey",para);
	     		intent.putExtra("NotificationTitle",title);
	     		intent.putExtra("NotificationMessage",message);
	     		
	     		// NEW_TASK is needed to start an activity from a non-activity context such as a
	     		// receiver. SINGLE_TOP with CLEAR_TOP reuses a running instance instead of
	     		// stacking a new one.
	     		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		
	             // The notification id is the request code, so each id keeps its own
	             // PendingIntent. FLAG_UPDATE_CURRENT overwrites the extras of an earlier one with
	             // the same id.
	             PendingIntent contentIntent = 
	            		 PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	             // deprecated API
	             notification.setLatestEventInfo(context, title,
				            		 message, contentIntent);
	             
	             NotificationManager notificationManager =
	                     (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	             notificationManager.notify(notificationId, notification);
	     	} catch (ClassNotFoundException e) {
				Log.w("Unity", "Failed to create notificaiton.");
	     	}
    	} else {
			Log.w("Unity", "Notificaitons disabled.");
    	}
	}

	public static void cancel(Context context, int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
	}
    
    public static void cancelAll(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
