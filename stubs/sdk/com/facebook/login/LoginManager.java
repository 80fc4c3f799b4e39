/*
 * Stand-in for the Facebook Android SDK's login (sign-in service; not rebuilt): a login signs the
 * player in at once with a new access token; logout clears it. Needs FacebookSdk.sdkInitialize.
 */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The Facebook SDK has not been initialized.");
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken());
        Log.d("LoginManager", "logged in with " + permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
