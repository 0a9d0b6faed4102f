// Small replacement for the line chart library (not served here): only what the app calls.
package com.github.mikephil.charting.components;

/** The horizontal axis: one label under each point. */
public class XAxis extends AxisBase {
}
