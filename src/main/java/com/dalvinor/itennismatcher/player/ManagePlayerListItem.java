/*
 * Holds a player's name and keeps its checked state in the CheckBox that the adapter passes in, so
 * isChecked and setChecked go through that box.
 */
package com.dalvinor.itennismatcher.player;

import android.widget.CheckBox;

public class ManagePlayerListItem {
    private CheckBox checkBox;
    private String name;
    public ManagePlayerListItem(CheckBox cb, String name){
        this.checkBox = cb;
        this.name = name;
    }

    public void setChecked(boolean checked){
        checkBox.setChecked(checked);
    }
    public boolean isChecked(){
        return checkBox.isChecked();
    }

    public String getName(){
        return name;
    }
}
