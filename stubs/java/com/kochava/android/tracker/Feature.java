// Stands in for com.kochava.android.tracker.Feature, the Kochava attribution tracker: it logs the
// settings it is started with and sends nothing.
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Feature {

    public static final class INPUTITEMS {
        public static final String KOCHAVA_APP_ID = "kochava_app_id";
    }

    public Feature(Context context, HashMap<String, Object> datamap) {
        Log.d("Kochava", "tracker started for " + context.getPackageName() + " with " + datamap);
    }
}
