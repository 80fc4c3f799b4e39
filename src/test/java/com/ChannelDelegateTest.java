/*
 * Drives the UC channel through the Lua bridge and checks what reaches Lua, the game server and
 * the UC SDK. The game server checks each login against UC's session id: a refused or unreadable
 * answer gives onUCLoginFail, and no answer calls nothing in Lua. A purchase is registered with
 * the game server before UC pays, and a failed pre-purchase ends in AdditionManager with its
 * QCErrorCode ordinal. Exit, price queries, the channel logo and the commands the uc channel lacks
 * are checked too.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import cn.uc.gamesdk.UCGameSDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GameTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import standin.GameServer;
import standin.LuaEngine;

public class ChannelDelegateTest extends GameTest {
    private static final String SKU = "com.privirix.slimegogogo.100diamond";

    /**
     * Read fresh on each call, because a login may replace the session.
     */
    private String sid() {
        return UCGameSDK.defaultSDK().getSid();
    }

    private String login() throws Exception {
        initSdk("uc");
        // "0" asks for a plain login; the account-switch test passes "1" instead.
        Cocos2dxLuaJavaBridge.showUCLogin("0");
        return awaitLua("onUCLoginSucc");
    }

    @Test
    public void loginIsCheckedByTheGameServer() throws Exception {
        String call = login();
        // The success call carries digits, a bar and the current sid, for example
        // onUCLoginSucc("12|abc") when the sid is abc.
        assertTrue(call, call.matches("onUCLoginSucc\\(\"\\d+\\|" + sid() + "\"\\)"));
        // GameServer records each request as its path followed by its form, so this shows the sid
        // was sent to /uc/login.
        assertTrue(GameServer.requests.contains("/uc/login sid=" + sid()));
    }

    @Test
    public void channelLoginWithASessionSkipsTheUcScreen() throws Exception {
        String first = login();
        String sid = sid();
        // Cleared so that the next call found can only come from the channel login below.
        LuaEngine.calls.clear();
        Cocos2dxLuaJavaBridge.showChannelLogin();
        // With a session already present, the channel login repeats the same success call and
        // keeps the same sid instead of starting a new UC login.
        assertEquals(first, awaitLua("onUCLoginSucc"));
        assertEquals(sid, sid());
    }

    @Test
    public void refusedOrMalformedLoginAnswersFail() throws Exception {
        initSdk("uc");
        // A numeric code 0, a string code "2" and non-JSON text must each give the same failure
        // call with an empty argument.
        for (String answer : new String[] {"{\"code\":0}", "{\"code\":\"2\"}", "<html>"}) {
            GameServer.answer("/uc/login", answer);
            LuaEngine.calls.clear();
            Cocos2dxLuaJavaBridge.showChannelLogin();
            assertEquals("onUCLoginFail(\"\")", awaitLua("onUCLogin"));
        }
    }

    @Test
    public void noLoginAnswerReachesNoLua() throws Exception {
        initSdk("uc");
        GameServer.answer("/uc/login", null);
        LuaEngine.calls.clear();
        Cocos2dxLuaJavaBridge.showChannelLogin();
        // Waits until the login check has reached the server, then leaves time for any callback
        // before checking that Lua got nothing.
        await("the sid check", () -> GameServer.requests.stream().anyMatch(r -> r.startsWith("/uc/login")));
        Thread.sleep(300);
        idle();
        assertTrue(LuaEngine.calls.isEmpty());
    }

    @Test
    public void switchAccountLogsOutAndLogsInAgain() throws Exception {
        String before = login();
        LuaEngine.calls.clear();
        Cocos2dxLuaJavaBridge.showUCLogin("1");
        String after = awaitLua("onUCLoginSucc");
        assertNotEquals(before, after);
        assertTrue(after.endsWith("|" + sid() + "\")"));
    }

    @Test
    public void buyPurchaseRegistersTheOrderThenPaysWithUc() throws Exception {
        initSdk("uc");
        Cocos2dxLuaJavaBridge.buyPurchase("role7", "s1", "uc", SKU);
        // UC's pay flow ends with the user leaving it, which the channel delegate logs as
        // PAY_USER_EXIT.
        await("UC pay", () -> logged("ChannelDelegate", "PAY_USER_EXIT"));
        String payment = UCGameSDK.defaultSDK().getLastPayment().toString();
        // The cpOrder starts with the pre-order, here pre_s1_ for server s1, and the amount 6.0 is
        // the item's price of 6 from the items file.
        assertTrue(payment, payment.startsWith("role=role7/role7, cpOrder=pre_s1_"));
        assertTrue(payment, payment.endsWith("notifyUrl=http://127.0.0.1:18480/uc/notify, amount=6.0"));
        // The first request is the pre-purchase, and the role is also sent as the account.
        assertTrue(GameServer.requests.get(0).contains("account=role7&role=role7&server=s1"));
    }

    @Test
    public void paidUcOrderIsLogged() throws Exception {
        initSdk("uc");
        UCGameSDK.defaultSDK().setPayAnswersPaid(true);
        // This call carries no server, so the pre-order begins pre_null_, and on uc it still pays
        // through UC.
        Cocos2dxLuaJavaBridge.buyPurchaseViaGoogle("com.privirix.slimegogogo.5500diamond", "acc");
        // When the payment is answered as paid, the delegate logs the order with the 5500-diamond
        // item's price of 198.0.
        await("UC order", () -> logged("ChannelDelegate", ",198.0,1,stand-in"));
        assertTrue(UCGameSDK.defaultSDK().getLastPayment().toString().contains("cpOrder=pre_null_"));
    }

    @Test
    public void unknownSkuBuysNothing() throws Exception {
        initSdk("uc");
        // An unknown sku stops before any request, so neither the game server nor UC sees
        // anything.
        Cocos2dxLuaJavaBridge.buyPurchase("role7", "s1", "uc", "no.such.sku");
        Thread.sleep(300);
        idle();
        assertTrue(GameServer.requests.isEmpty());
        assertNull(UCGameSDK.defaultSDK().getLastPayment());
    }

    @Test
    public void failedPrePurchaseEndsInAdditionManager() throws Exception {
        initSdk("uc");
        // Code 0 is a refusal and gives SYSTEM_ERROR, ordinal 2; no answer at all gives
        // NETWORK_ERROR, ordinal 1.
        GameServer.answer("/purchase/pre", "{\"code\":0}");
        Cocos2dxLuaJavaBridge.buyPurchase("role7", "s1", "uc", SKU);
        await("refusal", () -> logged("AdditionManager", "purchase ended with code 2"));
        GameServer.answer("/purchase/pre", null);
        Cocos2dxLuaJavaBridge.buyPurchase("role7", "s1", "uc", SKU);
        await("no answer", () -> logged("AdditionManager", "purchase ended with code 1"));
        assertNull(UCGameSDK.defaultSDK().getLastPayment());
    }

    @Test
    public void batchQuerySkuPriceGivesTheKnownSkus() throws Exception {
        // Before initSdk there is no channel delegate, so the query only logs a failure.
        Cocos2dxLuaJavaBridge.batchQuerySkuPrice(SKU + "|x", "info");
        assertTrue(logged("SdkMgr", "batchQuerySkuPrice failed"));
        initSdk("uc");
        // The unknown x is dropped and the known skus keep the list's order, giving
        // sku&6|...1000diamond&30.
        Cocos2dxLuaJavaBridge.batchQuerySkuPrice("x|" + SKU + "|com.privirix.slimegogogo.1000diamond", "info");
        assertEquals("onBatchQuerySkuPrice(\"" + SKU + "&6|com.privirix.slimegogogo.1000diamond&30\")",
                awaitLua("onBatchQuerySkuPrice"));
    }

    @Test
    public void exitOnUcGoesThroughTheUcExitDialog() throws Exception {
        initSdk("uc");
        assertTrue(UCGameSDK.defaultSDK().isFloatButtonShown());
        // On uc, exit passes through UC's exit dialog: idle() lets it hide the float button before
        // the activity finishes and the process is killed.
        Cocos2dxLuaJavaBridge.exitSystem();
        idle();
        assertFalse(UCGameSDK.defaultSDK().isFloatButtonShown());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitBeforeSdkInitOrOnGooglePlayExitsAtOnce() throws Exception {
        // Before init and on GooglePlay, exit finishes the activity and kills the process at once,
        // with no idle() needed.
        Cocos2dxLuaJavaBridge.exitSystem();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        initSdk("GooglePlay");
        // Clears the first kill so that the check below proves a second one.
        ShadowProcess.clearKilledProcesses();
        Cocos2dxLuaJavaBridge.exitSystem();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void onlyUcShowsTheChannelLogo() {
        assertTrue(Cocos2dxLuaJavaBridge.needShowChannelLogo("uc"));
        assertFalse(Cocos2dxLuaJavaBridge.needShowChannelLogo("GooglePlay"));
    }

    @Test
    public void googleAndAmazonCommandsHaveNoUcMethod() throws Exception {
        initSdk("uc");
        // Each of these 13 Google and Amazon calls must log one "No such method" line, because the
        // uc delegate has none of them.
        Cocos2dxLuaJavaBridge.showGoogleLogin();
        Cocos2dxLuaJavaBridge.displayGoogleAchievements();
        Cocos2dxLuaJavaBridge.incrementGoogleAchievement("a", 2, 1);
        Cocos2dxLuaJavaBridge.resetGoogleAchievement("a");
        Cocos2dxLuaJavaBridge.resetAllGoogleAchievements();
        Cocos2dxLuaJavaBridge.submitGoogleLeaderboardScore("l", 5);
        Cocos2dxLuaJavaBridge.displayGoogleLeaderboard("l");
        Cocos2dxLuaJavaBridge.displayAllGoogleLeaderboards();
        Cocos2dxLuaJavaBridge.displayAmazonAchievements();
        Cocos2dxLuaJavaBridge.incrementAmazonAchievement("a", 50f);
        Cocos2dxLuaJavaBridge.displayAllAmazonLeaderboards();
        Cocos2dxLuaJavaBridge.displayAmazonLeaderboard("l");
        Cocos2dxLuaJavaBridge.submitAmazonLeaderboardScore("l", 5);
        idle();
        assertEquals(13, org.robolectric.shadows.ShadowLog.getLogsForTag("SdkMgr").stream()
                .filter(log -> log.msg.startsWith("No such method")).count());
    }

    @Test
    public void destroyRemovesTheFloatButton() throws Exception {
        initSdk("uc");
        // Destroying the activity must remove UC's float button.
        controller.pause().stop().destroy();
        assertFalse(UCGameSDK.defaultSDK().isFloatButtonShown());
    }
}
