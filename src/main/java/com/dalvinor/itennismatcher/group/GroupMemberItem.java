/*
 * Holds a player name and a CheckBox that serves as the item's checked state, which setChecked and
 * isChecked write and read.
 */
package com.dalvinor.itennismatcher.group;

import android.widget.CheckBox;

public class GroupMemberItem {
	
	private CheckBox checkBox;
	private String name;
	
	public GroupMemberItem(CheckBox checkBox, String name) {
		this.checkBox = checkBox;
		this.name = name;
	}
	
	public void setChecked(boolean isChecked){
		checkBox.setChecked(isChecked);
	}
	
	public boolean isChecked(){
		return  checkBox.isChecked();
	}
	
	public String getName() 
	{
		return name;
	}
}
