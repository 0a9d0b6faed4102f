/*
 * Holds one selectable player row, with its name and point as text. The checked state lives in a
 * CheckBox rather than a boolean, so setChecked and isChecked read and write that widget.
 */
package com.dalvinor.itennismatcher.match;

import android.widget.CheckBox;

/**
 * one of list item for load player.
 *
 */
public class LoadPlayerListItem {
    private CheckBox checkBox;
    private String name;
    /**
     * Kept as text for display; the activity parses it with Integer.valueOf on insert.
     */
    private String point;

    public LoadPlayerListItem(CheckBox checkBox, String name, String point) {
        this.checkBox = checkBox;
        this.name = name;
        this.point = point;
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public String getName() {
        return name;
    }

    public String getPoint() {
        return point;
    }
}
