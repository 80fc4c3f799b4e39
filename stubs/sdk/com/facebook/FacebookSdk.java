/* Stand-in for the Facebook Android SDK (sign-in and share service; not rebuilt): its set-up. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context sApplicationContext = null;

    public static void sdkInitialize(Context applicationContext) {
        sApplicationContext = applicationContext;
    }

    public static boolean isInitialized() {
        return sApplicationContext != null;
    }
}
