// Replacement for the chart library that ProductGraphFragment calls (org.a.*): how the whole chart is drawn.
package org.a.c;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Renderers of the series and the chart's margins. The other settings (text sizes, colours, alignment, grid,
 * pan and zoom) have no visible effect in this replacement, which draws its few labels and legend in one plain
 * style: they are ignored.
 */
public class d {
    private final List<e> seriesRenderers = new ArrayList<>();
    /** Margins around the plot in pixels: top, left, bottom, right. */
    private int[] margins = new int[4];

    /**
     * Adds the renderer of the next series.
     */
    public void a(e seriesRenderer) {
        seriesRenderers.add(seriesRenderer);
    }

    /**
     * Sets the margins around the plot in pixels: top, left, bottom, right.
     */
    public void a(int[] margins) {
        this.margins = margins;
    }

    public List<e> getSeriesRenderers() {
        return seriesRenderers;
    }

    public int[] getMargins() {
        return margins;
    }

    public void b(int colour) {
    }

    public void c(int colour) {
    }

    public void t(int colour) {
    }

    public void p(int colour) {
    }

    public void a(int index, int colour) {
    }

    public void a(float size) {
    }

    public void b(float size) {
    }

    public void c(float size) {
    }

    public void e(float size) {
    }

    public void f(float size) {
    }

    public void g(float size) {
    }

    public void a(Paint.Align align) {
    }

    public void b(Paint.Align align) {
    }

    public void a(boolean x, boolean y) {
    }

    public void b(boolean x, boolean y) {
    }

    public void c(boolean enabled) {
    }

    public void d(boolean enabled) {
    }

    public void e(boolean enabled) {
    }

    public void f(boolean enabled) {
    }

    public void g(boolean enabled) {
    }
}
