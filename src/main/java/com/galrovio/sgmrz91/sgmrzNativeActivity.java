/*
 * A NativeActivity that hosts a UnityPlayer, passes its lifecycle, focus, configuration and
 * multi-key events on to it, and exposes public methods driving the NdCommplatform SDK. Each SDK
 * method posts its work to the main looper and reports results back through UnitySendMessage to
 * the object "91sdk". State is shared across these calls: ctx is set at the end of onCreate and
 * passed to later SDK calls, onStop and showPause both use the isAppForeground flag, and the
 * toolbar and init listener are released in onDestroy.
 */
package com.galrovio.sgmrz91;

import android.app.ActivityManager;
import android.app.NativeActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.NdPageCallbackListener;
import com.nd.commplatform.OnInitCompleteListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.UUID;

import org.OpenUDID.OpenUDID_manager;

public class sgmrzNativeActivity extends NativeActivity {
    protected UnityPlayer mUnityPlayer;
    /**
     * This holds the activity itself and stays null until the end of onCreate, so SDK calls that
     * pass it must run after onCreate has finished.
     */
    private Context ctx = null;
    /**
     * The flag starts true and onStop clears it once the process leaves the foreground. showPause
     * sets it back and shows the pause page only in that case, so the page appears at most once
     * for each return from the background.
     */
    private boolean isAppForeground = true;
    /**
     * The listener is kept in a field so that onDestroy can destroy it after ndInit has been
     * called.
     */
    private OnInitCompleteListener mOnInitCompleteListener;
    /**
     * showToolBar creates this lazily, and onDestroy recycles it and sets it back to null.
     */
    private NdToolBar toolBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The player is built before super.onCreate. requestWindowFeature must also come before
        // any content view is set.
        mUnityPlayer = new UnityPlayer(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Passing null releases the window surface that NativeActivity would otherwise take for
        // its native code, which leaves it for the Unity player view.
        this.getWindow().takeSurface(null);
        this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        this.getWindow().setFormat(PixelFormat.RGB_565); 
        
        // Fullscreen is the default when the player settings have no "hide_status_bar" entry.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The device id sync starts here, and plugin.OpenUdidIsInitialized reports whether it has
        // finished.
        OpenUDID_manager.sync(this);
        
        // The GLES mode is read from the player settings and defaults to 1 when the entry is
        // missing.
        mUnityPlayer.init(mUnityPlayer.getSettings().getInt("gles_mode", 1), false);
        View playerView = mUnityPlayer.getView();
        setContentView(playerView);
        // Giving the player view focus sends key input to it rather than to the activity's default
        // handling.
        playerView.requestFocus();
        ctx = this;
    }

    // Quit Unity
    @Override protected void onDestroy()
    {
        // Unity is shut down first, and only then are the SDK init listener and toolbar released.
        mUnityPlayer.quit();
        if (mOnInitCompleteListener != null){
        	mOnInitCompleteListener.destroy();
        }
        if (toolBar != null){
        	toolBar.recycle();
        	toolBar = null;
        }
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        // When the activity is finishing, Unity quits at pause time instead of waiting for
        // onDestroy.
        if (isFinishing()){
        	mUnityPlayer.quit();
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// The check asks ActivityManager, so the flag is cleared only when no foreground process
    	// of this package remains.
    	if (isAppOnForeground() == false){
    		isAppForeground = false;
    	}
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    // Configuration changes
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of focus changes
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events go to Unity's onKeyMultiple. Every other key event goes
        // through normal activity dispatch.
        return event.getAction() == KeyEvent.ACTION_MULTIPLE
            ? mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event)
            : super.dispatchKeyEvent(event);
    }

    /**
     * This method and the other public SDK methods post their work to a Handler on the main
     * looper, so the SDK calls run on the UI thread whichever thread calls them.
     */
    public void initSDK(){
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
            	_initSDK();
            }
        });
	}
    public void setDebugMode(){
    	new Handler(Looper.getMainLooper()).post(new Runnable(){
    		 public void run()
    	        {
    	            NdCommplatform.getInstance().ndSetDebugMode(0);
    	        }
    	});
    }
	private void _initSDK() {
        NdCommplatform.getInstance().ndSetScreenOrientation(1);
        mOnInitCompleteListener = new OnInitCompleteListener() {

            @Override
            protected void onComplete(int ndFlag) {

                // Flag 0 goes to GetInitSDKResultNormal, flag 1 to GetInitSDKResultFailed and any
                // other flag to GetInitSDKResultOthers. The flag is sent as decimal text, e.g. 5
                // becomes "5".
                switch (ndFlag) {
                case 0:
                	setInitSDKResultNormal(ndFlag);
                    break;
                case 1:
                	setInitSDKResultFailed(ndFlag);
                    break;
                default:
                	setInitSDKResultOthers(ndFlag);
                    break;
                }
            }
        };

        // 将appId和appKey传入平台初始化参数列表中
        final NdAppInfo ndAppInfo = new NdAppInfo();
        ndAppInfo.setAppId(0);
        ndAppInfo.setAppKey("YOUR_APP_KEY");

        // 调用平台初始化接口，其中ctx和mOnInitCompleteListener参数需要开发者进行传入
        ndAppInfo.setCtx(this);
        ndAppInfo.setNdVersionCheckStatus(0);
        // The listener was stored in its field before this call, so onDestroy can still destroy it
        // if init never completes.
        NdCommplatform.getInstance().ndInit(this, ndAppInfo, mOnInitCompleteListener);
	}
    public void setInitSDKResultNormal(int res){
    	// UnitySendMessage takes a target object name, a method name and a single string argument,
    	// so the int result is sent as text.
    	UnityPlayer.UnitySendMessage("91sdk", "GetInitSDKResultNormal", String.valueOf(res));
    }
    public void setInitSDKResultFailed(int res){
    	 UnityPlayer.UnitySendMessage("91sdk", "GetInitSDKResultFailed", String.valueOf(res));
    }
    public void setInitSDKResultOthers(int res){
    	 UnityPlayer.UnitySendMessage("91sdk", "GetInitSDKResultOthers", String.valueOf(res));
    }
    public void accountLogin(){
    	new Handler(Looper.getMainLooper()).post(new Runnable()
        {
    		public void run()
    		{
    			_accountLogin();
    		}
    	});
    }
    
	private void _accountLogin()
    {
    	NdCommplatform.getInstance().ndLogin(this, new NdMiscCallbackListener.OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code) {
            	StringBuilder sb = new StringBuilder();
                  
                // The result is sent as key=value pairs joined by '&'. On 0 it is
                // "result=1&error=0&nick=…&uin=…&session=…&token=…", with values taken from the
                // SDK after login. On -12 it is "result=2&error=cancel" and on -102 it is
                // "result=0&error=fail". Any other code sends nothing to Unity.
                switch (code) {
                case 0:
  
                	sb.append("result=1").append("&error=0");
                	sb.append("&nick=").append(NdCommplatform.getInstance().getLoginNickName());
                    sb.append("&uin=").append(NdCommplatform.getInstance().getLoginUin());
                    sb.append("&session=").append(NdCommplatform.getInstance().getSessionId());
                    sb.append("&token=").append(NdCommplatform.getInstance().getToken());
                    UnityPlayer.UnitySendMessage("91sdk", "OnLoginResult", sb.toString());
                  	break;
                case -12:
                	sb.append("result=2").append("&error=cancel");
                	UnityPlayer.UnitySendMessage("91sdk", "OnLoginResult", sb.toString());
                    break;
                case -102:
                	sb.append("result=0").append("&error=fail");
                	UnityPlayer.UnitySendMessage("91sdk", "OnLoginResult", sb.toString());
                    break;
                default:
                    break;
                }
            }
        });
    }
    
    public void charge(String param) {
    	// A null or empty parameter is only logged, and no charge is started.
    	if (param == null || param.isEmpty()) Log.d("Unity", "************* para is null **************");
    	else new Handler(Looper.getMainLooper()).post(new DoChargeFiber(param));
    }
    public class DoChargeFiber implements Runnable
    {
    	private String para;
    	public DoChargeFiber(String para){this.para = para;}
    	
    	public void run()
    	{
    		// The parameter is split on '&' into serial and count, e.g. "abc123&3" gives serial
    		// "abc123" and count 3. With fewer than two parts or a non-numeric count, this throws
    		// on the main thread.
    		String[] param = this.para.split("&");
    		
    		NdBuyInfo buyInfo = new NdBuyInfo();
            buyInfo.setSerial(param[0]);
            // The product id, name, price and description are fixed, so only the serial and count
            // come from the caller.
            buyInfo.setProductId("680254");
            buyInfo.setProductName("军令");
            buyInfo.setProductPrice(0.5);
            buyInfo.setProductOrginalPrice(0.5);
            buyInfo.setCount(Integer.parseInt(param[1]));
            buyInfo.setPayDescription("购买军令成功");
            _charge(buyInfo);
    	}
    }
    public String makeSerial(){
    	UUID guid = UUID.randomUUID();
    	String s = guid.toString();
    	// A random UUID is 36 characters with four dashes, so removing them leaves a 32-character
    	// hex string.
    	return s.replace("-", "");
    }
    public void _charge(NdBuyInfo buyInfo){
    	// Only the five listed pay result codes reach Unity, each sent as its constant name.
    	int aError = NdCommplatform.getInstance().ndUniPayAsyn(
            buyInfo,
            ctx,
            new NdMiscCallbackListener.OnPayProcessListener() {

                @Override
                public void finishPayProcess(int ndErrorCode) {
                     
                    switch (ndErrorCode) {
                    case -18004:
                        UnityPlayer.UnitySendMessage("91sdk", "OnChargeResult", "ND_COM_PLATFORM_ERROR_PAY_CANCEL");
                        break;
                    case -4004:
                    	UnityPlayer.UnitySendMessage("91sdk", "OnChargeResult", "ND_COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED");
                        break;
                    case -6004:
                    	UnityPlayer.UnitySendMessage("91sdk", "OnChargeResult", "ND_COM_PLATFORM_ERROR_PAY_ASYN_SMS_SENT");
                        break;
                    case -18003:
                    	UnityPlayer.UnitySendMessage("91sdk", "OnChargeResult", "ND_COM_PLATFORM_ERROR_PAY_FAILURE");
                        break;
                    case 0:
                    	Log.d("Unity", "************* ND_COM_PLATFORM_SUCCESS **************");
                    	UnityPlayer.UnitySendMessage("91sdk", "OnChargeResult", "ND_COM_PLATFORM_SUCCESS");
                   		break;
                    default:
                        break;
                    }
                }
            });
    	// When the SDK rejects the request at once, the nonzero return is only logged and no
    	// OnChargeResult message is sent from here.
    	if(aError != 0) Log.d("Unity", "************* Wrong Input Param **************");
    }
    
    public void enter91() {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
            	Log.d("Unity", "进入91平台首页");
				NdCommplatform.getInstance().ndEnterPlatform(0,
						ctx);
            }
        });
	}
    
    public void showPause() {
    	// The pause page runs only after onStop has cleared the flag, and the flag is reset before
    	// posting so that repeated calls do nothing.
    	if (isAppForeground == false){
    		isAppForeground = true;
    		new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void run()
                {
                	Log.d("Unity", "************ Show Pause ****************");
                	// The completion callback is empty, so Unity gets no message when the pause
                	// page closes.
                	NdCommplatform.getInstance().ndPause(new NdPageCallbackListener.OnPauseCompleteListener(ctx) {

						@Override
						public void onComplete() {

						}
					});
                }
            });
    	}
    }
    public void showToolBar(){
    	new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
            	// The toolbar is created only once, and later calls do nothing while it exists.
            	if (toolBar == null){
            		Log.d("Unity", "************ Show ToolBar ****************");
                	toolBar = NdToolBar.create(ctx, 4);
                	toolBar.show();
            	}
            }
        });
    }
    
    public void ExitSDK()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
            	Log.d("Unity", "Show Exit");
            	
            	// Unity gets OnExitSDK with an empty argument only when the SDK's exit page
            	// completes.
            	NdCommplatform.getInstance().ndExit(
            		 new NdPageCallbackListener.OnExitCompleteListener(ctx) {

             			@Override
             			public void onComplete() {
             		    	UnityPlayer.UnitySendMessage("91sdk", "OnExitSDK", "");

             			}
             		});
            }
        });
    }
    public void enterAccountManage(){
    	new Handler(Looper.getMainLooper()).post(new Runnable()
        {
    		public void run()
    		{
    	// Codes other than 0 and -12 finish the activity, and every outcome is only logged.
    	NdCommplatform.getInstance().ndEnterAccountManage(ctx, new NdMiscCallbackListener.OnLoginProcessListener() {
               private String tip;
               @Override
               public void finishLoginProcess(int code)
               {
                   if (code == 0) {
                       tip = "Change Account Acc";
                   } else if(code == -12) {
                       tip = "Change Account Cancel";
                   } else {
                	   // Finishing the activity runs onPause, which quits Unity because
                	   // isFinishing is then true.
                	   finish();
                       tip = "Change Account Failed";
                   }
                   Log.d("Unity", tip);
               }
           });
    		}
    	});
    }
    public void logout(){
    	new Handler(Looper.getMainLooper()).post(new Runnable()
        {
    		public void run()
    		{
			    // logout and logoutAndReset differ only in the first argument they pass to
			    // ndLogout, 1 here and 0 there.
			    int resetToLogoutStatus = 1;
			    NdCommplatform.getInstance().ndLogout(resetToLogoutStatus,ctx);
    		}
    	});
    }
	public void logoutAndReset() 
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
        {
    		public void run()
    		{
			    int resetToLogoutStatus = 0;
			    NdCommplatform.getInstance().ndLogout(resetToLogoutStatus,ctx);
    		}
    	});
	}
	
	
	
	//---------------------Utils Function---------------------//
	
	public boolean isAppOnForeground() {
	    // Returns a list of application processes that are running on the
	    // device
	    ActivityManager activityManager = (ActivityManager) getApplicationContext()
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    // A process counts as this app when its name equals the package name, which is Android's
	    // default process name.
	    String packageName = getApplicationContext().getPackageName();

	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	            .getRunningAppProcesses();
	    // A null process list is treated as the app not being in the foreground.
	    if (appProcesses == null)
	        return false;

	    // The loop returns true at the first matching process with IMPORTANCE_FOREGROUND.
	    // Processes of other apps, or of this app at lower importance, do not count.
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}
}
