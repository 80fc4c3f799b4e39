/*
 * Exposes static entry points that Lua scripts call, and declares native methods that call back
 * into Lua either by function id or by global function name. Each method fetches the current
 * Cocos2dxActivity from Cocos2dxHelper. It then answers directly from Android services
 * (connectivity, locale, Wi-Fi info), posts view or device work to the UI thread, or forwards
 * strings and argument maps to SdkMgr and the Facebook helper. Login, achievement and leaderboard
 * requests mostly reach SdkMgr.invokeChannelDelegate as a delegate name plus an optional Object
 * array. Work that must call Lua is queued with runOnGLThread, and nativeConfirm releases the two
 * Lua function ids it receives once a dialog outcome has used them.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import sdk.SdkMgr;

/**
 * Holds no instance state: every member is static, and methods look up the activity from
 * Cocos2dxHelper at call time rather than caching it in a field.
 */
public class Cocos2dxLuaJavaBridge {

    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * Declared native, so its body lives in the loaded native library; nativeConfirm passes it an
     * id received from Lua plus an empty string, and calls it only inside runOnGLThread runnables.
     */
    public static native int callLuaFunctionWithString(int luaFunctionId, String str);

    /**
     * Native counterpart that calls Lua by global name; showDownloadDialog uses it with "openUrl"
     * and the URL, from the GL thread.
     */
    public static native int callLuaGlobalFunctionWithString(String name, String str);

    public static native int retainLuaFunction(int luaFunctionId);

    /**
     * nativeConfirm calls this for both of its ids on each of its three dialog paths, after the
     * chosen callback has run.
     */
    public static native int releaseLuaFunction(int luaFunctionId);

    public static void startLevel(String missionId) {
    }

    public static void failLevel(String missionId) {
    }

    public static void finishLevel(String missionId) {
    }

    public static void onEvent(String eventId, String paramsStr) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Logs both arguments and passes them to SdkMgr unchanged on the caller's thread; no thread
     * switch happens here.
     */
    public static void batchQuerySkuPrice(String skuStr, String accountInfo) {
        Log.d(TAG, "batchQuerySkuPrice(): skuStr = " + skuStr + ", accountInfo = " + accountInfo);
        SdkMgr.batchQuerySkuPrice(skuStr, accountInfo);
    }

    /**
     * Device work is posted to the UI thread, so this returns before the vibration starts.
     */
    public static void vibrate(final float time) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The activity is looked up again when the runnable executes, rather than reusing
                // the outer local.
                Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
                Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

                // The cast truncates toward zero, so 250.9 becomes 250; the int is widened to the
                // long millisecond duration that Vibrator.vibrate takes.
                v.vibrate((int) time);
            }
        });
    }

    /**
     * Stops any vibration on the UI thread, through the same system-service lookup that vibrate
     * uses.
     */
    public static void cancelVibrate() {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
                Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                v.cancel();
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. getNetworkInfo returns null when the device lacks
     * a Wi-Fi network type, and that maps to false.
     */
    public static boolean isWifiConnected() {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null) {
            return wifiNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Same null-to-false rule as isWifiConnected but for the mobile type, so a device with both
     * links up can report true from both methods.
     */
    public static boolean isMobileConnected() {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetworkInfo != null) {
            return mobileNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * The toast is created on the UI thread, where Toast needs a looper, and uses the application
     * context with the short duration.
     */
    public static void showToast(final String msg) {
        Log.d(TAG, "showToast");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Logs and delegates to SdkMgr; showDownloadDialog calls this right after it starts the
     * download or hands the URL to Lua.
     */
    public static void exitSystem() {
        Log.d(TAG, "exitSystem");
        SdkMgr.exitSystem();
    }

    /**
     * Reads the locale of the activity's current resource configuration, so the answer follows the
     * device setting at the moment of the call.
     */
    public static String getSysLang() {
        Log.d(TAG, "getSysLang");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        Locale local = activity.getResources().getConfiguration().locale;
        String language = local.getLanguage();
        String country = local.getCountry();

        // Hong Kong and Taiwan map to "tw" whatever their language, so zh_TW gives "tw" while
        // zh_CN gives "zh"; any other locale returns just its language code, such as "en" for
        // en_US.
        if (country.equals("HK") || country.equals("TW")) {
            language = "tw";
        }
        return language;
    }

    /**
     * Runs on the caller's thread and returns the string exactly as WifiInfo reports it, with no
     * formatting.
     */
    public static String getMacAddress() {
        Log.d(TAG, "getMacAddress");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Sends the "handleSignIn" delegate name with no arguments on the UI thread; the display
     * methods for achievements and leaderboards below follow this same named-delegate pattern.
     */
    public static void showGoogleLogin() {
        Log.d(TAG, "Lua request handle google login");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SdkMgr.invokeChannelDelegate("handleSignIn", null);
            }
        });
    }

    /**
     * Starts login on the UI thread through the Facebook helper held by Cocos2dxHelper, not
     * through SdkMgr.
     */
    public static void handleFacebookLogin() {
        Log.d(TAG, "Lua request handle facebook login");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Cocos2dxHelper.getCocos2dxFacebook().handleLoginRequest();
            }
        });
    }

    /**
     * Forwards both names to SdkMgr unchanged on the caller's thread; the log labels sdkName as
     * platform and publishPlatform as channel.
     */
    public static void notifySdkInitOk(final String sdkName, final String publishPlatform) {
        Log.d(TAG, String.format("Lua sdk init ok. platform = %s, channel = %s", sdkName, publishPlatform));
        SdkMgr.onLuaSdkInit(sdkName, publishPlatform);
    }

    /**
     * Builds a map with only "sku" and "accountInfo" on the UI thread; buyPurchase instead sends
     * five keys and stays on the caller's thread.
     */
    public static void buyPurchaseViaGoogle(final String sku, final String accountInfo) {
        Log.d(TAG, "buyPurchaseViaGoogle: sku = " + sku + "accountInfo = " + accountInfo);
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Map<String, String> args = new HashMap<String, String>();
                args.put("sku", sku);
                args.put("accountInfo", accountInfo);
                SdkMgr.purchase(args);
            }
        });
    }

    /**
     * Lets Lua write to the Android debug log under this class's tag, and does nothing else.
     */
    public static void luaAndroidLog(final String msg) {
        Log.d(TAG, "luaAndroidLog():" + msg);
    }

    public static void sendMailTo(final String email, final String subject, final String body) {
        Log.d(TAG, String.format("email = %s, title = %s, body = %s", email, subject, body));
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        // Queued to the GL thread, unlike the other activity launches here, so the intent starts
        // after the current frame work.
        activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
                // ACTION_SEND with type text/plain lets the system offer apps that accept plain
                // text; EXTRA_EMAIL takes an array, so the single address is wrapped in a
                // one-element array.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_TEXT, body);
                activity.startActivity(i);
            }
        });
    }

    /**
     * Shows a non-cancellable dialog with a centred title of size 20 and one button. Back cannot
     * close it, so the only exit is the button, which ends in exitSystem.
     */
    public static void showDownloadDialog(final String title, final String message, final String okText, final String url) {
        Log.d(TAG, String.format("showDownloadDialog(): title = %s, message = %s, okText = %s, url = %s", title, message, okText, url));
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
                TextView titleView = new TextView(activity);
                titleView.setText(title);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(20);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setCustomTitle(titleView);
                builder.setCancelable(false);
                builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on the UI thread first; the download choice and the
                        // exit are then queued to the GL thread, where the Lua global function may
                        // be called.
                        dialog.dismiss();
                        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
                        activity.runOnGLThread(new Runnable() {
                            public void run() {
                                // The "qc" platform downloads the package directly; others let Lua open the URL
                                if (SdkMgr.getPublishPlatform() != null &&
                                        SdkMgr.getPublishPlatform().equals("qc")) {
                                    Cocos2dxHelper.download(url);
                                } else {
                                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("openUrl", url);
                                }
                                // Runs after either branch, so the app exits right after starting
                                // the download or passing the URL to Lua.
                                Cocos2dxLuaJavaBridge.exitSystem();
                            }
                        });
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    public static void setPushEvent(final String leftTime, final String title, final String content) {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // leftTime, in seconds, must be a decimal string within long range, such as
                // "12345". Anything else, including null, throws NumberFormatException inside this
                // UI-thread runnable.
                long seconds = Long.parseLong(leftTime);
                Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
                // The parsed seconds and both texts go to the activity; clearPushEvent removes
                // every scheduled notification at once, not just this one.
                activity.setLocalNotification(title, content, seconds);
            }
        });
    }

    public static void clearPushEvent() {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
                // Posted to the UI thread like setPushEvent, so a clear queued after a set runs
                // after it.
                activity.clearAllLoclNotification();
            }
        });
    }

    public static void notifyDebugMode(String isDebug) {
        Log.d(TAG, "Lua notify debug mode : " + isDebug);
        // Only the exact string "1" enables debug mode; "0", "true" and "" all disable it, and a
        // null isDebug throws NullPointerException.
        Boolean debugMode = isDebug.equals("1");
        Cocos2dxActivity.setDebugMode(debugMode);
    }

    public static void notifyMobileUserLogin() {
        Log.d(TAG, "Notify mobile user login.");

    }

    public static void displayGoogleAchievements() {
        Log.d(TAG, "displayGoogleAchievements");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // displayAmazonAchievements sends this same delegate name; the method called
                // decides nothing about the store.
                SdkMgr.invokeChannelDelegate("displayAchievements", null);
            }
        });
    }

    public static void incrementGoogleAchievement(final String achievementId, int totalSteps, int incremental) {
        Log.d(TAG, String.format("incrementGoogleAchievement():achievementId = %s, count = %d, incremental = %d", achievementId, totalSteps, incremental));
        // Only 1 means true, so 1 gives Boolean.TRUE while 0 or 2 give FALSE. The array holds the
        // id, the boxed Integer totalSteps and that Boolean, in that order.
        Boolean increment = incremental == 1;
        Object[] args = {achievementId, totalSteps, increment};
        SdkMgr.invokeChannelDelegate("incrementAchievement", args);
    }

    public static void resetGoogleAchievement(final String achievementId) {
        Log.d(TAG, "resetGoogleAchievement():achievementId = " + achievementId);
        // The single id goes in a one-element array, dispatched on the caller's thread.
        Object[] args = {achievementId};
        SdkMgr.invokeChannelDelegate("resetAchievement", args);
    }

    public static void resetAllGoogleAchievements() {
        Log.d(TAG, "resetAllGoogleAchievements");
        // Sends the same "resetAchievement" name as resetGoogleAchievement, but with null instead
        // of an id array.
        SdkMgr.invokeChannelDelegate("resetAchievement", null);
    }

    public static void submitGoogleLeaderboardScore(final String leaderboardId, int score) {
        Log.d(TAG, "submitGoogleLeaderboardScore():leaderboardId = %" + leaderboardId + ", score = " + score);
        // score is autoboxed to Integer in the array, and the call stays on the caller's thread.
        Object[] args = {leaderboardId, score};
        SdkMgr.invokeChannelDelegate("submitLeaderboardScore", args);
    }

    public static void displayGoogleLeaderboard(final String leaderboardId) {
        Log.d(TAG, "displayGoogleLeaderboard():leaderboardId = " + leaderboardId);
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Object[] args = {leaderboardId};
                // Unlike submit and increment, display requests are posted to the UI thread before
                // dispatch.
                SdkMgr.invokeChannelDelegate("displayLeaderboard", args);
            }
        });
    }

    public static void displayAllGoogleLeaderboards() {
        Log.d(TAG, "displayAllGoogleLeaderboards");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Null arguments distinguish this from displayLeaderboard, which carries one id.
                SdkMgr.invokeChannelDelegate("displayAllLeaderboards", null);
            }
        });
    }

    public static void displayAmazonAchievements() {
        Log.d(TAG, "displayAmazonAchievements");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SdkMgr.invokeChannelDelegate("displayAchievements", null);
            }
        });
    }

    public static void incrementAmazonAchievement(final String achievementId, float completePercent) {
        Log.d(TAG, "incrementAmazonAchievement");

        // completePercent is boxed as a Float, so this "incrementAchievement" call carries two
        // elements where incrementGoogleAchievement sends three.
        Object[] args = {achievementId, completePercent};
        SdkMgr.invokeChannelDelegate("incrementAchievement", args);
    }

    public static void displayAllAmazonLeaderboards() {
        Log.d(TAG, "displayAllAmazonLeaderboards");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Same delegate name and null arguments as displayAllGoogleLeaderboards, also
                // posted to the UI thread.
                SdkMgr.invokeChannelDelegate("displayAllLeaderboards", null);
            }
        });

    }

    public static void displayAmazonLeaderboard(final String leaderboardId) {
        Log.d(TAG, "displayAmazonLeaderboard");
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Object[] args = {leaderboardId};
                // Identical dispatch to displayGoogleLeaderboard: a one-element id array on the UI
                // thread.
                SdkMgr.invokeChannelDelegate("displayLeaderboard", args);
            }
        });
    }

    public static void submitAmazonLeaderboardScore(final String leaderboardId, int score) {
        Log.d(TAG, "submitAmazonLeaderboardScore");

        // Same two-element id and Integer score array as the Google variant, sent on the caller's
        // thread.
        Object[] args = {leaderboardId, score};
        SdkMgr.invokeChannelDelegate("submitLeaderboardScore", args);
    }

    public static void showFAQs(String rid, String level, String gems, String coins,
                                String gemSpend, String regTime, String language,
                                String errorLog, String tags, String petId, String dungeonId, String layer, String version){
        Log.d(TAG, "showFAQs");

        Log.d(TAG, "rid = " + rid);
        Log.d(TAG, "level = " + level);
        Log.d(TAG, "gems = " + gems);
        Log.d(TAG, "coins = " + coins);
        Log.d(TAG, "gemSpend = " + gemSpend);
        Log.d(TAG, "regTime = " + regTime);
        Log.d(TAG, "language = " + language);
        Log.d(TAG, "errorLog = " + errorLog);
        Log.d(TAG, "tags = " + tags);
        Log.d(TAG, "petId = " + petId);
        Log.d(TAG, "dungeonId = " + dungeonId);
        Log.d(TAG, "layer = " + layer);
        Log.d(TAG, "version= " + version);

        // The pipe is escaped because split takes a regex, so "a|b|c" yields three tags and "a|b|"
        // yields two, since trailing empties are dropped; "" yields one empty tag, and a null tags
        // throws.
        String[] tagarr = tags.split("\\|");
        SdkMgr.getHelpShiftAgent().showFAQs(rid, level, gems, coins, gemSpend,
                regTime, language, errorLog, tagarr, petId, dungeonId, layer, version);
    }

    public static void showFBShareDialog(String title, String message, String link, String imgurl, int shareType) {
        Log.d(TAG, String.format("showFBShareDialog():title = %s, desc = %s, url = %s", title, message, link));
        // Called on the caller's thread, unlike handleFacebookLogin; imgurl and shareType reach
        // the helper but are left out of the log.
        Cocos2dxHelper.getCocos2dxFacebook().showShareDialog(title, message, link, imgurl, shareType);
    }

    /**
     * The account fills both "account" and "role". SdkMgr.purchase reads these keys.
     */
    public static void buyPurchase(String account, String server, String platform, String sku) {
        // Runs on the caller's thread with no UI-thread post, unlike buyPurchaseViaGoogle.
        Map<String, String> args = new HashMap<String, String>();
        args.put("account", account);
        args.put("role", account);
        args.put("server", server);
        args.put("platform", platform);
        args.put("sku", sku);
        SdkMgr.purchase(args);
    }

    public static void showUCLogin(String isSwitchAccount){
        // Only "1" selects "switchAccount"; any other value, such as "0" or "", selects "login",
        // and null throws NullPointerException.
        if (isSwitchAccount.equals("1")) {
            SdkMgr.invokeChannelDelegate("switchAccount", null);
        } else {
            SdkMgr.invokeChannelDelegate("login", null);
        }
    }

    public static boolean needShowChannelLogo(String publishPlatform) {
        // The channel manager alone decides this, and publishPlatform is passed through unchanged.
        return SdkMgr.needShowChannelLogo(publishPlatform);
    }

    public static void showChannelLogin(){
        // Sends the same "login" delegate as the non-switch path of showUCLogin.
        SdkMgr.invokeChannelDelegate("login", null);
    }

    /**
     * Shows a two-button dialog. okFunc and cancelFunc are Lua function ids. Pressing a button
     * calls its function with an empty string on the GL thread and then releases both ids;
     * cancelling the dialog (back, or a tap outside it) does the same with cancelFunc.
     */
    public static void nativeConfirm(final String title, final String okText, final String cancelText,
                                     final int okFunc, final int cancelFunc) {
        // Captured once as final, so the builder and every listener use the activity that was
        // current when the dialog was requested.
        final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxHelper.getActivity();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The dialog stays cancellable by default, which is why the OnCancelListener is
                // needed besides the two buttons.
                new AlertDialog.Builder(activity)
                .setMessage(title)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.runOnGLThread(new Runnable() {
                            public void run() {
                                // The callback runs before either release, so okFunc is still
                                // retained while Lua uses it; cancelFunc is released too, so
                                // neither id stays held once the dialog ends.
                                callLuaFunctionWithString(okFunc, "");
                                releaseLuaFunction(okFunc);
                                releaseLuaFunction(cancelFunc);
                            }
                        });
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.runOnGLThread(new Runnable() {
                            public void run() {
                                // Mirrors the positive path with the roles swapped; the unused
                                // okFunc is released after cancelFunc has been called.
                                callLuaFunctionWithString(cancelFunc, "");
                                releaseLuaFunction(cancelFunc);
                                releaseLuaFunction(okFunc);
                            }
                        });
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        activity.runOnGLThread(new Runnable() {
                            public void run() {
                                // Same steps as the negative button, so back or an outside tap
                                // reports cancel to Lua exactly as pressing cancelText does.
                                callLuaFunctionWithString(cancelFunc, "");
                                releaseLuaFunction(cancelFunc);
                                releaseLuaFunction(okFunc);
                            }
                        });
                    }
                })
                .show();
            }
        });
    }
}
