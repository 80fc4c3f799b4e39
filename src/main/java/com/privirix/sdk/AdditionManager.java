package com.privirix.sdk;

import android.util.Log;

/** Where the additions' events end: each one is logged with its QCErrorCode ordinal. */
public class AdditionManager {
    private static final String TAG = "AdditionManager";

    public static void handleEvent(String event, int errorCode) {
        Log.w(TAG, "Event " + event + " ended with code " + errorCode);
    }
}
