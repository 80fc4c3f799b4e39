package org.cocos2dx.lua;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.UCGameSDK;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdk.SdkMgr;
import standin.GameServer;
import standin.LuaEngine;

/**
 * Starts the game as Android does for each test, after putting back the process-wide state that
 * one Robolectric sandbox keeps from test to test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @Before
    public void launch() throws Exception {
        setStatic(SdkMgr.class, "sInited", false);
        setStatic(SdkMgr.class, "sChannelDelegate", null);
        setStatic(SdkMgr.class, "sPublishPlatform", null);
        setStatic(UCGameSDK.class, "sInstance", null);
        setStatic(Cocos2dxHelper.class, "sCocos2dxFacebook", null);
        setStatic(FacebookSdk.class, "sApplicationContext", null);
        setStatic(AccessToken.class, "sCurrentAccessToken", null);
        Cocos2dxActivity.setDebugMode(false);
        GameServer.reset();
        LuaEngine.calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** What the Lua scripts call first: the SDK init for platform, which Lua hears back. */
    protected void initSdk(String platform) throws InterruptedException {
        Cocos2dxLuaJavaBridge.notifySdkInitOk(platform, platform);
        awaitLua("onChannelSdkInited");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, running the main thread's tasks, until a call starting with prefix reached Lua. */
    protected static String awaitLua(String prefix) throws InterruptedException {
        String call = LuaEngine.awaitCall(prefix);
        assertNotNull("Lua never got " + prefix + "; it got " + LuaEngine.calls, call);
        return call;
    }

    /** Waits, running the main thread's tasks, until done holds; fails after ten seconds. */
    protected static void await(String what, BooleanSupplier done) throws InterruptedException {
        if (!LuaEngine.await(done)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
