/* Stand-in for the AppsFlyer SDK (analytics service; not rebuilt): events are logged and kept. */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + eventValues;
        Log.i("AppsFlyerLib", "trackEvent: " + event);
        sEvents.add(event);
    }

    /** For tests: the events tracked, as "name {values}". */
    public static List<String> getTrackedEvents() {
        return sEvents;
    }
}
