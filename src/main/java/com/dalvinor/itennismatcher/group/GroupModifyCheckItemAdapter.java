package com.dalvinor.itennismatcher.group;

import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply getView and its row layout; item storage and replacement live here.
 */
public abstract class GroupModifyCheckItemAdapter extends BaseAdapter {

	private ManageGroupActivity manageGroupActivity;
	
	/**
	 * Per instance, unlike the static lists in the other group adapters, so each instance keeps
	 * its own items.
	 */
	private ArrayList<GroupModifyListItem> searchArrayList;
	
    //viewholder pattern
    protected class ViewHolder
    {
        CheckBox checkBox;
        TextView nameView;
    }
    
    //constructor
	public GroupModifyCheckItemAdapter(ManageGroupActivity manageGroupActivity)
	{
		this.manageGroupActivity = manageGroupActivity;
	}
	
	//total number of item
	@Override
	public int getCount() {
		if (searchArrayList != null) 
		{
			return searchArrayList.size();
		}
		return 0;
	}

	//the item at certain position
	@Override
	public GroupModifyListItem getItem(int position) {
		if (searchArrayList != null) 
		{
			return searchArrayList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the items with unchecked ones for the given names.
	 * @param playersNames names of the items
	 */
	public void setItems(List<String> playersNames)
	{
		// Init again, dropping any previous items
		searchArrayList= new ArrayList<GroupModifyListItem>();
		
		for(String player : playersNames)
		{
			// This CheckBox is never shown; it only stores the checked state, which starts
			// unchecked.
			CheckBox checkBox = new CheckBox(manageGroupActivity);
			GroupModifyListItem groupPlayerItem = new GroupModifyListItem(checkBox, player);
			searchArrayList.add(groupPlayerItem);
		}
		
    	notifyDataSetChanged();
	}
	
}
