/*
 * Starts the Bugly crash reporter from an Activity. init keeps the Activity in a static field and
 * reads the app id and channel from manifest meta-data through findManifestData. It then passes
 * them, with the debug flag, to CrashReport. The lifecycle hooks do nothing.
 */
package com.jaltavio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyDelegate {

    private final String TAG = "BuglyDelegate";
    /**
     * Static, so every instance shares the last Activity given to init; findManifestData needs it
     * set first.
     */
    private static Activity sActivity = null;

    public BuglyDelegate() {
    }

    public void init(Activity activity, Boolean isDebug) {
        sActivity = activity;

        String buglyAppId = findManifestData("BuglyAppId");
        String publishPlatform = findManifestData("PublishPlatform");
        Context context = activity.getApplicationContext();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(publishPlatform);
        CrashReport.initCrashReport(context, buglyAppId, isDebug, strategy);

        Log.d(TAG, "Bugly sdk init over.");
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onStart() {

    }

    public void onDestroy() {

    }

    public String findManifestData(String key) {
        try {
            // Any exception here, such as a null meta-data bundle, is logged and null is returned;
            // an absent key also returns null.
            ApplicationInfo appInfo = sActivity.getPackageManager().getApplicationInfo(sActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.containsKey(key)) {
                return appInfo.metaData.get(key).toString();
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            Log.i(TAG, e.toString());
        }
        return null;
    }

}
