// Small replacement for the line chart library (not served here): only what the app calls.
package com.github.mikephil.charting.components;

/** A vertical axis with an optional fixed range, drawn upside down when inverted. */
public class YAxis extends AxisBase {
    private float minWidth;
    private boolean inverted;
    private Float axisMinimum;
    private Float axisMaximum;

    public float getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }
}
