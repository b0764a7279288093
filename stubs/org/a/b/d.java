// Replacement for the chart library that ProductGraphFragment calls (org.a.*): the dataset, a list of series.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

/**
 * The series drawn by a chart; the n-th series is drawn with the n-th series renderer.
 */
public class d {
    private final List<c> series = new ArrayList<>();

    /**
     * Adds a series.
     */
    public void a(c series) {
        this.series.add(series);
    }

    public List<c> getSeries() {
        return series;
    }
}
