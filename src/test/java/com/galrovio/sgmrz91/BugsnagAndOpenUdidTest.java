/*
 * Checks the plugin's crash-report and device-id calls end to end. Each test starts a local HTTP
 * receiver and points the Bugsnag settings at it. The test then reads the posted JSON bodies from
 * a queue. Settings made through plugin last across calls, so a later notify in the same test
 * still carries the earlier stages, ignore lists and filters. The OpenUDID test clears the
 * in-memory id by reflection and builds the game activity twice, to show the id is restored rather
 * than made anew.
 */
package com.galrovio.sgmrz91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.OpenUDID.OpenUDID_manager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class BugsnagAndOpenUdidTest {
    private static final String STACK = "GameManager:Update() (at Assets/Scripts/GameManager.cs:42)\n"
            + "UnityEngine.Debug:Log(Object)\n";

    private HttpServer receiver;
    /**
     * The server's handler thread fills this and the test thread reads it, so it must be a
     * thread-safe queue.
     */
    private final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<String>();

    @Before
    public void startReceiver() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the
        // endpoint.
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                reports.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        plugin.bugsnagRegister("0123456789abcdef0123456789abcdef");
        // The endpoint is a host and port with no scheme. Turning SSL off makes the notifier post
        // plain HTTP, which is what this receiver speaks.
        plugin.bugsnagSetEndpoint("127.0.0.1:" + receiver.getAddress().getPort());
        plugin.bugsnagSetUseSSL(false);
    }

    @After
    public void stopReceiver() {
        receiver.stop(0);
    }

    @Test
    public void bugsnagNotifyDeliversTheReport() throws Exception {
        plugin.bugsnagSetContext("Battle");
        plugin.bugsnagSetUserId("player-9");
        plugin.bugsnagSetReleaseStage("production");
        plugin.bugsnagAddToTab("Game", "level", 3);
        plugin.bugsnagNotify("NullReferenceException", "Object reference not set", STACK);

        // poll does not wait, so this relies on notify having delivered before it returns. With
        // nothing queued, poll gives null and the JSON parse fails.
        JSONObject report = new JSONObject(reports.poll());
        assertEquals("0123456789abcdef0123456789abcdef", report.getString("apiKey"));
        JSONObject event = report.getJSONArray("events").getJSONObject(0);
        JSONObject exception = event.getJSONArray("exceptions").getJSONObject(0);
        assertEquals("NullReferenceException", exception.getString("errorClass"));
        assertEquals("Object reference not set", exception.getString("message"));
        JSONArray frames = exception.getJSONArray("stacktrace");
        assertEquals(2, frames.length());
        // The class and method are expected joined by a dot, with the file and line split out of
        // the "(at ...)" part.
        assertEquals("GameManager.Update()", frames.getJSONObject(0).getString("method"));
        assertEquals("Assets/Scripts/GameManager.cs", frames.getJSONObject(0).getString("file"));
        assertEquals(42, frames.getJSONObject(0).getInt("lineNumber"));
        assertEquals("UnityEngine.Debug.Log(Object)", frames.getJSONObject(1).getString("method"));
        assertEquals("Battle", event.getString("context"));
        assertEquals("player-9", event.getJSONObject("user").getString("id"));
        assertEquals("production", event.getJSONObject("app").getString("releaseStage"));
        assertEquals(3, event.getJSONObject("metaData").getJSONObject("Game").getInt("level"));
        // Exactly one report was posted.
        assertTrue(reports.isEmpty());
    }

    @Test
    public void bugsnagRulesDecideWhatIsSent() throws Exception {
        plugin.bugsnagSetNotifyReleaseStages("production");
        plugin.bugsnagSetReleaseStage("development");
        // The stage development is not among the notify stages, so nothing is sent.
        plugin.bugsnagNotify("NullReferenceException", "outside the notify stages", STACK);
        assertTrue(reports.isEmpty());

        plugin.bugsnagSetReleaseStage("production");
        plugin.bugsnagSetIgnoreClasses("NullReferenceException");
        // The stage is now allowed, but this error class is on the ignore list.
        plugin.bugsnagNotify("NullReferenceException", "ignored", STACK);
        assertTrue(reports.isEmpty());

        plugin.bugsnagSetFilters("password");
        plugin.bugsnagAddToTab("Account", "password", "secret");
        // A different class gets past the ignore list, which is still in force. The filtered key
        // keeps its name, but its value is replaced.
        plugin.bugsnagNotify("IndexOutOfRangeException", "sent", STACK);
        JSONObject event = new JSONObject(reports.poll()).getJSONArray("events").getJSONObject(0);
        assertEquals("IndexOutOfRangeException", event.getJSONArray("exceptions").getJSONObject(0).getString("errorClass"));
        assertEquals("[FILTERED]", event.getJSONObject("metaData").getJSONObject("Account").getString("password"));
    }

    @Test
    public void bugsnagWithoutAReceiverOnlyWarns() {
        receiver.stop(0);
        // With the receiver gone the post fails, and the test passes only if notify swallows that
        // failure instead of throwing.
        plugin.bugsnagNotify("NullReferenceException", "nobody listens", STACK);
        assertTrue(reports.isEmpty());
    }

    @Test
    public void openUdidIsSetByTheGameActivityAndKept() throws Exception {
        forgetOpenUdid();
        assertFalse(plugin.OpenUdidIsInitialized());
        ActivityController<sgmrzNativeActivity> first = Robolectric.buildActivity(sgmrzNativeActivity.class).setup();
        assertTrue(plugin.OpenUdidIsInitialized());
        String id = plugin.OpenUdidGet();
        assertNotNull(id);
        first.pause().stop().destroy();

        forgetOpenUdid();
        // A second launch with the field cleared must read back the same id, so the id comes from
        // storage that outlives the static field.
        Robolectric.buildActivity(sgmrzNativeActivity.class).setup();
        assertEquals(id, plugin.OpenUdidGet());
    }

    /** As a new process would start: OpenUDID_manager keeps the id in memory once synced. */
    private static void forgetOpenUdid() throws Exception {
        Field id = OpenUDID_manager.class.getDeclaredField("openUDID");
        id.setAccessible(true);
        // The first null is the missing instance that a static field needs; the second is the
        // value written.
        id.set(null, null);
    }
}
