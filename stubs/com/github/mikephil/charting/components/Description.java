// Small replacement for the line chart library (not served here): only what the app calls.
package com.github.mikephil.charting.components;

/** The chart's description text; only whether it is shown is kept. */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
