// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker): writes each hit to the log instead of
// sending it to the analytics service.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Receives hits built with HitBuilders and logs them.
 */
public class Tracker {
    private static final String TAG = "Analytics";

    /** XML resource id of the configuration this tracker was created with. */
    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /**
     * Logs the hit's parameters.
     */
    public void send(Map<String, String> params) {
        Log.i(TAG, "hit (config " + configResId + "): " + params);
    }
}
