package com.obsalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.privirix.sdk.jpush.R;

public class MyJpushReceiver extends BroadcastReceiver {
    private static final String TAG = MyJpushReceiver.class.getSimpleName();

    private void playSound(Context context) {
        SoundPool sp = new SoundPool(0x00000003, 0x00000003, 0x00000000);
        int soundId = sp.load(context, R.raw.login, 1);

        try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
        sp.play(soundId, 1, 1, 1, 0, 1);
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

            playSound(context);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            System.out.println("用户点击打开了通知");

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
