/*
 * Runs the static methods that Lua calls on Cocos2dxLuaJavaBridge against a Robolectric-launched
 * AppActivity from GameTest, and checks their Android effects through shadows: vibrator,
 * connectivity, toasts, started intents, dialogs and notifications. Calls back into Lua are
 * checked in the order LuaEngine.calls recorded them. Work that finishes on another thread or in a
 * posted task is awaited with await or awaitLua, which run main-looper tasks until a condition
 * holds or ten seconds pass. Tests whose behaviour depends on the channel call initSdk with a
 * platform name first. RecordingSoundPool replaces SoundPool so that a test can complete a sound
 * load and then ask whether the sound was played.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.helpshift.Helpshift;
import com.jaltavio.BuglyDelegate;

import java.io.Serializable;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.R;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.LuaEngine;

@Config(shadows = RecordingSoundPool.class)
public class Cocos2dxLuaJavaBridgeTest extends GameTest {

    /**
     * Polls because the start may come from a posted task or another thread. Peeking leaves the
     * intent queued, so getNextStartedActivity returns that same intent and removes it, and a
     * later call waits for a new start.
     */
    private Intent awaitStartedActivity() throws InterruptedException {
        await("an activity start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Acts on whichever dialog was shown last, so it must follow the bridge call that opens one;
     * with no dialog shown, getLatestAlertDialog gives null and the click fails.
     */
    private void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
    }

    @Test
    public void vibrateTruncatesAndCancelStops() {
        // The float duration is cut, not rounded: 150.9 gives 150 ms, as the next assertion
        // requires.
        Cocos2dxLuaJavaBridge.vibrate(150.9f);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        Cocos2dxLuaJavaBridge.cancelVibrate();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void networkStateIsFalseWhereTheTypeIsMissing() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is registered as connected and mobile as disconnected, so each check has to read
        // its own network type rather than any active network.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertTrue(Cocos2dxLuaJavaBridge.isWifiConnected());
        assertFalse(Cocos2dxLuaJavaBridge.isMobileConnected());
        // With the info for a type removed, the manager has nothing for that type, and both checks
        // must then answer false instead of failing.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(Cocos2dxLuaJavaBridge.isWifiConnected());
        assertFalse(Cocos2dxLuaJavaBridge.isMobileConnected());
    }

    @Test
    public void showToastShowsTheMessage() {
        Cocos2dxLuaJavaBridge.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sysLangIsTwForTaiwanAndHongKong() {
        // Each row holds language, country and expected answer: Chinese for Taiwan or Hong Kong
        // both give "tw", mainland Chinese gives "zh", and US English gives "en".
        String[][] cases = {{"zh", "TW", "tw"}, {"zh", "HK", "tw"}, {"zh", "CN", "zh"}, {"en", "US", "en"}};
        for (String[] c : cases) {
            // The locale is changed in place on the activity's resource configuration, and the
            // expected answers change with it from row to row.
            activity.getResources().getConfiguration().setLocale(new Locale(c[0], c[1]));
            assertEquals(c[2], Cocos2dxLuaJavaBridge.getSysLang());
        }
    }

    @Test
    public void macAddressIsTheWifiOne() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("0a:1b:2c:3d:4e:5f", Cocos2dxLuaJavaBridge.getMacAddress());
    }

    @Test
    public void sendMailToStartsASendIntent() throws Exception {
        // The address goes out as a one-element array under EXTRA_EMAIL, because that extra holds
        // a list of recipients.
        Cocos2dxLuaJavaBridge.sendMailTo("help@example.com", "Bug", "It broke");
        Intent mail = awaitStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadDialogOpensTheUrlInLuaThenExits() throws Exception {
        Cocos2dxLuaJavaBridge.showDownloadDialog("New version", "Update now", "OK", "http://example.com/game.apk");
        // The dialog cannot be dismissed by back or an outside touch, so its button is the only
        // way out.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        press(DialogInterface.BUTTON_POSITIVE);
        // With no channel set up, pressing the button passes the url to Lua's global openUrl
        // instead of opening it in Java. The process is then killed and the activity finished.
        assertEquals("openUrl(\"http://example.com/game.apk\")", awaitLua("openUrl"));
        await("exit", () -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadDialogOnQcDownloadsThePackage() throws Exception {
        // Under the qc platform the same press queues exactly one DownloadManager request. The
        // final assertNull checks that Lua never got openUrl, and it can only pass after
        // awaitCall's full ten-second wait.
        initSdk("qc");
        Cocos2dxLuaJavaBridge.showDownloadDialog("New version", "Update now", "OK", "http://example.com/game.apk");
        press(DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        await("the download", () -> shadowOf(downloads).getRequestCount() == 1);
        await("exit", () -> ShadowProcess.wasKilled(Process.myPid()));
        assertNull(LuaEngine.awaitCall("openUrl"));
    }

    @Test
    public void nativeConfirmCallsThePressedButtonsFunctionThenReleasesBoth() throws Exception {
        // Function ids go positive first, then negative. The expected list below shows the pressed
        // button's function called with an empty string, then that function released, then the
        // other one. For example, positive with ids 5 and 6 gives function 5, release 5, release
        // 6.
        Cocos2dxLuaJavaBridge.nativeConfirm("Quit?", "Yes", "No", 5, 6);
        press(DialogInterface.BUTTON_POSITIVE);
        // Each round waits for its last release before the next dialog opens, so the recorded
        // order cannot interleave between rounds.
        awaitLua("release 6");
        Cocos2dxLuaJavaBridge.nativeConfirm("Quit?", "Yes", "No", 7, 8);
        press(DialogInterface.BUTTON_NEGATIVE);
        awaitLua("release 7");
        Cocos2dxLuaJavaBridge.nativeConfirm("Quit?", "Yes", "No", 9, 10);
        // Back acts as the negative button: function 10 is called, then 10 and 9 are released.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        awaitLua("release 9");
        assertEquals("[function 5(\"\"), release 5, release 6, function 8(\"\"), release 8, release 7, "
                + "function 10(\"\"), release 10, release 9]", LuaEngine.calls.toString());
    }

    @Test
    public void debugModeIsOnOnlyForOne() {
        // Only the exact string "1" turns debug mode on. Any other value tried here, such as
        // "true", sets it back to off.
        Cocos2dxLuaJavaBridge.notifyDebugMode("1");
        assertTrue(Cocos2dxActivity.isDebugMode());
        Cocos2dxLuaJavaBridge.notifyDebugMode("true");
        assertFalse(Cocos2dxActivity.isDebugMode());
    }

    @Test
    public void logAndStatisticsCallsDoNothingMore() {
        Cocos2dxLuaJavaBridge.luaAndroidLog("hello");
        // Calls are cleared before the activity launches, so an empty list shows that neither the
        // launch nor these statistics calls reached Lua.
        assertTrue(logged("Cocos2dxLuaJavaBridge", "luaAndroidLog():hello"));
        Cocos2dxLuaJavaBridge.startLevel("1");
        Cocos2dxLuaJavaBridge.failLevel("1");
        Cocos2dxLuaJavaBridge.finishLevel("1");
        Cocos2dxLuaJavaBridge.onEvent("e", "p");
        Cocos2dxLuaJavaBridge.notifyMobileUserLogin();
        assertTrue(LuaEngine.calls.isEmpty());
    }

    @Test
    public void pushEventShowsANotificationAfterItsSecondsAndPlaysTheLoginSound() throws Exception {
        RecordingSoundPool.pools.clear();
        // The delay arrives as a string of seconds: "2" schedules the notification two seconds
        // ahead. After 1 s of looper time there is none; after 3 s there is one.
        Cocos2dxLuaJavaBridge.setPushEvent("2", "Energy full", "Come back and play");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // idleFor moves the main looper's clock, which is what the scheduled notification waits
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", notification.extras.getString(Notification.EXTRA_TEXT));
        // The layout id shows that the custom notification builder set up by the app was applied.
        assertEquals(R.layout.customer_notitfication_layout, notification.contentView.getLayoutId());
        // The receiver has returned to the main thread; the sound waits for its load, off it.
        await("the login sound to load", () -> !RecordingSoundPool.pools.isEmpty());
        // Until the pool hears that the sound loaded, nothing is played. Sending the loaded event
        // with success true is what lets the sound play.
        assertFalse(RecordingSoundPool.played(R.raw.login));
        RecordingSoundPool.pools.get(0).notifyResourceLoaded(R.raw.login, true);
        await("the login sound", () -> RecordingSoundPool.played(R.raw.login));
    }

    @Test
    public void clearPushEventDropsPendingNotifications() {
        Cocos2dxLuaJavaBridge.setPushEvent("2", "Energy full", "Come back and play");
        // Clearing right after scheduling drops the pending notification, so even 3 s of idling
        // leaves the manager empty.
        Cocos2dxLuaJavaBridge.clearPushEvent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test(expected = NumberFormatException.class)
    public void pushEventWithoutSecondsThrows() {
        // The seconds are parsed as a number, so a non-numeric string makes the bridge call throw
        // instead of ignoring the event.
        Cocos2dxLuaJavaBridge.setPushEvent("soon", "t", "c");
    }

    @Test
    public void customMessagesAndOtherPushesPlayNoSound() {
        RecordingSoundPool.pools.clear();
        // A custom message broadcast to the app's own package reaches the registered receiver;
        // idle runs that delivery.
        activity.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(activity.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "hi"));
        idle();
        // Any other action, given straight to a new receiver, is only logged as unhandled.
        new MyJpushReceiver().onReceive(activity, new Intent("cn.jpush.android.intent.CONNECTION"));
        assertTrue(logged("MyJpushReceiver", "onReceive - " + JPushInterface.ACTION_MESSAGE_RECEIVED));
        assertTrue(logged("MyJpushReceiver", "Unhandled intent - cn.jpush.android.intent.CONNECTION"));
        // Unlike a received notification, neither of these paths plays the login sound.
        assertFalse(RecordingSoundPool.played(R.raw.login));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showFAQsOpensHelpshiftWithTheMetadataAndTags() throws Exception {
        initSdk("uc");
        // The pipe-separated tag string yields two tags, with the empty piece after the trailing
        // pipe dropped. The first, third and last arguments land in metadata as rid, gems and
        // version.
        Cocos2dxLuaJavaBridge.showFAQs("r1", "12", "300", "40", "2", "2024-01-01", "en", "v9", "pvp|bug|",
                "slimy", "g1", "s3", "1.0.2");
        HashMap<String, Serializable> configs = (HashMap<String, Serializable>)
                awaitStartedActivity().getSerializableExtra(Helpshift.EXTRA_CONFIGS);
        Map<String, Object> metadata = (Map<String, Object>) configs.get("hs-custom-metadata");
        assertEquals("r1", metadata.get("rid"));
        assertEquals("300", metadata.get("gems"));
        assertEquals("1.0.2", metadata.get("version"));
        assertArrayEquals(new String[] {"pvp", "bug"}, (String[]) metadata.get("hs-tags"));
        // Contact-us is always enabled in the configs handed to Helpshift.
        assertEquals(Helpshift.ENABLE_CONTACT_US.ALWAYS, configs.get("enableContactUs"));
    }

    @Test
    public void showFAQsTellsLuaWhenHelpshiftFails() throws Exception {
        initSdk("uc");
        // With Helpshift's stored application cleared, opening the FAQs fails. The bridge then
        // reports the failure to Lua's onShowFAQsError with an empty string instead of starting an
        // activity.
        setStatic(Helpshift.class, "sApplication", null);
        Cocos2dxLuaJavaBridge.showFAQs("r1", "12", "300", "40", "2", "2024-01-01", "en", "v9", "", "slimy", "g1", "s3", "1");
        assertEquals("onShowFAQsError(\"\")", awaitLua("onShowFAQsError"));
    }

    @Test
    public void facebookLoginShareAndLogoutOnExit() throws Exception {
        // On the GooglePlay platform the helper holds a Facebook wrapper, and the login call
        // leaves it logged in.
        initSdk("GooglePlay");
        Cocos2dxLuaJavaBridge.handleFacebookLogin();
        assertTrue(Cocos2dxHelper.getCocos2dxFacebook().hasLogin());
        Cocos2dxLuaJavaBridge.showFBShareDialog("Slimes", "Join me", "http://example.com", "http://example.com/a.png", 1);
        Intent share = awaitStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Slimes", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is the description and the link joined by one space, and the subject is
        // the title; the image url does not appear in these extras.
        assertEquals("Join me http://example.com", share.getStringExtra(Intent.EXTRA_TEXT));
        // Exiting logs the Facebook wrapper out and finishes the activity.
        Cocos2dxLuaJavaBridge.exitSystem();
        assertFalse(Cocos2dxHelper.getCocos2dxFacebook().hasLogin());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buglyDelegateReadsItsSettingsFromTheManifest() {
        BuglyDelegate bugly = new BuglyDelegate();
        // Settings come from the manifest's meta-data, and a key that is not there gives null.
        bugly.init(activity, false);
        assertTrue(logged("BuglyDelegate", "Bugly sdk init over."));
        assertEquals("YOUR_BUGLY_APP_ID", bugly.findManifestData("BuglyAppId"));
        assertEquals("uc", bugly.findManifestData("PublishPlatform"));
        assertNull(bugly.findManifestData("NoSuchKey"));
    }
}
