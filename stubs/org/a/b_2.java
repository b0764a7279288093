// Replacement for the chart library that ProductGraphFragment calls (org.a.*): the chart view. Named b_2 (and the
// factory a_2) because packages org.a.a and org.a.b exist.
package org.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Date;
import java.util.List;

/**
 * Time chart: each series' values against their dates, the points joined by a line in the series' colour,
 * inside the renderer's margins. x runs from the earliest to the latest date of all series, y from 0 to the
 * highest value.
 */
public class b_2 extends View {
    private final org.a.b.d dataset;
    private final org.a.c.d renderer;
    /** Format of the date labels; no labels are drawn, so it is kept only. */
    private final String dateFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    b_2(Context context, org.a.b.d dataset, org.a.c.d renderer, String dateFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = dateFormat;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // plot area inside the margins (top, left, bottom, right)
        int[] margins = renderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];

        // ranges over all series
        List<org.a.b.c> seriesList = dataset.getSeries();
        long minDate = Long.MAX_VALUE;
        long maxDate = Long.MIN_VALUE;
        double maxValue = 0;
        for (org.a.b.c series : seriesList) {
            for (Date date : series.getDates()) {
                minDate = Math.min(minDate, date.getTime());
                maxDate = Math.max(maxDate, date.getTime());
            }
            for (double value : series.getValues()) {
                maxValue = Math.max(maxValue, value);
            }
        }

        for (int i = 0; i < seriesList.size(); i++) {
            org.a.b.c series = seriesList.get(i);
            org.a.c.e seriesRenderer = renderer.getSeriesRenderers().get(i);
            int count = series.getDates().size();

            // screen positions; a single date sits in the middle, all-zero values on the bottom
            float[] xs = new float[count];
            float[] ys = new float[count];
            for (int j = 0; j < count; j++) {
                long date = series.getDates().get(j).getTime();
                double value = series.getValues().get(j);
                xs[j] = maxDate > minDate
                        ? left + (right - left) * (date - minDate) / (maxDate - minDate)
                        : (left + right) / 2;
                ys[j] = maxValue > 0 ? (float) (bottom - (bottom - top) * value / maxValue) : bottom;
            }

            // line through the points, in the order they were added
            paint.setColor(seriesRenderer.getColour());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            paint.setStyle(Paint.Style.STROKE);
            for (int j = 1; j < count; j++) {
                canvas.drawLine(xs[j - 1], ys[j - 1], xs[j], ys[j], paint);
            }

            // points on top of the line
            if (seriesRenderer.getPointStyle() == org.a.a.d.CIRCLE) {
                paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                for (int j = 0; j < count; j++) {
                    canvas.drawCircle(xs[j], ys[j], 2 * seriesRenderer.getLineWidth(), paint);
                }
            }
        }
    }
}
