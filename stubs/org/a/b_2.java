// Replacement for the chart library that ProductGraphFragment calls (org.a.*): the chart view. Named b_2 (and the
// factory a_2) because packages org.a.a and org.a.b exist.
package org.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time chart: each series' values against their dates, the points joined by a line in the series' colour,
 * inside the renderer's margins. x runs from the earliest to the latest date of all series, y from 0 to the
 * highest value. The first and last date stand under the plot, the highest value and 0 beside it, and each
 * series' title, in its colour, above it as a legend.
 */
public class b_2 extends View {
    private final org.a.b.d dataset;
    private final org.a.c.d renderer;
    /** Format of the date labels. */
    private final String dateFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

        // labels: the first and last date under the plot (one date under its point), the highest value and 0
        // beside the plot
        textPaint.setTextSize(20);
        textPaint.setColor(Color.BLACK);
        if (minDate <= maxDate) {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
            textPaint.setTextAlign(maxDate > minDate ? Paint.Align.LEFT : Paint.Align.CENTER);
            canvas.drawText(format.format(new Date(minDate)), maxDate > minDate ? left : (left + right) / 2,
                    bottom + 30, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            if (maxDate > minDate) {
                canvas.drawText(format.format(new Date(maxDate)), right, bottom + 30, textPaint);
            }
            canvas.drawText(String.format(Locale.getDefault(), "%.2f", maxValue), left - 12, top + 7, textPaint);
            canvas.drawText("0", left - 12, bottom + 7, textPaint);
        }
        float legendX = left;
        textPaint.setTextAlign(Paint.Align.LEFT);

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

            // the series' title in the legend above the plot
            textPaint.setColor(seriesRenderer.getColour());
            canvas.drawText(series.title, legendX, top - 16, textPaint);
            legendX += textPaint.measureText(series.title) + 24;
        }
    }
}
