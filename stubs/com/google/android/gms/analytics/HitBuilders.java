// Stand-in for Google Analytics (com.google.android.gms.analytics.HitBuilders), with the builders' members under
// the names the app calls: a(String) sets the exception description, c(String) the event label, a() builds the hit.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builders of the hits that Tracker.send takes, each a map of parameter names to values.
 */
public class HitBuilders {

    /**
     * Builds an exception hit.
     */
    public static class ExceptionBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        public ExceptionBuilder() {
            hit.put("type", "exception");
        }

        /**
         * Sets the description of the exception.
         */
        public ExceptionBuilder a(String description) {
            hit.put("description", description);
            return this;
        }

        /**
         * Builds the hit.
         */
        public Map<String, String> a() {
            return new LinkedHashMap<>(hit);
        }
    }

    /**
     * Builds an event hit.
     */
    public static class EventBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        public EventBuilder(String category, String action) {
            hit.put("type", "event");
            hit.put("category", category);
            hit.put("action", action);
        }

        /**
         * Sets the label of the event.
         */
        public EventBuilder c(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", Long.toString(value));
            return this;
        }

        /**
         * Builds the hit.
         */
        public Map<String, String> a() {
            return new LinkedHashMap<>(hit);
        }
    }

    /**
     * Builds a timing hit.
     */
    public static class TimingBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        public TimingBuilder(String category, String variable, long value) {
            hit.put("type", "timing");
            hit.put("category", category);
            hit.put("variable", variable);
            hit.put("value", Long.toString(value));
        }

        /**
         * Builds the hit.
         */
        public Map<String, String> a() {
            return new LinkedHashMap<>(hit);
        }
    }
}
