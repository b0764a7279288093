// Replacement for the chart library that ProductGraphFragment calls (org.a.*): the chart factory. Named a_2 (and
// the view b_2) because packages org.a.a and org.a.b exist.
package org.a;

import android.content.Context;

/**
 * Builds chart views.
 */
public class a_2 {

    /**
     * Builds a time chart of the dataset's series, drawn as the renderer says.
     */
    public static b_2 a(Context context, org.a.b.d dataset, org.a.c.d renderer, String dateFormat) {
        return new b_2(context, dataset, renderer, dateFormat);
    }
}
