// Small replacement for the line chart library (not served here): only what the app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area of the chart inside its axes, in pixels. */
public class ViewPortHandler {
    final RectF content = new RectF();

    public RectF getContentRect() {
        return content;
    }
}
