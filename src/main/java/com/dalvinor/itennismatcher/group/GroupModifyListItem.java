package com.dalvinor.itennismatcher.group;

import android.widget.CheckBox;

/**
 * An item in the list of a group in a player list is a viewable/checkable player
 */
public class GroupModifyListItem {
	/**
	 * Checked state is read from and written to this widget, so it must be non-null.
	 */
	private CheckBox checkBox;
	private String name;
	
	public GroupModifyListItem(CheckBox checkBox, String name)
	{
		this.checkBox = checkBox;
		this.name = name;
	}
	
	public void setChecked(boolean isChecked)
	{
		checkBox.setChecked(isChecked);
	}
	
	public boolean isChecked()
	{
		return  checkBox.isChecked();
	}
	
	public String getName() 
	{
		return name;
	}
}
