/*
 * Feeds group rows to an Android list view, each with a checkbox, an underlined group name and a
 * member count. Each row's checked state lives in its GroupCheckListItem rather than in the row
 * view. getView copies that state into a recycled row, and the checkbox listener copies clicks
 * back. Clicking a row passes the group name to ManageGroupActivity.showModifyGroupDialog.
 */
package com.dalvinor.itennismatcher.group;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.R;

import java.util.List;

public class GroupCheckItemAdapter extends BaseAdapter {
	
	/**
	 * Static, so every instance of this adapter shares one list, and setGroups on any of them
	 * replaces it for all; it is null until setGroups is first called.
	 */
	private static List<GroupCheckListItem> searchArrayList;


	private ManageGroupActivity manageGroupActivity;
	@Override
	public int getCount() {
		if (searchArrayList != null) 
		{
			return searchArrayList.size();
		}
		return 0;
	}

	@Override
	public GroupCheckListItem getItem(int position) {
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
	
	public GroupCheckItemAdapter(ManageGroupActivity manageGroupActivity) 
	{
		this.manageGroupActivity = manageGroupActivity;
	}
	
	public void setGroups(List<GroupCheckListItem> aGroupCheckItems)
	{		
		searchArrayList = aGroupCheckItems;
		notifyDataSetChanged();

	}
	
	/**
	 * Check all , set the state to check all if there is one checkbox unchecked
	 * @return - the latest state after trying to check all
	 */
	public boolean checkAll()
	{
		// If every item is checked, all become unchecked; otherwise all become checked. With three
		// items and one unchecked, the scan gives false, the flip gives true, and all three end
		// checked. When all are checked, it returns false and clears them. An empty list returns
		// false.
		boolean isChecked = true;
		
		for (int i = 0 ; i < searchArrayList.size() ; ++i)
		{
			if (!searchArrayList.get(i).isChecked())
			{
				isChecked = false;
				break;
			}
		}
		
		isChecked = !isChecked; // check all !
		
		for (int i = 0 ; i < searchArrayList.size() ; ++i)
		{
			searchArrayList.get(i).setChecked(isChecked);
		}
		
		notifyDataSetChanged();
		
		return isChecked;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A reused row keeps its ViewHolder in the view tag, so the findViewById lookups run only
		// when a row is first inflated.
		if (convertView == null) 
		{
			
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.group_list_row, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.groupCheck);
			holder.nameView = (TextView) convertView.findViewById(R.id.group_name_text);
			holder.countView = (TextView)convertView.findViewById(R.id.group_member_count_text);
			convertView.setTag(holder) ;
		} 
		else 
		{  
			holder = (ViewHolder) convertView.getTag();
		}
		
		final GroupCheckListItem checkItem = getItem(position);
		if(checkItem != null){
			holder.checkBox.setChecked(checkItem.isChecked());
			SpannableString spanString = new SpannableString(checkItem.getName());
			spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
			holder.nameView.setText(spanString);
			// show also the members count
			holder.countView.setText(checkItem.getMemberCount());
		}
	
		final ViewHolder finalHolder = holder;
		// Set again on every bind because a recycled row may now show another item; the listener
		// captures the item at this position.
		finalHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				checkItem.setChecked(finalHolder.checkBox.isChecked());
			}
		});
		
		// Clicking the row opens the modify dialog for the group
		// The item is looked up when clicked, so the name comes from the list current at that
		// moment.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manageGroupActivity.showModifyGroupDialog
										(String.valueOf(getItem(position).getName()));
			}
		});
		return convertView;
	}
	class ViewHolder {
		CheckBox checkBox;
		TextView nameView;
		TextView countView;
	}



}
