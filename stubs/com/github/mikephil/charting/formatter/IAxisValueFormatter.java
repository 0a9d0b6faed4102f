// Small replacement for the line chart library (not served here): only what the app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns a value on an axis into the label drawn at it. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
