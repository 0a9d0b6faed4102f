/*
 * Renders the items held by GroupModifyCheckItemAdapter with the modify_group_member_list_item
 * layout, filling the base class's ViewHolder. Each row's checkbox is loaded from its
 * GroupModifyListItem, and clicks write back to that item, so marks persist as rows are recycled.
 */
package com.dalvinor.itennismatcher.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.R;

public class GroupModifyMemberCheckItemAdapter extends GroupModifyCheckItemAdapter
{

	public GroupModifyMemberCheckItemAdapter(
			ManageGroupActivity manageGroupActivity)
	{
		super(manageGroupActivity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
    	// A reused row already carries its ViewHolder in its tag, so inflation and lookups happen
    	// only for new rows.
    	if (convertView == null) 
		{
    		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.modify_group_member_list_item, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.modifyGroupMemberCheck);
			holder.nameView = (TextView) convertView.findViewById(R.id.modifyGroupMemberName);
            convertView.setTag(holder) ;
		}
		else 
		{  
			holder = (ViewHolder) convertView.getTag();
		}
    	
    	final GroupModifyListItem checkItem = getItem(position);
		if(checkItem != null){
			holder.checkBox.setChecked(checkItem.isChecked());
			holder.nameView.setText(checkItem.getName());
		}
	
		final ViewHolder finalHolder = holder;
		// Reassigned on every bind so a recycled row updates the item now at this position, not
		// the one it showed before.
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
