/*
 * Shows player names as checkable rows. setPlayers wraps each name in a GroupMemberItem whose own
 * CheckBox, built with the activity as context, holds the checked state apart from the row views.
 * getView copies that state into a possibly recycled row, and the row checkbox's click listener
 * writes it back, so checks stay with their player while rows are reused.
 */
package com.dalvinor.itennismatcher.group;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter{

	private Activity mActivity;

	/**
	 * Static, so all instances of this adapter share it; getCount reports zero until setPlayers
	 * fills it.
	 */
	private static ArrayList<GroupMemberItem> searchArrayList;


    //viewholder pattern
    
    protected class ViewHolder
    {
        CheckBox checkBox;
        TextView nameView;
    }
    
    public GroupMemberAdapter(Activity activity)
    {
        mActivity = activity;
    }


    //total number of item
	@Override
	public int getCount() {
		if (searchArrayList != null) {
			return searchArrayList.size();
		}

		return 0;
	}
	
	//the item at certain position
	@Override
	public GroupMemberItem getItem(int position) {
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

	public void setPlayers(List<String> playersNames)
	{
        // A new list on each call, so earlier check marks are dropped, and each new CheckBox
        // starts unchecked.
        searchArrayList= new ArrayList<GroupMemberItem>();
        
       	for (String player : playersNames)
       	{
			CheckBox checkBox = new CheckBox(mActivity);
			GroupMemberItem lItem = new GroupMemberItem(checkBox, player);
			searchArrayList.add(lItem);
       	}

	    notifyDataSetChanged();
	}

	
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
    	ViewHolder holder;
    	// The holder stored as the view's tag lets a reused row skip its findViewById lookups.
    	if (convertView == null) 
		{
    		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.group_member_list_row, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.playerCheck);
			holder.nameView = (TextView) convertView.findViewById(R.id.playerName);
            convertView.setTag(holder) ;
		}
    	
		else 
		{  
			holder = (ViewHolder) convertView.getTag();
		}
    	
    	final GroupMemberItem groupMemberItem = getItem(position);
		if(groupMemberItem != null){
			holder.checkBox.setChecked(groupMemberItem.isChecked());
			holder.nameView.setText(groupMemberItem.getName());
		}
	
		final ViewHolder finalHolder = holder;
		// Replaced on each bind because the row may now be showing a different position's item.
		finalHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				groupMemberItem.setChecked(finalHolder.checkBox.isChecked());
			}
		});
    
		return convertView;
    }
}
