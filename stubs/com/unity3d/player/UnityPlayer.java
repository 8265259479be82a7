package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player, which can't be had here. It keeps what the activity tells
 * it, and the messages sent to the game's scripts, so that a test or the example can read them.
 */
public class UnityPlayer {
    public static Activity currentActivity;
    /** The player settings; empty unless a test puts hide_status_bar or gles_mode in them. */
    public static final Bundle settings = new Bundle();
    /** Every UnitySendMessage, in order, as "object.method(message)". */
    public static final List<String> messages = new ArrayList<String>();

    public int glesMode = -1;
    public boolean paused;
    public boolean quit;
    public boolean windowFocus;
    public Configuration configuration;
    public KeyEvent keyMultiple;
    private final View view;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
        view = new View(activity);
    }

    /**
     * Only logs the message and records it here; in Unity this calls the named method on the named
     * GameObject in the game's scripts.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        String text = object + "." + method + "(" + message + ")";
        Log.i("Unity", "UnitySendMessage " + text);
        messages.add(text);
    }

    public Bundle getSettings() {
        return settings;
    }

    public void init(int glesMode, boolean trueColor8888) {
        this.glesMode = glesMode;
    }

    public View getView() {
        return view;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Only sets a flag here; Unity's quit ends the player's process.
     */
    public void quit() {
        quit = true;
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = newConfig;
    }

    public void windowFocusChanged(boolean hasFocus) {
        windowFocus = hasFocus;
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        keyMultiple = event;
        return true;
    }
}
