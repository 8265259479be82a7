package nativeactivity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the native library that NativeActivity loads, which can't be had here: under
 * Robolectric, NativeActivity.onCreate sets its content view, as the real one does, and runs
 * Activity.onCreate, but loads no native code, so the rest of the game activity runs. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject private NativeActivity nativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // The window's decor is made here, from the manifest's theme, before the subclass's onCreate
        // goes on.
        nativeActivity.setContentView(new View(nativeActivity));
        // @Direct calls Activity's own onCreate rather than a shadowed one, so the framework's
        // create steps still run.
        reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
