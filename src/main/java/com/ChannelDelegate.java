/*
 * Connects the UC game SDK to a Lua game layer and to the shared purchase helpers. init stores the
 * Lua callback in a static field, registers a logout listener and starts the SDK; on success it
 * tells Lua, sets up the float button and checks for an existing session. Login either reuses the
 * SDK session id or opens the SDK login UI, and either way the id is verified by a web request
 * whose result goes back to Lua. purchase builds an order, runs pre-purchase through PurchaseUtil,
 * then charge hands it to the SDK pay call with one shared result listener. init must run first,
 * because every callback into Lua goes through the field it sets.
 */
package com;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.Toolkit.KeyValuePair;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IPurchaseSupport;
import com.privirix.sdk.addition.purchase.PrePurchaseHandler;
import com.privirix.sdk.addition.purchase.PurchaseItem;
import com.privirix.sdk.addition.purchase.PurchaseTransaction;
import com.privirix.sdk.addition.purchase.PurchaseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDelegate implements IPurchaseSupport   {
	
	/* UC游戏参数 */
	public static int cpId = 28444;
	public static int gameId = 652421;
	public static int serverId = 0;

	/* 调试模式 */
	public static boolean debugMode = false;
	
	/* channel log name */
	private final String TAG =  "ChannelDelegate";
	/* lua调用接口，可用于调用lua层方法 */
	private static CallLuaInterface sLuaInterface = null;

	/**
	 * Replaces the static Lua callback shared by every instance, then runs the whole setup;
	 * payResultListener also calls this on status -10.
	 */
	public void init(CallLuaInterface callback) {
		sLuaInterface = callback;
		this._init();
	}

	/**
	 * The logout listener is registered before initSDK. PurchaseUtil.init runs even if SDK setup
	 * throws, because both try blocks swallow their exceptions.
	 */
	private void _init() {
		/** 设置退出登录回调监听器 */
		try {
			UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>() {

				@Override
				public void callback(int statuscode, String msg) {
					String s = "游戏接收到用户退出通知。" + msg + statuscode;
					Log.i(TAG,s);
					// Each status is dispatched by value: -10 reruns setup, -11 and 0 call login,
					// -2 calls logout, and any other code is only logged.
					if (statuscode == -10) {
						_init();
					} else if (statuscode == -11) {
						login();
					} else if (statuscode == 0) {
						login();
					} else if (statuscode == -2) {
						logout();
					}
				}
			});
		} catch (UCCallbackListenerNullException e1) {

			e1.printStackTrace();
		}

		/** 设置参数信息 */
		try {

			GameParamInfo gpi = new GameParamInfo();
			gpi.setCpId(cpId);
			gpi.setGameId(gameId);
			gpi.setServerId(serverId);
			gpi.setFeatureSwitch(new FeatureSwitch(true, false));
			/* 设置竖屏 */
			UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT);
			/* 设置登录界面模式 */
			UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
			/** 初始化游戏 */
			UCGameSDK.defaultSDK().initSDK(ToolUtil.currentActivity, UCLogLevel.DEBUG, debugMode, gpi,
					new UCCallbackListener<String>() {

						@Override
						public void callback(int code, String msg) {
							Log.d(TAG,	"UCGameSDK初始化接口返回数据 msg:" + msg + ",code:" + code + ",debug:" + debugMode + "\n");
							switch (code) {
							// Only code 0 continues; for any other code Lua never receives
							// onChannelSdkInited. The create and show posts reach the UI thread in
							// that order, and checkLogin comes last so a session the SDK already
							// holds is verified at once.
							case 0:
								sLuaInterface.callLuaGlobalFunctionWithString("onChannelSdkInited", "uc");
								/** 初始化悬浮按钮 */
								createFloatButton();
								showFloatButton();
								checkLogin();
								break;
							default:
								break;
							}
						}
					});
		} catch (UCCallbackListenerNullException e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs as soon as initSDK returns, without waiting for its callback.
		PurchaseUtil.init();
	}

	/**
	 * True means an auth request was started, not that it succeeded; a null or empty sid counts as
	 * not logged in.
	 */
	private boolean checkLogin() {
		String sid = UCGameSDK.defaultSDK().getSid();
		if (sid == null || sid.length() == 0) {
			return false;
		} else {
			// 用户已经登录UC账号，通过服务器验证sid的有效性
			Log.i(TAG,	"玩家已经登录uc账号");
			authLogin(sid);
			return true;
		}
	}

	public void login() {
		if(!checkLogin()){
			doSdkLogin();
		} 
	}

	/**
	 * Only logs out; any later login comes from the logout listener set in _init.
	 */
	public void switchAccount() {
		Log.d(TAG,"switchAccount");
		logout();
	}	

	/**
	 * Runs on a new thread because of the network call, so the Lua callbacks below fire from that
	 * thread. The sid goes as a GET parameter to the URL in the manifest entry com.uc.LoginUrl; a
	 * null reply sends nothing to Lua.
	 */
	private void authLogin(final String sid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new KeyValuePair("sid", sid));
				String ret = ToolUtil.ToWebService(ToolUtil.FindManifestData("com.uc.LoginUrl"), "GET", params);
				Log.d(TAG,	"Web login auth ret:" + ret);

				if (ret != null) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(ret);
						// toString accepts both a number 1 and the string "1"; a missing code
						// throws JSONException and takes the failure path.
						if(jsonObj.get("code").toString().equals("1")){
							String accountId = jsonObj.getString("accountId");
						
							//登录成功
							String param = String.format("%s|%s", accountId, sid);
							sLuaInterface.callLuaGlobalFunctionWithString("onUCLoginSucc", param);
						}else{
							Log.d(TAG, "Web login auth fail.");
							sLuaInterface.callLuaGlobalFunctionWithString("onUCLoginFail", "");
						}
					} catch (JSONException e) {
						Log.w(TAG, "JSONException:");
						e.printStackTrace();
						sLuaInterface.callLuaGlobalFunctionWithString("onUCLoginFail", "");
					}
				}
			}
		}).start();
	}

	/**
	 * The SDK login UI is started on the UI thread. Only code 0 leads to authLogin; -600, -10 and
	 * other codes send nothing to Lua.
	 */
	private void doSdkLogin() {
		Activity activity = ToolUtil.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	/* 调用UCSDK登陆方法 */
        		try {
        			UCGameSDK.defaultSDK().login(ToolUtil.currentActivity, 
            			new UCCallbackListener<String>() {
            			@Override
            				public void callback(int code, String msg) {
            					if (code == 0) {
            						String sid = UCGameSDK.defaultSDK().getSid();
            						Log.i(TAG, "UC login SUCCESS");
            						authLogin(sid);                        
            					} else if (code == -600) {
        
            					} else if (code == -10) {
            						Log.w(TAG, "UC NO_INIT");
            					}
            				}
            			}
            		);
        		} catch (UCCallbackListenerNullException e) {
        			e.printStackTrace();
        		}      		
            }
        }); 
	}

	public void logout(){
		try {
			UCGameSDK.defaultSDK().logout();
		} catch (UCCallbackListenerNullException e) {
			Log.w(TAG, "Failed to logout: " + e.getMessage());
		}
	}

	//IPurchaseSupport

	@Override
	public void purchase(Map<String, String> args) {
		// The order id is the server value, an underscore and the 32 hex digits of a random UUID
		// with dashes removed, e.g. server s1 gives "s1_" plus 32 characters.
		String account = args.get("account");
		String role = args.get("role");
		String server = args.get("server");
		String sku = args.get("sku");
		String order = server + "_" + UUID.randomUUID().toString().replace("-", "");
		String payChannel = "uc";
		String platform = args.get("platform");
		PurchaseItem item = PurchaseUtil.findPurchase(sku);
		// An unknown sku makes findPurchase return null, and the request ends with no event and no
		// Lua callback.
		if (item != null) {
			PurchaseTransaction trans = new PurchaseTransaction(account, role, server, order, item);
			PurchaseUtil.PrePurchase(platform, payChannel, trans, new PrePurchaseHandler() {
				@Override
				public void handle(int errorCode, PurchaseTransaction transaction) {
					// A failed pre-purchase is reported through AdditionManager with its error
					// code; on success, the transaction passed to the handler is charged.
					if (errorCode != QCErrorCode.SUCCESS.ordinal()) {
						AdditionManager.handleEvent("purchase", errorCode);
					} else {
						charge(transaction);
					}
				}
			});
		}
	}

	// 支付结果监听器
	private UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {

		/**
		 * @param statudcode
		 *            支付状态码，含义请参考接口文档
		 * @param orderInfo
		 *            订单信息
		 */
		@Override
		public void callback(int statudcode, OrderInfo orderInfo) {

			// Status 0 only logs the order details. -10 reruns init with the stored Lua callback,
			// -500 only logs, and other codes are ignored.
			if (statudcode == 0) {
				if (orderInfo != null) {
					// 获取订单信息
					String ordereId = orderInfo.getOrderId();
					float orderAmount = orderInfo.getOrderAmount();
					int payWay = orderInfo.getPayWay();
					String payWayName = orderInfo.getPayWayName();

					Log.i(TAG, "操作成功：" + ordereId + "," + orderAmount + "," + payWay + "," + payWayName);
				}
			} else if (statudcode == -10) {
				init(sLuaInterface);
			} else if (statudcode == -500) {
				Log.d(TAG,"PAY_USER_EXIT");
			}
		}
	};

	/**
	 * 调用SDK充值
	 */
	public void charge(final PurchaseTransaction trans) {
		// The post only delays the start until the main thread handles it; the actual pay call
		// then runs on a new worker thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				new Thread() {
					@Override
					public void run() {
						_charge(trans);
					}
				}.start();
			}
		});
	}
	private void _charge(PurchaseTransaction trans) {
		Log.i(TAG,"*** 准备开始充值");
		PaymentInfo pInfo = new PaymentInfo();
		// The role value fills both the role id and the role name.
		pInfo.setRoleId(trans.role);
		pInfo.setRoleName(trans.role);
		// The pre-purchase order id becomes the transaction number sent to the SDK, linking the
		// SDK payment to the prepared order.
		pInfo.setTransactionNumCP(trans.preOrder);
		String notifyUrl = ToolUtil.FindManifestData("com.uc.NotifyUrl");
		pInfo.setNotifyUrl(notifyUrl);// 付费异步通知地址
		// The item price string is parsed as a float, e.g. "6.00" becomes 6.0.
		pInfo.setAmount(Float.parseFloat(trans.item.price));
		try {
			UCGameSDK.defaultSDK().pay(ToolUtil.currentActivity, pInfo, payResultListener);
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}

	public void exitSystem() {
		exitSDK();
	}

	private void exitSDK() {
		// Only -702 destroys the float button and exits; -703 and other codes leave the game
		// running.
		UCGameSDK.defaultSDK().exitSDK(ToolUtil.currentActivity, new UCCallbackListener<String>() {
			@Override
			public void callback(int code, String msg) {
				// 退出游戏代码
				if (-703 == code) {
					// 用户关闭SDK退出框,继续游戏
				} else if (-702 == code) {
					destoryFloatButton();
					ToolUtil.exitSystem();
				}
			}
		});
	}

	/**
	 * 创建浮按钮
	 */
	private void createFloatButton() {
		// The float button calls are posted to the UI thread; the callback result is only logged.
		ToolUtil.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().createFloatButton(ToolUtil.currentActivity, new UCCallbackListener<String>() {
						@Override
						public void callback(int statuscode, String data) {
							Log.d("SelectServerActivity`floatButton Callback", "statusCode == " + statuscode + "  data == " + data);
						}
					});
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} catch (UCFloatButtonCreateException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示浮按钮
	 */
	private void showFloatButton() {
		ToolUtil.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().showFloatButton(ToolUtil.currentActivity, 100, 50, true);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 销毁浮按钮
	 */
	private void destoryFloatButton() {
		ToolUtil.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UCGameSDK.defaultSDK().destoryFloatButton(ToolUtil.currentActivity);
			}
		});
	}

	public void batchQuerySkuPrice(String skuStr, String accountInfo) {
		// The pipe is escaped because split takes a regex; "a|b|c" gives three skus, and trailing
		// empty pieces are dropped.
		String[] skuArr = skuStr.split("\\|");
		// The array is copied into an ArrayList because Arrays.asList returns a fixed-size view.
		ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(skuArr));
		String result = PurchaseUtil.batchQueryPrice(skuList);
		sLuaInterface.callLuaGlobalFunctionWithString("onBatchQuerySkuPrice", result);
	}

	/**
	 * Posts the float button removal to the UI thread.
	 */
	public void onDestroy() {
		this.destoryFloatButton();
	}

	/**
	 * These lifecycle hooks do no SDK work here.
	 */
	public void onResume() {}

	public void onStart() {}

	public void onStop() {}

	public void onPause() {}

	
}
