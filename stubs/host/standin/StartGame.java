/*
 * The start example (README): the game server stand-in comes up, Android launches AppActivity,
 * and the engine thread does what the game's Lua scripts do first. What reaches Lua is printed.
 */
package standin;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        GameServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        activity.runOnGLThread(() -> Cocos2dxLuaJavaBridge.notifySdkInitOk("uc", "uc"));
        assertNotNull(LuaEngine.awaitCall("onChannelSdkInited"));
        activity.runOnGLThread(Cocos2dxLuaJavaBridge::showChannelLogin);
        assertNotNull(LuaEngine.awaitCall("onUCLoginSucc"));
        GameServer.stop();
    }
}
