// Small replacement for the line chart library (not served here): only what the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** The points of one line, its label and its colour. */
public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = Color.BLACK;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
