/* Stand-in for Helpshift's logger (support service SDK; not rebuilt): writes to Android's log. */
package com.helpshift;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
