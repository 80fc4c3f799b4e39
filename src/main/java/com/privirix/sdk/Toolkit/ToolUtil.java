package com.privirix.sdk.Toolkit;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.HttpRequest;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class ToolUtil {
    private static final String TAG = "ToolUtil";

    /** The game's activity, set when it is created. */
    public static Activity currentActivity = null;

    /**
     * Returns the application meta-data value of the manifest for key, or null when it is missing.
     */
    public static String FindManifestData(String key) {
        try {
            Bundle metaData = currentActivity.getPackageManager().getApplicationInfo(
                    currentActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            Log.w(TAG, "FindManifestData(" + key + ") failed: " + e);
            return null;
        }
    }

    /**
     * Sends params to url, as a query for "GET" and as a form body otherwise. Returns the answer's
     * text, or null when there is none.
     */
    public static String ToWebService(String url, String method, List<NameValuePair> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (NameValuePair param : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getName(), "utf-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "utf-8"));
            }
        } catch (Exception e) {
            Log.w(TAG, "ToWebService failed: " + e);
            return null;
        }
        if ("GET".equals(method)) {
            return HttpRequest.send(form.length() == 0 ? url : url + "?" + form, method, null);
        }
        return HttpRequest.send(url, method, form.toString());
    }

    /** Finishes the game's activity and ends the process. */
    public static void exitSystem() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
