// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): hands out trackers that log
// their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of the analytics stand-in; one instance per process.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Creates a tracker for the given configuration resource (an XML resource id).
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
