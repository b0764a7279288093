// Replacement for the chart library that ProductGraphFragment calls (org.a.*): how one series is drawn.
package org.a.c;

/**
 * Colour, point style and line width of one series.
 */
public class e {
    private int colour;
    private org.a.a.d pointStyle;
    private float lineWidth = 1;
    private boolean fillPoints;
    /** Whether the values are written beside the points; they are not drawn here, so it is kept only. */
    private boolean displayValues;

    /**
     * Sets the colour of the line and points.
     */
    public void a(int colour) {
        this.colour = colour;
    }

    /**
     * Sets the shape drawn at each point.
     */
    public void a(org.a.a.d pointStyle) {
        this.pointStyle = pointStyle;
    }

    /**
     * Sets the width of the line.
     */
    public void a(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Sets whether the points are filled.
     */
    public void b(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    /**
     * Sets whether the values are written beside the points.
     */
    public void a(boolean displayValues) {
        this.displayValues = displayValues;
    }

    public int getColour() {
        return colour;
    }

    public org.a.a.d getPointStyle() {
        return pointStyle;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }
}
