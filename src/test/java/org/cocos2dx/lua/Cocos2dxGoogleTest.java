/*
 * Tests the engine's Google part. Sign-in resolves through the account picker's activity result,
 * achievements and leaderboards act only while connected, and billing goes through PlayStore. A
 * price query also sends back the purchases the player owns. Each purchase result is told to the
 * game server, consumed when the server accepts it, tracked with AppsFlyer and told to Lua as
 * onRechargeOk. A notify that gets no answer consumes nothing.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.vending.billing.PlayStore;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.games.Games;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGoogle;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import standin.LuaEngine;

public class Cocos2dxGoogleTest extends GameTest {
    private static final String SKU = "com.privirix.slimegogogo.100diamond";

    private Cocos2dxGoogle google() {
        return Cocos2dxHelper.getCocos2dxGoogle();
    }

    /**
     * Sign-in needs the Play services package and a Google account; without them handleSignIn only
     * shows a toast.
     */
    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
    }

    private String signIn() throws Exception {
        installPlayServices();
        google().handleSignIn();
        // Sign-in starts the account picker for a result, and feeding RESULT_OK back through the
        // activity completes the connection.
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        return awaitLua("onGoogleConnected");
    }

    private static String purchase(String sku, String token) {
        // Builds the purchase JSON with orderId GPA. followed by the token, so token tok1 gives
        // GPA.tok1, which reappears in the notify's extra.
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    @Test
    public void signInResolvesThroughTheActivityResultAndTellsLua() throws Exception {
        // Lua receives the account and a 36-character id made of hex digits and dashes.
        assertTrue(signIn().matches("onGoogleConnected\\(\"player@example.com\\|[0-9a-f-]{36}\"\\)"));
        assertTrue(Cocos2dxActivity.getGoogleApiClient().isConnected());
        google().signOut();
        assertFalse(Cocos2dxActivity.getGoogleApiClient().isConnected());
    }

    @Test
    public void cancelledSignInStaysSignedOut() throws Exception {
        installPlayServices();
        google().handleSignIn();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled picker must leave the client unconnected and call nothing in Lua.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(Cocos2dxActivity.getGoogleApiClient().isConnected());
        assertTrue(LuaEngine.calls.isEmpty());
    }

    @Test
    public void signInWithoutPlayServicesShowsAToast() {
        google().handleSignIn();
        assertEquals("Google play service is not available.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void achievementsAndLeaderboardsNeedAConnection() throws Exception {
        // Before sign-in these calls do nothing: no screen starts, and no steps or scores are
        // recorded.
        google().displayAchievements();
        google().incrementAchievement("ach.unconnected", 3, true);
        google().submitLeaderboardScore("lb.unconnected", 10);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, Games.Achievements.getSteps("ach.unconnected"));
        assertNull(Games.Leaderboards.getBestScore("lb.unconnected"));

        signIn();
        google().displayAchievements();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        google().displayLeaderboard("lb.speed");
        assertEquals("lb.speed", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
        google().displayAllLeaderboards();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void incrementUnlocksOrAddsStepsAndScoresAreSubmitted() throws Exception {
        signIn();
        // With the flag true, counts add up as steps, 3 + 2 = 5; with false, a positive count
        // unlocks the achievement and a count of 0 is refused with a log line.
        google().incrementAchievement("ach.steps", 3, true);
        google().incrementAchievement("ach.steps", 2, true);
        google().incrementAchievement("ach.first", 1, false);
        google().incrementAchievement("ach.zero", 0, false);
        assertEquals(5, Games.Achievements.getSteps("ach.steps"));
        assertTrue(Games.Achievements.isUnlocked("ach.first"));
        assertFalse(Games.Achievements.isUnlocked("ach.zero"));
        assertTrue(logged("Cocos2dxGoogle", "count(0) invaid"));
        google().submitLeaderboardScore("lb.speed", 42);
        assertEquals(Long.valueOf(42), Games.Leaderboards.getBestScore("lb.speed"));
    }

    @Test
    public void buyViaGoogleIsAnsweredUnpaid() throws Exception {
        // 990000 micros is the price that later becomes revenue 0.99.
        PlayStore.get().addProduct(SKU, "$0.99", 990000, "USD");
        google().buyPurchaseViaGoogle(SKU, "acc1");
        // The store's answer makes the buy end in an error log, and nothing is paid.
        assertTrue(logged("Cocos2dxGoogle", "Error purchasing: IabResult: Unable to buy item (response: 1)"));
    }

    @Test
    public void querySkuDetailKnowsOnlyTheStoresProducts() throws Exception {
        PlayStore.get().addProduct(SKU, "$0.99", 990000, "USD");
        assertEquals("$0.99", google().querySkuDetail(SKU).getPrice());
        assertNull(google().querySkuDetail("no.such.sku"));
    }

    @Test
    public void batchQueryGivesPricesThenResendsOwnedPurchases() throws Exception {
        PlayStore.get().addProduct(SKU, "$0.99", 990000, "USD");
        PlayStore.get().addPurchase(purchase(SKU, "tok1"), "sig1");
        // no.such.sku is left out of the answer. The owned tok1 purchase is sent with signature
        // sig1 and extra acc1|GPA.tok1, then consumed, so the store lists no purchases afterwards.
        google().batchQuerySkuPrice(SKU + "|no.such.sku", "acc1");
        assertEquals("onBatchQuerySkuPrice(\"" + SKU + "&$0.99\")", awaitLua("onBatchQuerySkuPrice"));
        assertEquals("onRechargeOk(\"" + SKU + "\")", awaitLua("onRechargeOk"));
        assertTrue(GameServer.requests.get(0).endsWith("&sign=sig1&extra=acc1|GPA.tok1"));
        assertEquals(0, PlayStore.get().getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void batchQueryWhileOneRunsIsIgnored() throws Exception {
        // sSkuQueryList is private, so reflection fills it to make a query appear to be running;
        // the finally block empties it again so later tests do not see it.
        Field running = Cocos2dxGoogle.class.getDeclaredField("sSkuQueryList");
        running.setAccessible(true);
        List<String> queue = (List<String>) running.get(null);
        queue.add(SKU);
        try {
            google().batchQuerySkuPrice(SKU, "acc1");
            // The second query is only logged as ignored.
            assertTrue(logged("Cocos2dxGoogle", "忽略本次请求"));
        } finally {
            queue.clear();
        }
    }

    @Test
    public void purchaseResultIsNotifiedConsumedTrackedAndTold() throws Exception {
        PlayStore.get().addProduct(SKU, "$0.99", 990000, "USD");
        PlayStore.get().addPurchase(purchase(SKU, "tok2"), "sig2");
        AppsFlyerLib.getTrackedEvents().clear();
        google().sendPurchaseResultAsync(purchase(SKU, "tok2"), "sig2");
        assertEquals("onRechargeOk(\"" + SKU + "\")", awaitLua("onRechargeOk"));
        String event = AppsFlyerLib.getTrackedEvents().get(0);
        // The revenue is 990000 micros divided by one million, 0.99, in the product's currency,
        // USD.
        assertTrue(event, event.startsWith("af_purchase ") && event.contains("af_revenue=0.99") && event.contains("af_currency=USD"));
        assertTrue(logged("Cocos2dxGoogle", "Consumption successful."));
    }

    @Test
    public void refusedPurchaseNotifyConsumesNothing() throws Exception {
        // A null answer leaves the notify with no answer.
        GameServer.answer("/google/notify", null);
        PlayStore.get().addPurchase(purchase(SKU, "tok3"), "sig3");
        google().sendPurchaseResultAsync(purchase(SKU, "tok3"), "sig3");
        await("the notify", () -> !GameServer.requests.isEmpty());
        Thread.sleep(300);
        idle();
        assertTrue(LuaEngine.calls.isEmpty());
        // The purchase can still be consumed afterwards, which shows the failed notify left it
        // owned.
        assertTrue(PlayStore.get().consumePurchase(3, "", "tok3") == PlayStore.RESULT_OK);
    }
}
