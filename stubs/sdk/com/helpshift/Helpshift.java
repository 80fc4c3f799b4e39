/*
 * Stand-in for the Helpshift SDK (support service; not rebuilt). install() keeps the keys it is
 * given; showFAQs() opens the FAQ screen with its configs, and throws without a good install.
 */
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Helpshift {
    public static final String ACTION_SHOW_FAQS = "com.helpshift.SHOW_FAQS";
    public static final String EXTRA_CONFIGS = "configs";

    public enum ENABLE_CONTACT_US {
        ALWAYS
    }

    private static Application sApplication = null;

    public static void install(Application application, String apiKey, String domain, String appId,
                               Map<String, ?> configs) {
        sApplication = null;
        if (isEmpty(apiKey) || isEmpty(domain) || isEmpty(appId)) {
            throw new IllegalArgumentException("Helpshift install needs an api key, a domain and an app id.");
        }
        sApplication = application;
    }

    public static void showFAQs(Activity activity, HashMap<String, Serializable> configs) {
        if (sApplication == null) {
            throw new IllegalStateException("Helpshift is not installed.");
        }
        activity.startActivity(new Intent(ACTION_SHOW_FAQS).putExtra(EXTRA_CONFIGS, configs));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
