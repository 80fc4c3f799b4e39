package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import cn.jpush.android.api.JPushInterface;

import org.cocos2dx.lib.R;

public class MyJpushReceiver extends BroadcastReceiver {

    private static final String TAG = MyJpushReceiver.class.getSimpleName();

    /**
     * Plays R.raw.login once and blocks the calling thread until the sound has loaded and for two
     * seconds more. The pool is released before returning, so nothing outlives the call.
     */
    private void playSound(Context context) {
        SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        final CountDownLatch loaded = new CountDownLatch(1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                loaded.countDown();
            }
        });
        // load file from res/raw
        int sndId = soundPool.load(context, R.raw.login, 1);
        // wait for the sound to load before playing it
        try {
            loaded.await();
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
        soundPool.play(sndId, 1, 1, 1, 0, 1);
        // give the sound time to play
        try {
            // A sound longer than two seconds is cut off, because release() stops playback.
            Thread.sleep(2000);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
        // cleanup
        soundPool.release();
    }

    /**
     * Only a received notification plays a sound. Every other action is just printed or logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        Log.d(TAG, "onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了自定义消息。消息内容是："+bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了通知");
            // 在这里可以自己写代码去定义用户收到推送信息时的处理。
            // playSound blocks for seconds, so it runs on a worker thread, not the main thread.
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
