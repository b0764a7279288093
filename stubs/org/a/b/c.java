// Replacement for the chart library that ProductGraphFragment calls (org.a.*): a time series, values against dates.
package org.a.b;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One series of the chart: values against dates, kept in date order so the line runs forward in time.
 */
public class c {
    /** Title of the series, drawn in the chart's legend. */
    public final String title;
    private final List<Date> dates = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    public c(String title) {
        this.title = title;
    }

    /**
     * Adds a point: the value y at the date x.
     */
    public void a(Date x, Number y) {
        int index = dates.size();
        while (index > 0 && dates.get(index - 1).after(x)) {
            index--;
        }
        dates.add(index, x);
        values.add(index, y.doubleValue());
    }

    public List<Date> getDates() {
        return dates;
    }

    public List<Double> getValues() {
        return values;
    }
}
