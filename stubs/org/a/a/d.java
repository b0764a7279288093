// Replacement for the chart library that ProductGraphFragment calls (org.a.*): the point style of a series.
package org.a.a;

/**
 * Shape drawn at each point of a series.
 */
public enum d {
    CIRCLE
}
