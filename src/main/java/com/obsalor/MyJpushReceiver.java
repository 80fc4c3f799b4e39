/*
 * Receives JPush broadcasts and branches on the action. Custom messages and opened notifications
 * are only printed, and the registration ID action is ignored. An arriving notification plays a
 * short sound from raw resources on a worker thread, which goAsync keeps alive.
 */
package com.obsalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import cn.jpush.android.api.JPushInterface;

import com.privirix.sdk.jpush.R;

public class MyJpushReceiver extends BroadcastReceiver {
    private static final String TAG = MyJpushReceiver.class.getSimpleName();

    private void playSound(Context context) {
        SoundPool sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        final CountDownLatch loaded = new CountDownLatch(1);
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool pool, int sampleId, int status) { loaded.countDown(); }
        });
        int soundId = sp.load(context, R.raw.login, 1);

        // Blocks until the load listener counts the latch down, so play is not called before the
        // sample is ready.
        try { loaded.await(); } catch (InterruptedException e) { e.printStackTrace(); }
        sp.play(soundId, 1, 1, 1, 0, 1);
        // Sleeping two seconds lets the sound play out before release frees the pool.
        try { Thread.sleep(2000); } catch (InterruptedException e) { e.printStackTrace(); }
        sp.release();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            //  自定义消息不会展示到通知栏，完全要开发者写代码去处理

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了通知");
            //  在这里可以做些统计，或者做些其他工作

            //  playSound blocks for seconds, so it runs on a worker thread, not the main thread.
            final PendingResult result = goAsync();
            new Thread(new Runnable() {
                public void run() {
                    playSound(context);
                    result.finish();
                }
            }).start();

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            System.out.println("用户点击打开了通知");

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
