// Stand-in for Google Analytics (com.google.android.gms.analytics.ExceptionParser).
package com.google.android.gms.analytics;

/**
 * Turns an uncaught exception into the description sent with an exception hit.
 */
public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
