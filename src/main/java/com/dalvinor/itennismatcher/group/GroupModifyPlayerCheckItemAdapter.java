/*
 * Renders the items held by GroupModifyCheckItemAdapter with the modify_group_player_list_item
 * layout. It matches GroupModifyMemberCheckItemAdapter except for the layout and view ids. Checked
 * state is read from and written back to each GroupModifyListItem, so it survives row recycling.
 */
package com.dalvinor.itennismatcher.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.R;

public class GroupModifyPlayerCheckItemAdapter extends GroupModifyCheckItemAdapter
{
	
	//constructor
	public GroupModifyPlayerCheckItemAdapter(ManageGroupActivity manageGroupActivity)
	{
		super(manageGroupActivity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		// New rows are inflated and their views looked up once; reused rows take the ViewHolder
		// stored in their tag.
		if (convertView == null) 
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.modify_group_player_list_item, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.modifyPlayerCheck);
			holder.nameView = (TextView) convertView.findViewById(R.id.modifyGroupPlayerName);
			convertView.setTag(holder) ;
		} 
		else 
		{  
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Load item data
		final GroupModifyListItem checkItem = getItem(position);
		if(checkItem != null)
		{
			holder.checkBox.setChecked(checkItem.isChecked());
			holder.nameView.setText(checkItem.getName()); 
		}
	
		final ViewHolder finalHolder = holder;
		// Rebound each time getView runs, because the same row view may later display a different
		// item.
		finalHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				checkItem.setChecked(finalHolder.checkBox.isChecked());
			}
		});
		return convertView;
	}
	

}
