/*
 * Launches one of two game activities and exposes NdCommplatform SDK operations (init, login,
 * payment, platform pages, toolbar, exit, logout) whose results go back to Unity through
 * UnityPlayer.UnitySendMessage to the object "91sdk". On creation it copies stored preferences
 * into the package-named store, starts the chosen activity with the incoming extras, and finishes
 * itself. Most public SDK methods post their work to a main-looper Handler, so the SDK runs on the
 * UI thread whatever thread calls them. Results come back in SDK listener callbacks. The toolBar
 * field and the isAppForeground flag carry state between lifecycle callbacks and those methods.
 */
package com.galrovio.sgmrz91;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.NdPageCallbackListener;
import com.nd.commplatform.OnInitCompleteListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class sgmrzProxyActivity extends Activity {

	/**
	 * Built in _initSDK and handed to ndInit; it sorts the init flag into one of three Unity
	 * messages.
	 */
	private OnInitCompleteListener mOnInitCompleteListener;
	/**
	 * Created lazily by showToolBar and recycled in onDestroy; null means no toolbar is showing.
	 */
	private NdToolBar toolBar;
	private Context ctx = null;
	/**
	 * Cleared in onStop when the app has left the foreground. showPause sets it back to true, so
	 * one background trip triggers at most one pause page.
	 */
	private boolean isAppForeground = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Index 0 is the plain activity and index 1 is the native one. The same names are also the
		// old preference store names read by copyPlayerPrefs.
		String[] activityNames = new String[] { "com.galrovio.sgmrz91.sgmrzActivity","com.galrovio.sgmrz91.sgmrzNativeActivity" };
        // Runs before the next activity starts, so that activity sees the merged preferences on
        // its first read.
        copyPlayerPrefs(this,activityNames);
       Class<?> activity;

       try {
           // Native activity is used from API level 9 on
           boolean supportsNative = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
           // SDK_INT 9 or higher picks index 1, the native activity; lower levels pick index 0.
           activity = Class.forName(activityNames[supportsNative ? 1 : 0]);

           Intent i = new Intent(this, activity);
           i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

           // Passes the launch extras on, so data given to this activity reaches the game activity
           // unchanged.
           Bundle extras = getIntent().getExtras();
           if (extras != null) {
               i.putExtras(extras);
           }

           startActivity(i);
       } catch (ClassNotFoundException e) {

           e.printStackTrace();
       } finally {
           // Runs on success and when the class is missing alike, so this proxy never stays on
           // screen.
           finish();
       }
	}
	
	@Override
    protected void onDestroy() {
        // Recycling releases the toolbar. Nulling the field lets a later showToolBar create a new
        // one.
        if (toolBar != null)
        {
        	toolBar.recycle();
        	toolBar = null;
        }
        super.onDestroy();
    }
	@Override
    protected void onStop() {
		super.onStop();
		// Checked after super.onStop. A momentary stop while the app stays foreground leaves the
		// flag true.
		if(!isAppOnForeground())
			isAppForeground = false;
	}
	
	protected static void copyPlayerPrefs(Context activity, String[] activityNames)
    {
        // The store named after the package is the target. If it already holds any key, nothing is
        // copied, so existing values are never overwritten.
        SharedPreferences newActivityPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        if (!newActivityPreferences.getAll().isEmpty())
            return;

        SharedPreferences.Editor ed = newActivityPreferences.edit();
        // Stores are merged in array order. A key in both stores takes the value from the later
        // one.
        for (String activityName : activityNames)
        {
            SharedPreferences oldPrefs = activity.getSharedPreferences
                (activityName, Context.MODE_PRIVATE);
            Map<String,?> keys = oldPrefs.getAll();
            if (!keys.isEmpty())
            {
                for (Map.Entry<String, ?> entry : keys.entrySet())
                {
                    Object obj = entry.getValue();
                    // Only Integer, Float and String values are copied. For example, {"level":3}
                    // becomes putInt("level",3), while Boolean, Long and Set values are dropped.
                    if (obj.getClass() == Integer.class)
                        ed.putInt(entry.getKey(), ((Integer)obj).intValue());
                    else if (obj.getClass() == Float.class)
                        ed.putFloat(entry.getKey(), ((Float)obj).floatValue());
                    else if (obj.getClass() == String.class)
                        ed.putString(entry.getKey(), (String)obj);
                }
                // Commits once per non-empty old store, so with both stores filled the editor is
                // committed twice.
                ed.commit();
            }
        }
    }
	
	/**
	 * 91SDK相关接口
	 */
	/**
	* 调试模式设置。
	*/
	public void setDebugMode() {
		// Posted to the main looper like the other SDK calls, so the SDK is touched only from the
		// UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
					NdCommplatform.getInstance().ndSetDebugMode(0);
				}
		});
	}
	/**
	* 初始化SDK。
	*/
	
	public void initSDK() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				_initSDK();
			}
		});
	}
	
	private void _initSDK() {
		
		// Orientation is set before ndInit so it applies to screens the SDK shows from then on.
		NdCommplatform.getInstance().ndSetScreenOrientation(1);
		
		mOnInitCompleteListener = new OnInitCompleteListener() {
		
			@Override
			protected void onComplete(int ndFlag) {
				// Flag 0 goes to the normal handler and 1 to the failed one. Any other value, such
				// as 5, goes to the others handler, and each sends the code as a decimal string.
				switch (ndFlag) {
					case 0:
						setInitSDKResultNormal(ndFlag);
						break;
					case 1:
						setInitSDKResultFailed(ndFlag);
						break;
					default:
						setInitSDKResultOthers(ndFlag);
					} 
					
			}
		
		};
		NdAppInfo appInfo = new NdAppInfo();
		appInfo.setAppId(0); //App ID
		appInfo.setAppKey("YOUR_APP_KEY"); //App Key
		appInfo.setCtx(this); //SDK 需要使用的Context
		appInfo.setNdVersionCheckStatus(0);
		Log.i("Unity","**** Start Init SDK ****");
		// Init completes asynchronously. The "After Init" log only marks that the call returned,
		// not that onComplete ran.
		NdCommplatform.getInstance().ndInit(sgmrzProxyActivity.this,appInfo,mOnInitCompleteListener);
		Log.i("Unity","**** After Init SDK ****");
	}
	
	
	public void setInitSDKResultNormal(int code){
		//初始化成功结果
		Log.i("Unity","**** Init SDK Result is Normal ****");
		// The first argument names the Unity GameObject, the second its method, and the third the
		// string argument.
		UnityPlayer.UnitySendMessage("91sdk", "GetInitSDKResultNormal",String.valueOf(code));
	}
	
	public void setInitSDKResultFailed(int code){
		//初始化异常结果
		UnityPlayer.UnitySendMessage("91sdk", "GetInitSDKResultFailed",String.valueOf(code));
	}
	
	public void setInitSDKResultOthers(int code){
		//初始化未知结果
		UnityPlayer.UnitySendMessage("91sdk", "GetInitSDKResultOthers",String.valueOf(code)); 
	}
	/**
	 * 91用户登录，结果发送给Unity。
	 */
	public void accountLogin(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				_accountLogin();
			}
		});
	}

	private void _accountLogin() {
		Log.i("Unity","**** Start Account Login ****");
		// The result is delivered only through finishLoginProcess; no value is returned here.
		NdCommplatform.getInstance().ndLogin(sgmrzProxyActivity.this,new NdMiscCallbackListener.OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int code) {
				StringBuilder sb = new StringBuilder();
				// A Unity handler parses a query-like string. Success gives
				// "result=1&error=0&nick=..&uin=..&session=..&token=..", -12 gives result=2
				// (cancel), and -102 gives result=0 (fail). Any other code sends nothing, so Unity
				// gets no reply.
				switch (code) {
					case 0:
						sb.append("result=1&error=0");
						sb.append("&nick=").append(NdCommplatform.getInstance().getLoginNickName());
						sb.append("&uin=").append(NdCommplatform.getInstance().getLoginUin());
						sb.append("&session=").append(NdCommplatform.getInstance().getSessionId());
						sb.append("&token=").append(NdCommplatform.getInstance().getToken());
						UnityPlayer.UnitySendMessage("91sdk", "OnLoginResult",sb.toString());  
						Log.i("Unity","**** Login Success ****");
						break;
					case -12:
						sb.append("result=2&error=cancel");
						UnityPlayer.UnitySendMessage("91sdk", "OnLoginResult",sb.toString());  
						Log.i("91sdk","**** Login Cancel ****");
						break;
					case -102:
						sb.append("result=0&error=fail");
						UnityPlayer.UnitySendMessage("91sdk", "OnLoginResult",sb.toString());  
						Log.i("91sdk","**** Login Failed ****");
						break;
					default:
						break;
				}
			}
		});
	}
	/**
	 * 91用户付款接口。para格式为 "订单号&数量"。
	 */
	public void charge(final String para){
		Log.d("Unity", "************* Start Charge **************");
		// An empty or null para is only logged, and Unity receives no OnChargeResult.
		if (para == null || para.isEmpty()) {
			Log.d("Unity", "************* para is null **************");
		} else {
			new Handler(Looper.getMainLooper()).post(new DoChargeFiber(para));
		}
	}
	

	/**
	 * A random UUID's 36-character text loses its four hyphens, leaving 32 hex characters.
	 */
	public String makeSerial() {
		UUID guid = UUID.randomUUID();
		String tmp = guid.toString();
		return tmp.replace("-", "");
	}

	/**
	 * Carries para onto the main thread. The split and parse happen inside run, on that thread.
	 */
	public class DoChargeFiber implements Runnable {
		private String para;
		public DoChargeFiber(String para) {
			this.para = para;
		}
		public void run() {
			// para must look like "order&count". For "a1b2&3", info[0]="a1b2" is the serial and
			// info[1]="3" the count. Without an '&', or with a non-numeric count, run throws.
			final String[] info = this.para.split("&");
			NdBuyInfo buyInfo = new NdBuyInfo();
			// Product id, name and prices are fixed, so the caller chooses only the order number
			// and the quantity.
			buyInfo.setSerial(info[0]); //订单号
			buyInfo.setProductId("680254"); //产品ID
			buyInfo.setProductName("军令"); //产品显示名称
			buyInfo.setProductPrice(0.5); //产品价格
			buyInfo.setProductOrginalPrice(0.5); //产品原始价格
			buyInfo.setCount(Integer.parseInt(info[1])); //本次购买产品数量
			buyInfo.setPayDescription("购买军令成功"); //支付描述
			_charge(buyInfo);
		}
	}

	public void _charge(NdBuyInfo buyInfo) {
		// ndUniPayAsyn returns straight away. The final outcome arrives later in finishPayProcess.
		int iRet = NdCommplatform.getInstance().ndUniPayAsyn(buyInfo, ctx,
				new NdMiscCallbackListener.OnPayProcessListener(){
			public void finishPayProcess(int ndErrorCode){
				// Each known code is sent to Unity as its constant name. Unlisted codes send
				// nothing.
				switch (ndErrorCode) {
					case 0:
						Log.d("Unity", "************* ND_COM_PLATFORM_SUCCESS **************");
						UnityPlayer.UnitySendMessage("91sdk", "OnChargeResult","ND_COM_PLATFORM_SUCCESS");  
						break;
					case -18004:
						UnityPlayer.UnitySendMessage("91sdk", "OnChargeResult","ND_COM_PLATFORM_ERROR_PAY_CANCEL");  
						break;
					case -18003:
						UnityPlayer.UnitySendMessage("91sdk", "OnChargeResult","ND_COM_PLATFORM_ERROR_PAY_FAILURE");  
						break;
					case -4004:
						UnityPlayer.UnitySendMessage("91sdk", "OnChargeResult","ND_COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED");  
						break;
					case -6004:
						UnityPlayer.UnitySendMessage("91sdk", "OnChargeResult","ND_COM_PLATFORM_ERROR_PAY_ASYN_SMS_SENT");  
						break;
				}
			}
		});
		
		// A non-zero return means the request was rejected before payment began. It is only
		// logged, and Unity is not told.
		if (iRet != 0) {
			Log.d("Unity", "************* Wrong Input Param **************");
		}
	}

	public void enter91(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.d("Unity", "进入91平台首页");
				NdCommplatform.getInstance().ndEnterPlatform(0,
						sgmrzProxyActivity.this.ctx);
			}
		});
	}

	public void showPause() {
		// Shows the pause page only after onStop has cleared the flag, and resets the flag first
		// so repeated calls do nothing until the next background trip.
		if(!isAppForeground)
		{
			isAppForeground = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Log.d("Unity", "************ Show Pause ****************");
					NdCommplatform.getInstance().ndPause(new NdPageCallbackListener.OnPauseCompleteListener(sgmrzProxyActivity.this.ctx) {
						public void onComplete() {

						}
					});
				}
			});
		}
		
		
	}

	public void showToolBar() {
		 new Handler(Looper.getMainLooper()).post(
        new Runnable(){
               public void run() {
                     // The null check keeps repeated calls from stacking toolbars. Only the first
                     // call after creation or recycling shows one.
                     if(toolBar == null) {
                         Log.d("Unity", "************ Show ToolBar ****************");
                            
                    	 toolBar = NdToolBar.create(ctx, 4);
                         toolBar.show();
                     }
               }
        });
   }

//退出
	public void ExitSDK() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.d("Unity", "Show Exit");
				// Unity hears "OnExitSDK" only from the completion listener, after the SDK's exit
				// page finishes.
				NdCommplatform.getInstance().ndExit(
						new NdPageCallbackListener.OnExitCompleteListener(ctx) {
							public void onComplete() {
								UnityPlayer.UnitySendMessage("91sdk", "OnExitSDK","");  
							}
						});
			}

		});
	}
    //用户管理面板
	public void enterAccountManage() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
		NdCommplatform.getInstance().ndEnterAccountManage(ctx,
				new NdMiscCallbackListener.OnLoginProcessListener() {

					@Override
					public void finishLoginProcess(int code) {
							String res = "";
						// Code 0 means success and -12 cancel. Every other code counts as failure
						// and also finishes this activity. Unity is not messaged in any case; the
						// result is only logged.
						switch (code) {
						case 0:
							// 成功
							res = "Change Account Acc";
							break;
						case -12:
							//取消
							res = "Change Account Cancel";
							break;
						default:
							//失败
							res = "Change Account Failed";
							sgmrzProxyActivity.this.finish();
							break;
						}
						Log.d("Unity", res);
					}
				});
			}});
	}

	public void logout() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Differs from logoutAndReset only in the first argument to ndLogout.
				NdCommplatform.getInstance().ndLogout(1, ctx);
			}});
	}

	public void logoutAndReset() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				NdCommplatform.getInstance().ndLogout(0,
						ctx);
			}});
	}
//判断是不是本程序在前台
	public boolean isAppOnForeground(){

		boolean bResult = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		// A null process list is treated as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return bResult;
		
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
		// True only when a process named exactly as this package has IMPORTANCE_FOREGROUND.
		// Processes with a suffixed name, such as "pkg:remote", never match.
		if (appProcess.processName.equals(packageName)  && 
			appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			bResult = true;
			break;
			}
		}
			
		return bResult;

		}
}
