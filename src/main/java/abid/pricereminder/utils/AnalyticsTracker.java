/*
 * Sends exceptions, events and timings to Google Analytics through one tracker created lazily on
 * first use. UserAgentProvider.isDebug chooses between a debug and a live configuration. The event
 * and timing methods catch and log exceptions so a failure does not reach the caller, but
 * trackException does not catch them.
 */
package abid.pricereminder.utils;

import abid.pricereminder.R;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
    /**
     * One tracker is shared by all callers, and getTracker fills it once under the class lock.
     */
    public static Tracker tracker;

    private static final StackTraceDescriber exceptionParser = new StackTraceDescriber();

    public static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            int configResId = UserAgentProvider.isDebug(context)
                    ? R.xml.analytics_debug : R.xml.analytics_live;
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.newTracker(configResId);
        }
        return tracker;
    }

    /**
     * The description is the exception's text followed by each stack frame, separated by commas,
     * as built by StackTraceDescriber. Errors from getting the tracker or sending are not caught
     * here.
     */
    public static void trackException(Context context, Throwable error) {
        Tracker tracker = getTracker(context);

        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(exceptionParser.describe(error))
                .build());
    }

    public static void trackEvent(Context context, String category, String event) {
        try {
            Tracker tracker = getTracker(context);

            tracker.send(new HitBuilders.EventBuilder(category, event)
                    .build());

        } catch (Exception e) {
            Log.e("Activity", "Failed to run", e);
        }
    }

    /**
     * The value attaches a number to the event, for example the count of barcodes a price update
     * sends.
     */
    public static void trackEventWithValue(Context context, String category, String event, String label, long value) {
        try {
            Tracker tracker = getTracker(context);

            tracker.send(new HitBuilders.EventBuilder(category, event)
                    .setLabel(label)
                    .setValue(value)
                    .build());

        } catch (Exception e) {
            Log.e("Activity", "Failed to run", e);
        }
    }

    public static void trackTiming(Context context, String category, String actionId, long duration) {
        try {
            Tracker tracker = getTracker(context);

            tracker.send(new HitBuilders.TimingBuilder(category, actionId, duration)
                    .build());

        } catch (Exception e) {
            Log.e("Activity", "Failed to run", e);
        }
    }
}
