/*
 * Stand-in for the Facebook part (sign-in and share service; not rebuilt): a login request signs
 * the player in, logout signs out, and the share dialog is opened as an ACTION_SEND intent.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Cocos2dxFacebook {
    private static final String TAG = "Cocos2dxFacebook";
    private final Activity mActivity;
    private boolean mLoggedIn = false;

    public Cocos2dxFacebook(Activity activity) {
        mActivity = activity;
    }

    public void handleLoginRequest() {
        mLoggedIn = true;
        Log.d(TAG, "Facebook login done.");
    }

    public boolean hasLogin() {
        return mLoggedIn;
    }

    public void logout() {
        mLoggedIn = false;
        Log.d(TAG, "Facebook logout done.");
    }

    public void showShareDialog(String title, String message, String link, String imgurl, int shareType) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, message + " " + link)
                .putExtra("imgurl", imgurl)
                .putExtra("shareType", shareType);
        mActivity.startActivity(share);
    }
}
