/*
 * Drives the launcher and game activities under Robolectric. UnityPlayer's public fields record
 * what the activity handed on to it. The launcher tests seed old SharedPreferences files and check
 * what is copied into the package-named file before the launcher starts sgmrzNativeActivity and
 * finishes. The game tests follow one activity through its lifecycle and check each event it
 * forwards.
 */
package com.galrovio.sgmrz91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LauncherAndPlayerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void clearPlayerSettings() {
        // The settings are static, so without this the values from
        // playerSettingsChooseFullScreenAndGlesMode would leak into later tests.
        UnityPlayer.settings.clear();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private sgmrzProxyActivity launch(Intent intent) {
        return Robolectric.buildActivity(sgmrzProxyActivity.class, intent).setup().get();
    }

    @Test
    public void launcherMigratesPrefsStartsTheGameWithItsExtrasAndFinishes() {
        prefs("com.galrovio.sgmrz91.sgmrzActivity").edit()
                .putInt("level", 3).putFloat("volume", 0.5f).putString("name", "old")
                .putBoolean("tutorial", true).commit();
        // Both files hold "name", and the value from the native-activity file wins, giving
        // "newer".
        prefs("com.galrovio.sgmrz91.sgmrzNativeActivity").edit().putString("name", "newer").commit();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // An extra on the launch intent must reach the game activity unchanged.
        intent.putExtra("NotificationID", 7);

        sgmrzProxyActivity launcher = launch(intent);

        Map<String, ?> copied = prefs(app.getPackageName()).getAll();
        assertEquals(3, copied.get("level"));
        assertEquals(0.5f, copied.get("volume"));
        assertEquals("newer", copied.get("name"));
        assertFalse(copied.containsKey("tutorial"));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(sgmrzNativeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("NotificationID", 0));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launcherLeavesPrefsAloneOncePackagePrefsExist() {
        prefs(app.getPackageName()).edit().putInt("level", 9).commit();
        // The package file is not empty here, so nothing is copied: level stays 9 and name stays
        // absent.
        prefs("com.galrovio.sgmrz91.sgmrzNativeActivity").edit().putInt("level", 3).putString("name", "old").commit();

        launch(new Intent());

        assertEquals(9, prefs(app.getPackageName()).getInt("level", 0));
        assertNull(prefs(app.getPackageName()).getString("name", null));
    }

    @Test
    public void gameActivityHostsThePlayerAndForwardsItsEvents() {
        ActivityController<sgmrzNativeActivity> controller = Robolectric.buildActivity(sgmrzNativeActivity.class).setup();
        sgmrzNativeActivity game = controller.get();
        UnityPlayer player = game.mUnityPlayer;

        assertSame(game, UnityPlayer.currentActivity);
        // With the settings empty, mode 1 and full screen are the defaults.
        assertEquals(1, player.glesMode);
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The player's view is placed as the first child of android.R.id.content.
        assertSame(player.getView(), ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));

        controller.windowFocusChanged(true);
        assertTrue(player.windowFocus);
        Configuration landscape = new Configuration(game.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The instance is the same, so the running activity handles the orientation change instead
        // of being recreated. The new configuration still reaches the player.
        assertSame(game, controller.get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, player.configuration.orientation);

        // This constructor makes an ACTION_MULTIPLE event that carries characters. Dispatch
        // returns true and hands the event to the player.
        KeyEvent multiple = new KeyEvent(0, "text", 0, 0);
        assertTrue(game.dispatchKeyEvent(multiple));
        assertSame(multiple, player.keyMultiple);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // A plain key-down does not reach keyMultiple, which still holds the earlier event.
        assertSame(multiple, player.keyMultiple);

        controller.pause();
        assertTrue(player.paused);
        // Pausing alone does not quit the player; destroy does, and so does a pause while
        // finishing.
        assertFalse(player.quit);
        controller.resume();
        assertFalse(player.paused);
        controller.pause().stop().destroy();
        assertTrue(player.quit);
    }

    @Test
    public void playerSettingsChooseFullScreenAndGlesMode() {
        UnityPlayer.settings.putBoolean("hide_status_bar", false);
        // The activity reads these at create. Turning off status-bar hiding means no
        // FLAG_FULLSCREEN, and gles_mode goes to the player.
        UnityPlayer.settings.putInt("gles_mode", 2);

        sgmrzNativeActivity game = Robolectric.buildActivity(sgmrzNativeActivity.class).setup().get();

        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(2, game.mUnityPlayer.glesMode);
    }

    @Test
    public void finishingGameQuitsThePlayerOnPause() {
        ActivityController<sgmrzNativeActivity> controller = Robolectric.buildActivity(sgmrzNativeActivity.class).setup();
        // Because finish comes before pause, the player quits on pause without waiting for
        // destroy.
        controller.get().finish();
        controller.pause();
        assertTrue(controller.get().mUnityPlayer.quit);
    }
}
