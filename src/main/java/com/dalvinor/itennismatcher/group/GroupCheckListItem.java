package com.dalvinor.itennismatcher.group;

import android.widget.CheckBox;

/**
 * A check list item containing the following details:
 * 
 * 1) its state : checked or not
 * 2) the group name
 * 3) the group's member count
 *
 */
public class GroupCheckListItem {
	
	/**
	 * The checked state lives in this CheckBox, not in a field, so it must be non-null before
	 * setChecked or isChecked is called.
	 */
	private CheckBox checkBox;
	private String name;
	private String memberCount;
	
	public GroupCheckListItem(CheckBox checkBox, String name, String memberCount) {
		this.checkBox = checkBox;
		this.name = name;
		this.memberCount = memberCount;
	}
	
	public void setChecked(boolean isChecked){
		checkBox.setChecked(isChecked);
	}
	
	public boolean isChecked(){
		return  checkBox.isChecked();
	}
	
	public String getName() {
		return name;
	}
	
	public String getMemberCount() {
		return memberCount;
	}

}
