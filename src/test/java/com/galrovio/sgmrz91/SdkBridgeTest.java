/*
 * Tests the bridge between the game activity and the NdCommplatform SDK, called the way Unity
 * scripts reach it, through UnityPlayer.currentActivity. Results come through the main looper, so
 * run() idles the looper and then returns UnityPlayer.messages, the "91sdk.Method(args)" strings
 * sent back to Unity. The SDK object exposes result codes that the tests set, and it records what
 * it received. The SDK object, NdToolBar.shown and the message list are static, so every test
 * resets them before building the activity.
 */
package com.galrovio.sgmrz91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {
    private ActivityController<sgmrzNativeActivity> controller;
    private sgmrzNativeActivity game;
    private NdCommplatform sdk;

    @Before
    public void startGame() {
        NdCommplatform.reset();
        NdToolBar.shown = 0;
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(sgmrzNativeActivity.class).setup();
        // The game's scripts reach the activity through the player.
        game = (sgmrzNativeActivity) UnityPlayer.currentActivity;
        sdk = NdCommplatform.getInstance();
    }

    private List<String> run() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the live list, so later calls also see earlier messages.
        return UnityPlayer.messages;
    }

    @Test
    public void initSdkReportsTheResultToUnity() {
        game.setDebugMode();
        game.initSDK();

        assertEquals(Arrays.asList("91sdk.GetInitSDKResultNormal(0)"), run());
        // setDebugMode hands the SDK mode 0. initSDK passes orientation 1 and an AppInfo with app
        // id 0, the placeholder key, the activity as context and version-check status 0.
        assertEquals(0, sdk.debugMode);
        assertEquals(1, sdk.screenOrientation);
        assertEquals(0, sdk.appInfo.getAppId());
        assertEquals("YOUR_APP_KEY", sdk.appInfo.getAppKey());
        assertSame(game, sdk.appInfo.getCtx());
        assertEquals(0, sdk.appInfo.getNdVersionCheckStatus());
    }

    @Test
    public void initSdkSendsFailedAndOtherCodes() {
        sdk.initCode = 1;
        game.initSDK();
        run();
        sdk.initCode = -7;
        game.initSDK();
        // Code 1 gives Failed, and any other nonzero code, here -7, gives Others; each message
        // carries its code.
        assertEquals(Arrays.asList("91sdk.GetInitSDKResultFailed(1)", "91sdk.GetInitSDKResultOthers(-7)"), run());
    }

    @Test
    public void accountLoginSendsTheSignedInAccount() {
        sdk.signIn("Zhao", "10086", "s-1", "t-2");
        game.accountLogin();
        // A signed-in result joins nick, uin, session and token into one &-separated argument,
        // with result=1 and error=0.
        assertEquals(Arrays.asList("91sdk.OnLoginResult(result=1&error=0&nick=Zhao&uin=10086&session=s-1&token=t-2)"), run());
    }

    @Test
    public void accountLoginSendsCancelAndFailAndNothingForOtherCodes() {
        game.accountLogin();
        run();
        sdk.loginCode = -102;
        game.accountLogin();
        run();
        sdk.loginCode = -5;
        game.accountLogin();
        // The SDK object's starting login code gives cancel, -102 gives fail, and -5 sends
        // nothing, so three logins produce two messages.
        assertEquals(Arrays.asList("91sdk.OnLoginResult(result=2&error=cancel)",
                "91sdk.OnLoginResult(result=0&error=fail)"), run());
    }

    @Test
    public void chargeBuysTheProductAndSendsTheResultName() {
        String serial = game.makeSerial();
        assertTrue(serial.matches("[0-9a-f]{32}"));

        // The argument is the serial, then "&", then the count. The product id, name and price are
        // fixed in the activity; only the count comes from the argument.
        game.charge(serial + "&3");

        // The SDK object's starting pay code maps to PAY_FAILURE.
        assertEquals(Arrays.asList("91sdk.OnChargeResult(ND_COM_PLATFORM_ERROR_PAY_FAILURE)"), run());
        NdBuyInfo bought = sdk.buyInfo;
        assertEquals(serial, bought.getSerial());
        assertEquals("680254", bought.getProductId());
        assertEquals("军令", bought.getProductName());
        assertEquals(0.5, bought.getProductPrice(), 0);
        assertEquals(3, bought.getCount());
    }

    @Test
    public void chargeSendsEachPayCodeByName() {
        // Six codes produce five messages, because -1 has no name and sends nothing.
        int[] codes = {0, -18004, -4004, -6004, -18003, -1};
        for (int code : codes) {
            sdk.payCode = code;
            game.charge(game.makeSerial() + "&1");
            run();
        }
        // The list grows across the loop because run() never clears it.
        assertEquals(Arrays.asList("91sdk.OnChargeResult(ND_COM_PLATFORM_SUCCESS)",
                "91sdk.OnChargeResult(ND_COM_PLATFORM_ERROR_PAY_CANCEL)",
                "91sdk.OnChargeResult(ND_COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED)",
                "91sdk.OnChargeResult(ND_COM_PLATFORM_ERROR_PAY_ASYN_SMS_SENT)",
                "91sdk.OnChargeResult(ND_COM_PLATFORM_ERROR_PAY_FAILURE)"), UnityPlayer.messages);
    }

    @Test
    public void chargeWithoutParaOrRefusedOnlyLogs() {
        game.charge("");
        game.charge(null);
        run();
        // An empty or null argument never reaches the SDK.
        assertNull(sdk.buyInfo);

        sdk.payCode = 0;
        game.charge("&0");
        assertTrue(run().isEmpty());
        // An empty serial with count 0 still reaches the SDK, yet no result reaches Unity, even
        // with pay code 0.
        assertEquals(0, sdk.buyInfo.getCount());
    }

    @Test
    public void platformPagesOpenWithTheActivity() {
        game.enter91();
        game.showToolBar();
        game.showToolBar();
        game.ExitSDK();
        game.logout();
        run();
        // logout passes mode 1 and logoutAndReset passes mode 0; neither opens a page.
        assertEquals(1, sdk.logoutMode);
        game.logoutAndReset();
        run();
        game.enterAccountManage();
        run();

        assertEquals(Arrays.asList("platform", "exit", "accountManage"), sdk.pages);
        assertSame(game, sdk.pageContext);
        // Showing the toolbar twice leaves it shown only once.
        assertEquals(1, NdToolBar.shown);
        // Only ExitSDK reports back to Unity, and it does not finish the activity.
        assertEquals(Arrays.asList("91sdk.OnExitSDK()"), UnityPlayer.messages);
        assertEquals(0, sdk.logoutMode);
        assertFalse(game.isFinishing());

        controller.pause().stop().destroy();
        // Destroying the activity hides the toolbar.
        assertEquals(0, NdToolBar.shown);
    }

    @Test
    public void pausePageShowsOncePerReturnFromTheBackground() {
        // A stop while the app's process stays in the foreground is no return from the background.
        controller.pause().stop();
        controller.restart().start().resume();
        game.showPause();
        run();
        assertTrue(sdk.pages.isEmpty());

        ActivityManager activityManager = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        // With no running processes listed, the app counts as in the background when it stops, so
        // the next resume is a return from the background.
        shadowOf(activityManager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        controller.pause().stop();
        controller.restart().start().resume();
        game.showPause();
        // Two calls after a single return open the pause page only once.
        game.showPause();
        run();
        assertEquals(Arrays.asList("pause"), sdk.pages);
    }

    @Test
    public void accountManageFinishesTheGameOnFailure() throws InterruptedException {
        sdk.accountManageCode = 0;
        // Unity calls in from its own thread; the page opens on the main thread.
        Thread unity = new Thread(new Runnable() {
            public void run() {
                game.enterAccountManage();
            }
        });
        unity.start();
        unity.join();
        // When the call comes from another thread, the page opens only once the main looper runs.
        assertTrue(sdk.pages.isEmpty());
        run();
        assertEquals(Arrays.asList("accountManage"), sdk.pages);
        assertFalse(game.isFinishing());
        sdk.accountManageCode = -3;
        game.enterAccountManage();
        run();
        // Result -3 finishes the game, whereas result 0 left it running.
        assertTrue(game.isFinishing());
    }
}
