// Stands in for com.disneymobile.analytics.DMOAnalytics, an analytics SDK: it logs the events it
// is given and sends nothing. The first instance made becomes the shared manager.
package com.disneymobile.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class DMOAnalytics {
    private static final String TAG = "DMOAnalytics";
    private static DMOAnalytics sShared;

    public DMOAnalytics(Context context, String accessToken, String merchant) {
        Log.d(TAG, "started for " + context.getPackageName());
        if (sShared == null) {
            sShared = this;
        }
    }

    public static DMOAnalytics sharedAnalyticsManager() {
        if (sShared == null) {
            throw new IllegalStateException("DMOAnalytics is not set up");
        }
        return sShared;
    }

    public void logAppEnd() {
        Log.d(TAG, "app end");
    }

    public void logAnalyticsEvent(String event) {
        Log.d(TAG, event);
    }

    public void logAnalyticsEventWithContext(String event, JSONObject context) {
        Log.d(TAG, event + " " + context);
    }
}
