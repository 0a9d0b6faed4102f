/*
 * Pairs a player name with a CheckBox and keeps no checked flag of its own. setChecked and
 * isChecked read and write that widget directly, so the state lives in whichever CheckBox was
 * passed to the constructor.
 */
package com.dalvinor.itennismatcher.match.team;

import android.widget.CheckBox;

public class TeamMemberCheckListItem {

    private CheckBox checkBox;
    private String name;

    public TeamMemberCheckListItem(CheckBox checkBox, String name) {
        this.checkBox = checkBox;
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    public String getName() {
        return this.name;
    }

}
