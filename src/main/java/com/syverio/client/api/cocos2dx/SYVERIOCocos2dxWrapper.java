/*
 * Forwards SDK calls from the Cocos2d-x game layer to the SYVERIO singleton and holds the
 * activity, callback and GL view that the game registers. Login, pay, logout, exit, resource
 * release, user center and account switching check the stored activity first, then post the SDK
 * call to that activity's UI thread. The other methods call SYVERIO directly on the calling
 * thread. setCurrentActivity and setCallback should run before other calls, because the activity
 * and callback are read from fields at call time and the callback field stays null until
 * setCallback runs.
 */
package com.syverio.client.api.cocos2dx;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.BindMobileInfo;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that forwards calls from the Cocos2d-x layer to SYVERIO. UI-bound calls need
 * setCurrentActivity first; without it they are logged and dropped.
 */
public class SYVERIOCocos2dxWrapper {

	/**
	 * Every UI-thread method logs this when no activity is stored, then returns without reaching
	 * the SDK.
	 */
	private static final String ACTIVITY_NULL_ERROR_MSG = "main activity is null, please check if your main activity is inheried from syverio activity or call syverio lifecyle interfaces(such as onCreate/onStart and etc.)";


	/**
	 * Created lazily by getInstance and never reset in this class.
	 */
	private static SYVERIOCocos2dxWrapper sInstance;

	/**
	 * Null until setCurrentActivity runs. A UI method reads it once for its check and again inside
	 * its posted Runnable.
	 */
	private Activity currentActivity;
	/**
	 * Only setCallback assigns this. pay, exit, exchangeGiftCode, sendCaptcha and bindMobile pass
	 * whatever it holds at that moment, so before setCallback they hand over null.
	 */
	private SYVERIOCocos2dxCallBack callback;
	/**
	 * Only stored and returned here; it stays null until setGlSurfaceView is called.
	 */
	private GLSurfaceView glSurfaceView;

	public void login(final String customParams) {
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		// runOnUiThread runs the Runnable at once if already on the UI thread and posts it
		// otherwise. The activity is read again inside, so a setCurrentActivity call between
		// posting and running changes which activity the SDK receives.
		getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().login(getCurrentActivity(), customParams);
			}
		});
	}

	public void pay(final PayInfo payInfo) {
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}

		getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The callback field is read when the Runnable runs, not when pay is called.
				SYVERIO.getInstance().pay(getCurrentActivity(), payInfo, callback);

			}
		});
	}

	public void logout(final String customParams) {
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().logout(getCurrentActivity(), customParams);
			}
		});
	}

	public void exit(final String customParams) {
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().exit(getCurrentActivity(), callback, customParams);
			}
		});
	}

	public void releaseResource(final String customParams) {
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().releaseResource(getCurrentActivity(), customParams);
			}
		});
	}

	/**
	 * Needs no activity, so it skips the null check and the UI thread.
	 */
	public String getChannelId() {
		return SYVERIO.getInstance().getChannelId();
	}

	public void openUserCenter(final String customParams) {
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().openUserCenter(getCurrentActivity(), customParams);
			}
		});
	}

	public void switchAccount(final String customParams) {
		if (getCurrentActivity() == null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SYVERIO.getInstance().switchAccount(getCurrentActivity(), customParams);
			}
		});
	}

	public void onCreateRole(final RoleInfo roleInfo) {
		SYVERIO.getInstance().onCreateRole(roleInfo);
	}

	public void onEnterGame(final RoleInfo roleInfo) {
		SYVERIO.getInstance().onEnterGame(roleInfo);
	}

	public void onRoleLevelup(final RoleInfo roleInfo) {
		SYVERIO.getInstance().onRoleLevelup(roleInfo);
	}

	public boolean isMethodSupport(String methodName) {
		return SYVERIO.getInstance().isMethodSupport(methodName);
	}

	public void onMissionBegin(RoleInfo roleInfo, String missionId, String missionName, String extDesc) {
		SYVERIO.getInstance().onMissionBegin(roleInfo, missionId, missionName, extDesc);
	}

	public void onMissionSuccess(RoleInfo roleInfo, String missionId, String missionName, String extDesc) {
		SYVERIO.getInstance().onMissionSuccess(roleInfo, missionId, missionName, extDesc);
	}

	public void onMissionFail(RoleInfo roleInfo, String missionId, String missionName, String extDesc) {
		SYVERIO.getInstance().onMissionFail(roleInfo, missionId, missionName, extDesc);
	}

	public void onVirtualCurrencyPurchase(RoleInfo roleInfo, int amount, String gameTradeNo, String extDesc) {
		SYVERIO.getInstance().onVirtualCurrencyPurchase(roleInfo, amount, gameTradeNo, extDesc);
	}

	public void onVirtualCurrencyReward(RoleInfo roleInfo, String reason, int amount, String gameTradeNo, String extDesc) {
		SYVERIO.getInstance().onVirtualCurrencyReward(roleInfo, reason, amount, gameTradeNo, extDesc);
	}

	public void onVirtualCurrencyConsume(RoleInfo roleInfo, String itemName, int amount, String extDesc) {
		SYVERIO.getInstance().onVirtualCurrencyConsume(roleInfo, itemName, amount, extDesc);
	}

	public void onEvent(RoleInfo roleInfo, String eventId, String eventDesc, int eventValue, String eventBodyStr) {
		JSONObject obj = null;
		// A null or empty body skips parsing and forwards a null object. For example, "" gives
		// null, while "{\"level\":5}" gives an object holding level 5.
		if (!TextUtils.isEmpty(eventBodyStr)) {
			try {
				obj = new JSONObject(eventBodyStr);
			} catch (JSONException e) {
				XGLog.e("parse json failed", e);
			}
		}
		SYVERIO.getInstance().onEvent(roleInfo, eventId, eventDesc, eventValue, obj);
	}

	public void onPayFinish(PayInfo payInfo) {
		XGLog.d("cocos call onPayFinish.....................");
		SYVERIO.getInstance().onPayFinish(payInfo);
	}
	
	
	public void xgShareLocalImage(String uid, String roleId, String shareChannel, String imageName, String title, String description, String targetUrl){
		
		SYVERIO.getInstance().xgShareLocalImage(uid, roleId, shareChannel, imageName, title, description, targetUrl);
	}
	
	
	/**
	 * This and the next two methods run on the caller's thread and pass the stored activity as it
	 * is, without the null check the UI-thread methods make.
	 */
	public void xgPhotoShareActivity(String uid, String roleId, String title, String description, String targetUrl){
		SYVERIO.getInstance().xgPhotoShareActivity(uid, roleId, getCurrentActivity(), title, description, targetUrl);
	}
	
	public void xgFeedBack(String appUserId, String appRoleId, String appRoleName) {
		SYVERIO.getInstance().xgFeedBack(getCurrentActivity(), appUserId, appRoleId, appRoleName);
	}

    public void openWebActivity(String appUserId, String activityType, String appRoleId, String areaId, String serverId) {
        SYVERIO.getInstance().openWebActivity(getCurrentActivity(), appUserId, activityType, appRoleId, areaId, serverId);
    }

    public void exchangeGiftCode(String appUserId, String appRoleId, String areaId, String serverId, String giftCode) {
        // Passes the stored callback, so this call depends on setCallback having run.
        SYVERIO.getInstance().exchangeGiftCode(appUserId, appRoleId, areaId, serverId, giftCode, callback);
    }

    /**
     * Builds a fresh BindMobileInfo on each call from the flat arguments, storing areaId as the
     * zone id.
     */
    public void sendCaptcha(String mobile, String appUserId, String serverId, String areaId, String appRoleId, String appRoleName) {
        BindMobileInfo bindMobileInfo = new BindMobileInfo();
        bindMobileInfo.setMobile(mobile);
        bindMobileInfo.setUid(appUserId);
        bindMobileInfo.setServerId(serverId);
        bindMobileInfo.setZoneId(areaId);
        bindMobileInfo.setRoleId(appRoleId);
        bindMobileInfo.setRoleName(appRoleName);
        SYVERIO.getInstance().sendCaptcha(bindMobileInfo, callback);
    }

    /**
     * Fills the same fields as sendCaptcha in the same way, and passes the captcha as a separate
     * argument rather than inside BindMobileInfo.
     */
    public void bindMobile(String mobile, String appUserId, String serverId, String areaId, String appRoleId, String appRoleName, String captcha) {
        BindMobileInfo bindMobileInfo = new BindMobileInfo();
        bindMobileInfo.setMobile(mobile);
        bindMobileInfo.setUid(appUserId);
        bindMobileInfo.setServerId(serverId);
        bindMobileInfo.setZoneId(areaId);
        bindMobileInfo.setRoleId(appRoleId);
        bindMobileInfo.setRoleName(appRoleName);
        SYVERIO.getInstance().bindMobile(bindMobileInfo, captcha, callback);
    }


	public Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * The first, unlocked check avoids taking the lock once the instance exists. The second check
	 * under the class lock stops two threads that both saw null from each building an instance.
	 */
	public static SYVERIOCocos2dxWrapper getInstance() {
		if (sInstance == null) {
			synchronized (SYVERIOCocos2dxWrapper.class) {
				if (sInstance == null) {
					sInstance = new SYVERIOCocos2dxWrapper();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Accepts null, after which the UI-thread methods log the error and return.
	 */
	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * Each call builds a new callback object and replaces the field. It then registers that same
	 * object as both the user callback and the message callback, so the methods here and the SDK's
	 * own notifications share one instance.
	 */
	public void setCallback() {
		this.callback = new SYVERIOCocos2dxCallBack();
		// If SYVERIO.getInstance() returns null, the field is still replaced but nothing is
		// registered.
		if (SYVERIO.getInstance() != null) {
			SYVERIO.getInstance().setUserCallBack(callback);
			SYVERIO.getInstance().setXGMessageCallBack(callback);
		}
	}
	
	public GLSurfaceView getGlSurfaceView() {
		return glSurfaceView;
	}

	public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
		this.glSurfaceView = glSurfaceView;
	}

	
}
