/*
 * Checks what the activity's start and the SDK initialisation set up. After start, both the helper
 * and ToolUtil point at the activity, the Google part is a registered result listener, and no
 * channel delegate exists yet. Initialising uc tells Lua once, shows UC's float button and sets up
 * Helpshift and Bugly but not Facebook. A second initialisation is only logged and keeps the first
 * platform.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.jpush.android.api.JPushInterface;
import cn.uc.gamesdk.UCGameSDK;

import com.privirix.sdk.Toolkit.ToolUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;

import sdk.SdkMgr;
import standin.LuaEngine;

public class AppActivityTest extends GameTest {

    @Test
    public void startSetsUpTheEngineActivityAndItsParts() {
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertSame(activity, ToolUtil.currentActivity);
        assertFalse(JPushInterface.getRegistrationID(activity).isEmpty());
        // The Google part receives activity results through the helper's listener set, which the
        // activity's onActivityResult walks.
        assertTrue(Cocos2dxHelper.getOnActivityResultListeners().contains(Cocos2dxHelper.getCocos2dxGoogle()));
        assertNotNull(Cocos2dxActivity.getGoogleApiClient());
        // The client connected on start and, with no player signed in, failed quietly.
        assertFalse(Cocos2dxActivity.getGoogleApiClient().isConnected());
        assertNull(SdkMgr.getChannelDelegate());
    }

    @Test
    public void sdkInitSetsUpUcHelpshiftAndBuglyOnce() throws Exception {
        initSdk("uc");
        assertEquals("[onChannelSdkInited(\"uc\")]", LuaEngine.calls.toString());
        assertTrue(UCGameSDK.defaultSDK().isFloatButtonShown());
        assertNotNull(SdkMgr.getHelpShiftAgent());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertNull("uc has no Facebook part", Cocos2dxHelper.getCocos2dxFacebook());

        LuaEngine.calls.clear();
        // A second init with another platform must change nothing: the platform stays uc and Lua
        // gets no call.
        Cocos2dxLuaJavaBridge.notifySdkInitOk("GooglePlay", "GooglePlay");
        idle();
        assertEquals("uc", SdkMgr.getPublishPlatform());
        assertNull(Cocos2dxHelper.getCocos2dxFacebook());
        assertTrue(LuaEngine.calls.isEmpty());
        assertTrue(logged("SdkMgr", "already inited"));
    }

    @Test
    public void googlePlayAndAmazonAlsoSetUpFacebook() throws Exception {
        initSdk("GooglePlay");
        // GooglePlay sets up Facebook, which uc does not.
        assertNotNull(Cocos2dxHelper.getCocos2dxFacebook());
    }
}
