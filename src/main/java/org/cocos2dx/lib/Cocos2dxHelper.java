package org.cocos2dx.lib;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager.OnActivityResultListener;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/** Static access to the game's activity and the parts it made. */
public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";
    private static Activity sActivity = null;
    private static final Set<OnActivityResultListener> sOnActivityResultListeners = new LinkedHashSet<OnActivityResultListener>();
    static Cocos2dxGoogle sCocos2dxGoogle = null;
    static Cocos2dxFacebook sCocos2dxFacebook = null;

    /** Called by the activity being created; the listeners of an earlier one are dropped. */
    public static void init(Activity activity) {
        sActivity = activity;
        sOnActivityResultListeners.clear();
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void addOnActivityResultListener(OnActivityResultListener listener) {
        sOnActivityResultListeners.add(listener);
    }

    public static Set<OnActivityResultListener> getOnActivityResultListeners() {
        return sOnActivityResultListeners;
    }

    public static Cocos2dxGoogle getCocos2dxGoogle() {
        return sCocos2dxGoogle;
    }

    /** Null until the activity's initFacebookSdk() has run. */
    public static Cocos2dxFacebook getCocos2dxFacebook() {
        return sCocos2dxFacebook;
    }

    /** Hands url to the system's DownloadManager, which goes on without this process. */
    public static void download(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) sActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        Log.d(TAG, "download(): " + url + " enqueued as " + id);
    }
}
