/*
 * Static entry points that hand calls straight on to the Bugsnag notifier, the local notification
 * helpers and the OpenUDID manager, and add no logic of their own. The notification methods need
 * an Android context, and they take it from the activity Unity currently runs in. The OpenUDID
 * getters read state that the hosting activity starts filling through OpenUDID_manager.sync during
 * its onCreate.
 */
package com.galrovio.sgmrz91;

import android.content.Context;

import com.bugsnag.android.Bugsnag;
import com.galrovio.sgmrz91.notification.AlarmHelper;
import com.galrovio.sgmrz91.notification.Notifier;
import com.unity3d.player.UnityPlayer;

import org.OpenUDID.OpenUDID_manager;

public class plugin
{
    /**
     * The notification create and cancel methods below pass this activity as their context, so
     * they work only while Unity has a current activity.
     */
    public static Context getMainContext()
    {
        return UnityPlayer.currentActivity;
    }

    //--------------------------------------------------------------
    //Bugsnag
    //--------------------------------------------------------------
    public static void bugsnagRegister(String apiKey)
    {
        Bugsnag.register(apiKey);
    }

    public static void bugsnagSetContext(String context)
    {
        Bugsnag.setContext(context);
    }

    public static void bugsnagSetUserId(String userId)
    {
        Bugsnag.setUserId(userId);
    }

    public static void bugsnagSetReleaseStage(String releaseStageName)
    {
        Bugsnag.setReleaseStage(releaseStageName);
    }

    /**
     * Java varargs hand the arguments on as one array, so a call with no arguments passes an empty
     * array rather than null.
     */
    public static void bugsnagSetNotifyReleaseStages(String... notifyReleaseStages)
    {
        Bugsnag.setNotifyReleaseStages(notifyReleaseStages);
    }

    public static void bugsnagSetAutoNotify(boolean enabled)
    {
        Bugsnag.setAutoNotify(enabled);
    }

    public static void bugsnagSetUseSSL(boolean enabled)
    {
        Bugsnag.setUseSSL(enabled);
    }

    public static void bugsnagSetEndpoint(String endpoint)
    {
        Bugsnag.setEndpoint(endpoint);
    }

    public static void bugsnagSetIgnoreClasses(String... ignoreClasses)
    {
        Bugsnag.setIgnoreClasses(ignoreClasses);
    }

    public static void bugsnagSetProjectPackages(String... projectPackages)
    {
        Bugsnag.setProjectPackages(projectPackages);
    }

    public static void bugsnagSetFilters(String... filters)
    {
        Bugsnag.setFilters(filters);
    }

    /**
     * The tab, key and value go to Bugsnag unchanged, and the value keeps its declared type of
     * Object.
     */
    public static void bugsnagAddToTab(String tabName, String key, Object value)
    {
        Bugsnag.addToTab(tabName, key, value);
    }

    /**
     * The three strings are passed unchanged, so the stack trace text goes to Bugsnag exactly as
     * the caller formatted it.
     */
    public static void bugsnagNotify(
            String exceptionName,
            String exceptionMessage,
            String stacktrace)
    {
        Bugsnag.notify(exceptionName, exceptionMessage, stacktrace);
    }

    //--------------------------------------------------------------
    //Notification
    //--------------------------------------------------------------

    public static boolean notificationIsEnabled()
    {
        return Notifier.isEnabled();
    }

    public static void notificationSetEnabled(boolean value)
    {
        Notifier.setEnabled(value);
    }

    public static boolean notificationIsSoundEnabled()
    {
        return Notifier.isSoundEnabled();
    }

    public static void notificationSetSoundEnabled(boolean value)
    {
        Notifier.setSoundEnabled(value);
    }

    public static boolean notificationIsVibrateEnabled()
    {
        return Notifier.isVibrateEnabled();
    }

    public static void notificationSetVibrateEnabled(boolean value)
    {
        Notifier.setVibrateEnabled(value);
    }

    /**
     * The icon is a fixed drawable resource id compiled into R, so the result is the same on every
     * call.
     */
    public static int getAppIcon()
    {
        return R.drawable.alipay_dialog_info;
    }

    public static void notificationCreate(
            int    notificationId,
            String para,
            long   triggerTime,
            String title,
            String message)
    {
        int iconId = getAppIcon();
        // Scheduling is skipped when the icon id is -1, so no alarm is added without an icon.
        if (iconId != -1)
        {
            // AlarmHelper takes every value as a string, so the numbers are turned into decimal
            // text by concatenation, e.g. id 7 and trigger time 1500 become "7" and "1500".
            AlarmHelper.addAlarm(getMainContext(), title, iconId + "", message, notificationId + "", triggerTime + "", para);
        }
    }

    public static void notificationCancel(int id)
    {
        // Both the scheduled alarm and any notification already shown are removed. The alarm is
        // keyed by the id's string form, and the Notifier by the int.
        AlarmHelper.cancelAlarm(getMainContext(), id + "");
        Notifier.cancel(getMainContext(), id);
    }

    public static void notificationCancelAll()
    {
        // As in notificationCancel, both the pending alarms and the notifications already posted
        // are cleared.
        AlarmHelper.cancelAll(getMainContext());
        Notifier.cancelAll(getMainContext());
    }
    
//--------------------------------------------------------------
//Open UDID
//--------------------------------------------------------------

    public static boolean OpenUdidIsInitialized()
    {
        // Sync is started in the activity's onCreate, so callers can check this before they read
        // the id.
        return OpenUDID_manager.isInitialized();
    }
    
    public static String OpenUdidGet()
    {
        return OpenUDID_manager.getOpenUDID();
    }
}
