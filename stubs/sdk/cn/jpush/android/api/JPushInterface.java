/*
 * Stand-in for the JPush client SDK (push service; not rebuilt). Local notifications are shown
 * here through NotificationManager at their broadcast time, in the default builder's layout, and
 * ACTION_NOTIFICATION_RECEIVED is then broadcast to the app as the push service does.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String TAG = "JPushInterface";
    private static final String CHANNEL_ID = "jpush_local";
    private static final Object LOCAL_NOTIFICATIONS = new Object();
    private static Handler sHandler = null;
    private static String sRegistrationId = "";
    private static CustomPushNotificationBuilder sBuilder = null;

    /**
     * This stub only logs the flag; the JPush SDK uses it to turn its own debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "debug mode: " + debug);
    }

    public static synchronized void init(Context context) {
        if (sRegistrationId.isEmpty()) {
            sRegistrationId = UUID.randomUUID().toString().replace("-", "");
        }
        sHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * This stub makes the id up locally from a random UUID at the first init, and gives an empty
     * string before init; the JPush SDK returns the id its server assigns once registration
     * succeeds.
     */
    public static String getRegistrationID(Context context) {
        return sRegistrationId;
    }

    public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
        sBuilder = builder;
    }

    public static void addLocalNotification(final Context context, final JPushLocalNotification notification) {
        long delay = Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis());
        sHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                show(context, notification);
            }
        }, LOCAL_NOTIFICATIONS, SystemClock.uptimeMillis() + delay);
    }

    public static void clearLocalNotifications(Context context) {
        sHandler.removeCallbacksAndMessages(LOCAL_NOTIFICATIONS);
    }

    private static void show(Context context, JPushLocalNotification local) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setContentTitle(local.getTitle())
                .setContentText(local.getContent())
                .setSmallIcon(android.R.drawable.stat_notify_chat);
        if (sBuilder != null) {
            RemoteViews views = new RemoteViews(context.getPackageName(), sBuilder.layout);
            views.setTextViewText(sBuilder.titleId, local.getTitle());
            views.setTextViewText(sBuilder.textId, local.getContent());
            views.setImageViewResource(sBuilder.iconId, sBuilder.layoutIconDrawable);
            builder.setSmallIcon(sBuilder.statusBarDrawable).setCustomContentView(views);
        }
        manager.notify((int) local.getNotificationId(), builder.build());
        context.sendBroadcast(new Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(context.getPackageName()));
    }
}
