/*
 * Wraps JPush for an Activity. init stores the Activity statically, sets debug mode as asked,
 * starts the SDK and installs a custom notification layout as the default builder.
 * setLocalNotification then schedules titled local notifications some seconds ahead, and
 * clearAllLoclNotification removes them. Both use the stored Activity, so init must run first. The
 * lifecycle hooks are empty.
 */
package com.obsalor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.privirix.sdk.jpush.R;

public class JPushDelegate {

    private final String TAG = "JPushDelegate";
    private static Activity sActivity = null;
    /**
     * Incremented before each use, so the first local notification gets ID 101 and each later one
     * from this instance a new ID.
     */
    private long localNotificationId = 100;

    public JPushDelegate() {
    }

    public void init(Activity activity, Boolean isDebug) {
        sActivity = activity;
        Context context = activity.getApplicationContext();

        JPushInterface.setDebugMode(isDebug);
        JPushInterface.init(context);

        String registrationID = JPushInterface.getRegistrationID(activity);
        Log.d(TAG, "regId = " + registrationID);

        //  自定义通知栏
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(activity, R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
        //  通知栏小图标
        cBuilder.statusBarDrawable = R.raw.jpush_icon;
        //  通知大图标
        cBuilder.layoutIconDrawable = R.raw.jpush_icon2;
        JPushInterface.setDefaultPushNotificationBuilder(cBuilder);

        Log.d(TAG, "JPush sdk init over.");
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

    public void setLocalNotification(String title, String content, String leftTime) {
        localNotificationId += 1;
        JPushLocalNotification notification = new JPushLocalNotification();
        notification.setBuilderId(0);
        notification.setContent(content);
        notification.setTitle(title);
        long pushId = localNotificationId;
        notification.setNotificationId(pushId);
        // leftTime is whole seconds as text; a non-numeric value throws NumberFormatException
        // before anything is scheduled. For "30" the broadcast time is now plus 30000 ms.
        long pushLeftTime = Long.parseLong(leftTime);
        notification.setBroadcastTime(System.currentTimeMillis() + 1000 * pushLeftTime);
        JPushInterface.addLocalNotification(sActivity, notification);
        Log.d(TAG,"setPushEvent, title:" + title + " content:" + content + " leftTime:" + pushLeftTime + " ID:" + pushId);
    }

    public void clearAllLoclNotification() {
        Log.d(TAG, "Clear all local jpush notification.");
        JPushInterface.clearLocalNotifications(sActivity);
    }
}
