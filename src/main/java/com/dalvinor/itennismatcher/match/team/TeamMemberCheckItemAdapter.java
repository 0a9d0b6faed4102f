/*
 * Backs a list of team members where each row shows a checkbox and a name. The list is supplied
 * through setPlayers, which replaces the reference and redraws. checkAll flips every entry at
 * once, and each row's click listener copies the row checkbox state back into its item. Rows are
 * reused through a ViewHolder kept in the view tag.
 */
package com.dalvinor.itennismatcher.match.team;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.R;

import java.util.List;

public class TeamMemberCheckItemAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. It stays null until setPlayers is called, and while it is
     * null getCount reports 0, so no rows are drawn.
     */
    private List<TeamMemberCheckListItem> searchArrayList;

    @Override
    public int getCount() {
        if (searchArrayList != null) {
            return searchArrayList.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public TeamMemberCheckListItem getItem(int position) {
        if (searchArrayList != null) {
            return searchArrayList.get(position);
        } else {
            return null;
        }
    }

    public void setPlayers(List<TeamMemberCheckListItem> teamMemberCheckItems) {
        this.searchArrayList = teamMemberCheckItems;
        notifyDataSetChanged();
    }


    /**
     * Unchecks everything when every item is already checked, otherwise checks everything, and
     * returns the new state. For three items with one unchecked, the scan stops at that item, the
     * flag ends false, flips to true, and all three become checked. An empty list leaves the flag
     * true, so it flips and returns false.
     */
    public boolean checkAll() {
        boolean allIsChecked = true;
        for (int i = 0; i < this.searchArrayList.size(); i++) {
            if (!this.searchArrayList.get(i).isChecked()) {
                allIsChecked = false;
                break;
            }
        }

        allIsChecked = !allIsChecked;

        for (int i = 0; i < this.searchArrayList.size(); i++) {
            this.searchArrayList.get(i).setChecked(allIsChecked);
        }

        notifyDataSetChanged();

        return allIsChecked;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so inflation and view lookups
        // happen only for fresh rows.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.group_member_list_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.playerCheck);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.playerName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TeamMemberCheckListItem checkItem = getItem(position);
        if (checkItem != null) {
            viewHolder.checkBox.setChecked(checkItem.isChecked());
            viewHolder.nameView.setText(checkItem.getName());
        }


        // The listener is replaced on every bind because a reused row may now show another
        // position. It pushes the state the user clicked into the item for this position.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkItem.setChecked(viewHolder.checkBox.isChecked());
            }
        });

        return convertView;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
    }
}
