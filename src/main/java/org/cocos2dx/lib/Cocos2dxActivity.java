/*
 * Sets up the engine's activity. It registers itself with Cocos2dxHelper, starts the worker that
 * runOnGLThread posts to, and creates the JPush delegate and the Google part with its
 * GoogleApiClient; that client is connected on every start. Activity results go to each listener
 * in Cocos2dxHelper's set, and destroy stops the Google part before the worker quits.
 * sGoogleApiClient is static and replaced on each create, so getGoogleApiClient returns the newest
 * activity's client. The Facebook part exists only after initFacebookSdk runs.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager.OnActivityResultListener;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obsalor.JPushDelegate;

/**
 * The engine's activity. No renderer is made here: a plain thread stands for the GL thread, and
 * runOnGLThread runs its tasks there in order.
 */
public class Cocos2dxActivity extends Activity {
    private static Boolean sDebugMode = false;
    private static GoogleApiClient sGoogleApiClient = null;
    private HandlerThread mGLThread;
    private Handler mGLHandler;
    private JPushDelegate mJPushDelegate;

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void setDebugMode(Boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static GoogleApiClient getGoogleApiClient() {
        return sGoogleApiClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the parts below are made, because it empties the listener set that they may
        // then join.
        Cocos2dxHelper.init(this);
        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
        // The handler is bound to the worker's looper, so posted tasks run there one after another
        // in post order.
        mGLHandler = new Handler(mGLThread.getLooper());

        mJPushDelegate = new JPushDelegate();
        mJPushDelegate.init(this, sDebugMode);

        Cocos2dxGoogle google = new Cocos2dxGoogle(this);
        Cocos2dxHelper.sCocos2dxGoogle = google;
        // Cocos2dxGoogle receives both the client's connection callbacks and its connection
        // failures.
        sGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(google)
                .addOnConnectionFailedListener(google)
                .build();
        google.initIabHelper();
    }

    @Override
    protected void onStart() {
        super.onStart();
        sGoogleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (OnActivityResultListener listener : Cocos2dxHelper.getOnActivityResultListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        Cocos2dxHelper.getCocos2dxGoogle().onDestroy();
        // quitSafely lets tasks that are already due run before the loop stops; tasks posted after
        // that are not run.
        mGLThread.quitSafely();
        super.onDestroy();
    }

    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }

    public void initFacebookSdk() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        Cocos2dxHelper.sCocos2dxFacebook = new Cocos2dxFacebook(this);
    }

    /** Shows a notification with title and content in seconds, through JPush. */
    public void setLocalNotification(String title, String content, long seconds) {
        // JPush receives the delay as decimal text, so 90 seconds is passed as "90".
        mJPushDelegate.setLocalNotification(title, content, String.valueOf(seconds));
    }

    public void clearAllLoclNotification() {
        mJPushDelegate.clearAllLoclNotification();
    }
}
