/*
 * Static hub between the Lua game code and the native SDKs. onLuaSdkInit, guarded so only its
 * first call does work, records the publish platform and channel, installs Helpshift and Bugly
 * crash reporting on the calling thread, then posts creation of the ChannelDelegate and, for
 * GooglePlay or Amazon, Facebook setup to the UI thread. Lifecycle forwarding, price queries,
 * purchases and reflective calls all go through sChannelDelegate and do nothing while it is still
 * null. The stored platform string later picks the exit path in exitSystem.
 */
package sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.CallLuaInterface;
import com.ChannelDelegate;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SdkMgr {
    private static final String TAG = "SdkMgr";
    /**
     * Set before any SDK work starts, so a later call returns at once even if the first one threw
     * partway through.
     */
    private static boolean sInited = false;
    private static HelpShiftAgent sHelpShiftAgent = null;
    private static ChannelDelegate sChannelDelegate = null;
    private static String sPublishPlatform = null;
    private static String sChannel = null;
    /**
     * App id handed to Bugly's initCrashReport in onLuaSdkInit.
     */
    private static String buglyAppId = "YOUR_BUGLY_APP_ID";
    /**
     * Platform names are matched with case-sensitive equals against the string Lua passed in, so
     * "googleplay" matches none of them.
     */
    private final static String PLATFORM_GOOGLE_PLAY = "GooglePlay";
    private final static String PLATFORM_UC = "uc";

    private final static String PLATFORM_AMAZON = "amazon";

    /**
     * Empty body: all SDK setup is deferred to onLuaSdkInit, when the platform is known.
     */
    public static void init(Activity activity, Bundle savedInstanceState) {}

    public static void onLuaSdkInit(String publishPlatform, String channel) {
        if (sInited) {
            Log.d(TAG, "Lua sdk is already inited! Don't init again.");
            return;
        }
        sInited = true;
        sPublishPlatform = publishPlatform;
        sChannel = channel;
        // Helpshift gets the Activity itself because its init casts the context to Activity, while
        // Bugly only needs the application context.
        final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        Context appContext = activity.getApplicationContext();
        sHelpShiftAgent = new HelpShiftAgent(activity);
        getHelpShiftAgent().init();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        // Bugly's channel is the publish platform, not the channel argument.
        strategy.setAppChannel(publishPlatform);
        CrashReport.initCrashReport(appContext, buglyAppId, Cocos2dxActivity.isDebugMode(), strategy);
        // This try only covers posting the Runnable; an exception thrown inside it happens later
        // on the UI thread and is not caught here, so the log below means the work was queued, not
        // that it finished.
        try {
            // 初始化渠道代理
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Assigned on the UI thread, so until this runs every getChannelDelegate
                    // caller sees null and skips its work.
                    sChannelDelegate = new ChannelDelegate();
                    // 初始化lua回调接口
                    CallLuaInterface callLuaInterface = new CallLuaInterface() {
                        @Override
                        public void callLuaGlobalFunctionWithString(final String luaFunctionName, final String value) {
                            // Lua calls from the delegate are bounced to the GL thread of
                            // ToolUtil.currentActivity, which must be a Cocos2dxActivity.
                            final Cocos2dxActivity appAct = (Cocos2dxActivity)ToolUtil.currentActivity;
                            appAct.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
                                }
                            });
                        }
                    };
                    getChannelDelegate().init(callLuaInterface);
                }
            });
            Log.d(TAG, "ChannelDelegate init ok.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null publishPlatform throws here, after sInited is already true, so Facebook setup and
        // the final log are skipped.
        if (publishPlatform.equals(PLATFORM_GOOGLE_PLAY) || publishPlatform.equals(PLATFORM_AMAZON)) {
            // init facebook sdk on the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.initFacebookSdk();
                }
            });
        }

        Log.d(TAG, "All sdks init over.");
    }

    /**
     * Dispatches the result to every listener returned by the delegate's no-argument
     * getOnActivityResultListeners; their boolean results are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelDelegate channelDelegate = SdkMgr.getChannelDelegate();
        if (channelDelegate != null) {
            Class<? extends ChannelDelegate> clazz = channelDelegate.getClass();
            Set<PreferenceManager.OnActivityResultListener> listeners = null;
            try {
                // getDeclaredMethod sees only methods declared on the runtime class itself, not
                // inherited ones; when there is no such method nothing is dispatched and nothing
                // is logged.
                Method method = clazz.getDeclaredMethod("getOnActivityResultListeners");
                listeners = (Set<PreferenceManager.OnActivityResultListener>) method.invoke(channelDelegate);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
                Log.w(TAG, "IllegalAccessException: " + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "IllegalArgumentException: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.w(TAG, "InvocationTargetException: " + e.getMessage());
            }
            if (listeners != null) {
                for (PreferenceManager.OnActivityResultListener listener : listeners) {
                    listener.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Each lifecycle forwarder does nothing until the delegate has been created on the UI thread.
     */
    public static void onResume() {
        if (getChannelDelegate() != null)
            getChannelDelegate().onResume();
    }

    public static void onStart() {
        if (getChannelDelegate() != null)
            getChannelDelegate().onStart();

    }

    public static void onStop() {
        if (getChannelDelegate() != null)
            getChannelDelegate().onStop();

    }

    public static void onPause() {
        if (getChannelDelegate() != null)
            getChannelDelegate().onPause();
    }

    public static void onDestroy() {
        if (getChannelDelegate() != null)
            getChannelDelegate().onDestroy();
    }

    public static HelpShiftAgent getHelpShiftAgent() {
        return sHelpShiftAgent;
    }

    public static ChannelDelegate getChannelDelegate() {
        return sChannelDelegate;
    }

    public static String getPublishPlatform() {
        return sPublishPlatform;
    }

    public static String getChannel() {
        return sChannel;
    }

    /**
     * The null check runs on the calling thread; the delegate is read again inside the Runnable,
     * which runs the query on the UI thread.
     */
    public static void batchQuerySkuPrice(final String skuStr, final String accountInfo) {
        if (getChannelDelegate() == null) {
            Log.w(TAG, "batchQuerySkuPrice failed: ChannelDelegate is non-existent.");
            return;
        }

        try{
            final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxHelper.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getChannelDelegate().batchQuerySkuPrice(skuStr, accountInfo);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike batchQuerySkuPrice, the purchase runs on the caller's thread.
     */
    public static void purchase(Map<String, String> payInfo) {
        if (getChannelDelegate() == null) {
            Log.w(TAG, "purchase failed: ChannelDelegate is non-existent.");
            return;
        }

        getChannelDelegate().purchase(payInfo);
    }

    /**
     * True only for exactly "uc"; a null argument throws.
     */
    public static boolean needShowChannelLogo(String publishPlatform) {
        return publishPlatform.equals(PLATFORM_UC);
    }

    /**
     * A null platform means onLuaSdkInit never stored one, so the app exits directly. For "uc" the
     * delegate's own no-argument exitSystem is called on the main looper and ToolUtil.exitSystem
     * is not called here.
     */
    public static void exitSystem() {
        String publishPlatform = getPublishPlatform();
        if (publishPlatform == null) {
            ToolUtil.exitSystem();
        } else if (publishPlatform.equals(PLATFORM_UC)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    invokeChannelDelegate("exitSystem", null);
                }
            });
        } else if (publishPlatform.equals(PLATFORM_GOOGLE_PLAY) || publishPlatform.equals(PLATFORM_AMAZON)) {
            if (Cocos2dxHelper.getCocos2dxFacebook() != null &&
                    Cocos2dxHelper.getCocos2dxFacebook().hasLogin()) {
                Cocos2dxHelper.getCocos2dxFacebook().logout();   // 退出需登出fb
            }
            ToolUtil.exitSystem();
        } else {
            ToolUtil.exitSystem();
        }
    }

    /**
     * Calls a method named channelInterface on the delegate, matching parameter types to the
     * runtime classes of the arguments. Passing an Integer finds method(Integer) but not
     * method(int), and a null element throws, which the outer catch prints. A null params array
     * looks up a no-argument method.
     */
    public static void invokeChannelDelegate(String channelInterface, Object[] params) {
        ChannelDelegate channelDelegate = SdkMgr.getChannelDelegate();
        if (channelDelegate == null) {
            Log.w(TAG, "invokeChannelDelegate failed: " + "ChannelDelegate non-existent");
            return;
        }
        try {
            Class<? extends ChannelDelegate> clazz = channelDelegate.getClass();
            Class[] paramsClass = null;
            try {
                if (params != null) {
                    paramsClass = new Class[params.length];
                    for (int i = 0, len = params.length; i < len; ++i)
                        paramsClass[i] = params[i].getClass();
                }
                // getDeclaredMethod ignores inherited methods, so the target must be declared on
                // the delegate's own class; a miss is only logged as a warning.
                Method method = clazz.getDeclaredMethod(channelInterface, paramsClass);
                method.invoke(channelDelegate, params);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "No such method: " + e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
