/*
 * Acts as the Android host Activity for a Cocos2d-x Lua game and bridges Lua calls to platform
 * services: network checks, a device ID, the clock, UC SDK login and payment, and UMGameAgent
 * statistics. Lua calls the static methods with a function handle. Each method stores the handle
 * in a field or captures it, does its work, then posts a Runnable to the GL thread that calls that
 * Lua function with a string result and releases the handle. Every static entry point goes through
 * s_instance, so onCreate must have run before Lua calls in. Only the latest handle of each kind
 * is kept, because each request overwrites the shared field.
 */
package com.velmeza.lasthero;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import com.umeng.analytics.game.UMGameAgent;

import java.net.URL;
import java.util.Random;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Lasthero extends Cocos2dxActivity {

	/**
	 * Set in onCreate and dereferenced by every static bridge method, so a Lua call that arrives
	 * before onCreate throws NullPointerException.
	 */
	public static Lasthero s_instance;
	/**
	 * Keeps the placeholder until onCreate replaces it with getDeviceUuid's result; it is the
	 * "returnvalue" in every login reply and is what getUUID and getLocalIpAddress return.
	 */
	static String deviceUuid = "0.0.0.0";
	URL url_Get;
	
	static {
		// Loads the native game library once, when the class is first loaded, so the engine's
		// native code is present before onCreate runs.
		System.loadLibrary("game");
	}
	
	// 定义Cocoslua接口
	int luaCallbackFunction = 0;
	/**
	 * Lua handles for the login, connectivity and version replies; each is released after a single
	 * reply.
	 */
	int luaCallbackFunc_Login = 0;
	int luaCallbackFunc_Conn = 0;
	int luaCallbackFunc_Ver = 0;

	// Cocoslua接口结束

	String userid = "";
	int unitPrice = 60;
	String payName = "";
	int uuid = 0;
	String paycode = "";
	int typeGood = 0;
	String billno = "";
	Boolean isLogin = false;
	int ischaoshi = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		s_instance = this;
		// Computed after super.onCreate because getDeviceUuid needs the base context and the
		// content resolver.
		deviceUuid = getDeviceUuid();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		// 设置debug模式，开发测试阶段建议设置成true，发布时改成false
		UMGameAgent.setDebugMode(false);
		UMGameAgent.init(this);
 
	}
	
	/**
	 * Registers the payment-init listener (slot 1) and the init listener (slot 0) before calling
	 * init, so the init result can reach Lua; isLogin runs this on a worker thread.
	 */
	private void sdkinit(){
			// 设定SDK回调
			UCGameSdk.defaultSdk().setCallback(1,
					new SDKCallbackListener() { // 支付初始化结果
						 
						@Override
						public void onErrorResponse(SDKError error) {
							Log.e("AppActivity", "支付初始化失败====:" + error);
						}

						@Override
						public void onSuccessful(int status,Response response) {
							Log.e("AppActivity", "======支付初始化成功，可以调用支付接口了");
						}
					});

			// 初始化结果回调，结果通过 luaCallbackFunc_Login 返回给lua
			final UCCallbackListener<String> initListener =
					new UCCallbackListener<String>() {
						@Override
						public void callback(int statuscode, String data) {
							// Status 0 replies with channel 13; any other status, including the -1
							// passed from the catch below, replies with channel 0; e.g. success
							// sends {"channel":13,"returnvalue":"<deviceUuid>"}.
							switch (statuscode) {
							case 0: // 初始化成功
								Log.e("tapme","初始化成功===========");
								// The SDK may call back on any thread, so the Lua call is posted
								// to the GL thread where the engine runs Lua.
								s_instance.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										
										 JSONObject ret = new JSONObject();
					                        try {
					                        	ret.put("channel", 13);
												ret.put("returnvalue", deviceUuid);
						                        System.out.println(ret);
						                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunc_Login,ret.toString());
						                        // Releasing the handle right after the call means
						                        // each login request gets exactly one reply.
						                        Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunc_Login);
											
											} catch (JSONException e) {
												e.printStackTrace();
											}
				                       
									}
								});
								break;
							default:
								Log.e("tapme","初始化失败===========");
								s_instance.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										
										JSONObject ret = new JSONObject();
				                        try {
				                        	ret.put("channel", 0);
											ret.put("returnvalue", deviceUuid);
					                        System.out.println(ret);
					                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunc_Login,ret.toString());
					                        Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunc_Login);
										
										} catch (JSONException e) {
											e.printStackTrace();
										}
			                        	
									}
								});
								break;
							}
						}
					};
			UCGameSdk.defaultSdk().setCallback(0, initListener);

			try {
				
				Bundle gameParamInfo = new Bundle();
				UCGameSdk.defaultSdk().init(Lasthero.this, gameParamInfo);
				Log.e("tapme"," sdkinit=SUCCESS=========1089");
				
			} catch (Exception e) {
				e.printStackTrace();
				// Routes an exception thrown by init through the same listener, so Lua still gets
				// a channel 0 reply instead of waiting forever.
				initListener.callback(-1, e.toString());
			}
		
	}

	// 提供给lua的接口
	public static void getVer(final int luaFunc) {
		s_instance.luaCallbackFunc_Ver = luaFunc;
		// 获取版本号
		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The version is a fixed string; the installed package is never queried.
				String ver = "1.1.7";
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
						s_instance.luaCallbackFunc_Ver, ver);
				Cocos2dxLuaJavaBridge
						.releaseLuaFunction(s_instance.luaCallbackFunc_Ver);
			}
		});
	}

	 /**
	  * Replies "1" when isConnectingToInternet is true and "0" otherwise, in both cases on the GL
	  * thread.
	  */
	 public static void isNetworkConn(int luaFunc ) {
		 s_instance.luaCallbackFunc_Conn = luaFunc;
		// 判断网络是否开启
		 if (isConnectingToInternet(s_instance)) {
		 s_instance.runOnGLThread(new Runnable() {
		 @Override
		 public void run() {
			 Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
			 s_instance.luaCallbackFunc_Conn, "1");
			 Cocos2dxLuaJavaBridge
			 .releaseLuaFunction(s_instance.luaCallbackFunc_Conn);
			 }
			});
		 } else {
			 s_instance.runOnGLThread(new Runnable() {
			 @Override
				 public void run() {
					 Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
					 s_instance.luaCallbackFunc_Conn, "0");
					 Cocos2dxLuaJavaBridge
					 .releaseLuaFunction(s_instance.luaCallbackFunc_Conn);
					}
				});
			}
	 }
	 
	 /**
	  * Returns true only when a ConnectivityManager exists and it reports an active network that
	  * is available. The initial true is always overwritten, and a missing active network returns
	  * false.
	  */
	 public static boolean isConnectingToInternet(Context context) {
		boolean isNetworkAvailable = true;
		 ConnectivityManager conMgr = (ConnectivityManager) context
		 .getSystemService(Context.CONNECTIVITY_SERVICE);
		 if (conMgr != null) {
			 NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			 if (activeNetwork != null && activeNetwork.isAvailable()) {
				 isNetworkAvailable = true;
				} else {
					 isNetworkAvailable = false;
					}
				} else {
					 isNetworkAvailable = false;
					}
		return isNetworkAvailable;
			}

	/**
	 * With a network, runs sdkinit on a new thread and the reply comes later from the init
	 * listener; offline, it replies at once with channel -1. Lua therefore sees -1 for offline, 0
	 * for init failure and 13 for success.
	 */
	public static void isLogin(int luaFunc) {
		s_instance.luaCallbackFunc_Login = luaFunc;
		//判断网络是否开启
		 if (isConnectingToInternet(s_instance)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						s_instance.sdkinit();
					}
				}).start();
		 }else{
			 s_instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						 JSONObject ret = new JSONObject();
		                        try {
		                        	ret.put("channel", -1);
									ret.put("returnvalue", deviceUuid);
									System.out.println(ret);
			                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunc_Login,ret.toString());
			                        Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunc_Login);
								} catch (JSONException e) {
									e.printStackTrace();
								}
					}
				});
		 }
		
	}

	/**
	 * The handle is captured rather than stored, so overlapping getUUID calls each get their own
	 * reply.
	 */
	public static void getUUID(final int luaFunc) {
		// 获取用户ID
		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,
						deviceUuid);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
			}
		});
	}

	public static void getTime(final int luaFunc) {
		// 获取系统时间
		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Whole seconds since the epoch, truncated; e.g. 1700000000999 ms becomes
				// "1700000000".
				long timeInterval = System.currentTimeMillis() / 1000;
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, timeInterval + "");
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
			}
		});
	}

	/**
	 * Stores the reply handle and the purchase state, then on the UI thread starts payment if
	 * online or reports failure ("0") at once.
	 */
	public static void buy(final int typenum, int luaFunc, int uid) {
		s_instance.luaCallbackFunction = luaFunc;
		s_instance.typeGood = typenum;
		s_instance.billno = "";
		s_instance.uuid = uid;
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isConnectingToInternet(s_instance)) {
					s_instance.xiaomi_buy(typenum);
				}else{
					s_instance.buyed(false);
				}
			}
		});
	}
	
	/**
	 * Maps typenum to a product name and amount string; an unlisted value such as 9 keeps "0" for
	 * both and still sends the payment request.
	 */
	public void xiaomi_buy(int typenum){
		String productName = "0";
		String productAmount="0";

		switch (typenum) {
		case 1:
			productName = "3000000金币";
			productAmount = "25";
			break;
		case 2:
			productName = "19200000金币";
			productAmount = "128";
			break;
		case 3:
			productName = "65600000金币";
			productAmount = "328";
			break;
		case 4:
			productName = "500钻石";
			productAmount = "25";
			break;
		case 5:
			productName = "3480钻石";
			productAmount = "128";
			break;
		case 6:
			productName = "13120钻石";
			productAmount = "328";
			break;
		case 7:
			productName = "普通钻石月卡";
			productAmount = "30";
			break;
		case 8:
			productName = "至尊钻石月卡";
			productAmount = "128";
			break;
		case 10:
			productName = "首充礼包";
			productAmount = "6";
			break;
		case 11:
			productName = "畅玩大礼包";
			productAmount = "1";
			break;
		case 12:
			productName = "豪华签到";
			productAmount = "18";
			break;
		default:
			break;
		}
		
		
		Intent payIntent = new Intent();
		// The long millis value and the random 0–999 are added numerically before the string
		// conversion, e.g. 1000 + 5 gives "1005", not "10005".
		payIntent.putExtra("cp_order_id", System.currentTimeMillis()+new Random().nextInt(1000)+"");  //订单号
		payIntent.putExtra("app_name", "英雄守卫战");  //游戏名
		payIntent.putExtra("product_name", productName);  //商品名称
		payIntent.putExtra("order_amount",productAmount);  //支付金额
	try {
		SDKCore.pay(s_instance, payIntent, new SDKCallbackListener() {
			@Override
			public void onSuccessful(int status, Response response) {
				Log.e("tapme","status pay1:== " + status);
				// Type 100 reports failure and type 101 reports success; any other type sends
				// nothing, so the Lua handle stays unanswered.
				if(response.getType() == 100){
					s_instance.buyed(false);
				}else if(response.getType() == 101){
					response.setMessage("00");
					s_instance.buyed(true);
				}
			}

			@Override
			public void onErrorResponse(SDKError error) {
				Log.e("tapme","SDKError pay4:== " + error);
				s_instance.buyed(false);
			}
		});
	} catch (Exception e) {
		e.printStackTrace();
		s_instance.buyed(false);
	}
	 
	}
	
	/**
	 * Sends "1" on success and "0" otherwise to the stored purchase handle on the GL thread, then
	 * releases it, so each buy gets one answer.
	 */
	public void buyed(boolean chenggong){
		if(chenggong){
			s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunction, "1");
					Cocos2dxLuaJavaBridge
							.releaseLuaFunction(s_instance.luaCallbackFunction);
				}
			});
		}else{
			s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunction, "0");
					Cocos2dxLuaJavaBridge
							.releaseLuaFunction(s_instance.luaCallbackFunction);
				}
			});
		}

	}

	// 统计函数
	public static void statisticLevel(final String level, final int tNum) {
		// getContext is cast to Lasthero, so this relies on the engine's context being this
		// Activity.
		final Lasthero activity = (Lasthero) getContext();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// 0 starts the level, 1 finishes it, and any other value, negative included,
				// records a failure.
				if (tNum == 0) {
					UMGameAgent.startLevel(level);
				} else if (tNum == 1) {
					UMGameAgent.finishLevel(level);
				} else {
					UMGameAgent.failLevel(level);
				}
			}
		});
	}

	public static void moregame() {
		// 更多游戏
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}

	public static void useNum(final String name, final int price) {
		final Lasthero activity = (Lasthero) getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Records one unit of the named item at the given price.
				UMGameAgent.use(name, 1, price);
			}
		});
	}

	public static void townLevel(final int townLevel) {
		final Lasthero activity = (Lasthero) getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMGameAgent.setPlayerLevel(townLevel);
			}
		});
	}

	/**
	 * Concatenating with "" turns a null ID into the text "null" instead of throwing. The
	 * ANDROID_ID hash becomes the high 64 bits, and the device ID hash shifted left 32, OR'd with
	 * the SIM serial hash widened to long, becomes the low 64. The same inputs always give the
	 * same UUID string.
	 */
	public String getDeviceUuid() {
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(
						getContentResolver(),
						Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	public static String getLocalIpAddress() {
		return deviceUuid;
	}

	// 统计
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so UMGameAgent can measure foreground sessions.
		UMGameAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
	}

	public int GetOperator(String simOperator) {
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// 根据SIM卡运营商代码返回：移动1，联通2，电信3，其他0
		String operatorCode = telManager.getSimOperator();

		// A null operator code falls through to 0, the same as an unmatched one.
		if (operatorCode != null) {
			if (operatorCode.equals("46000") || operatorCode.equals("46002")
					|| operatorCode.equals("46007")) // 中国移动
			{
				return 1;
			} else if (operatorCode.equals("46001")) // 中国联通
			{
				return 2;
			} else if (operatorCode.equals("46003")) // 中国电信
			{
				return 3;
			}
		}
		return 0;
	}

	/**
	 * Builds the dialog on the UI thread; the confirm button dismisses it and ends the process
	 * with System.exit(0), and cancel only dismisses it.
	 */
	public void exitGameNormal(){
		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(s_instance);
				builder.setMessage("你确定要退出游戏么？");
				builder.setTitle("退出游戏!");
				builder.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog,
									int which) {
								dialog.dismiss();
								System.exit(0);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
        // The back key is handed to the UC SDK exit dialog, and true is returned so the default
        // back handling does not also close the Activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 弹出退出确认对话框，玩家确定后退出游戏
            UCGameSdk.defaultSdk().exit(this, new UCCallbackListener<String>() {
                // 监听用户确认退出时所触法的事件
                @Override
                public void callback(int actionStatus, String data) {
                    // Status 10 means the player confirmed: finish the Activity, then end the
                    // process; any other status shows a toast and play continues.
                    if(10 == actionStatus) {
                        Toast.makeText(s_instance, "游戏即将退出：" + data, Toast.LENGTH_SHORT).show();
                        Lasthero.this.finish();
                        System.exit(0);
                    }
                    else {
                        Toast.makeText(s_instance, "继续游戏：" + data, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
            ret =  true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
		
		return ret;
    }

	 /**
	  * Uses a long toast, so the call must come from a thread with a Looper, such as the UI
	  * thread.
	  */
	 public void showMessage(String str) {
        // 显示消息
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }
}
