/*
 * Backs the player list: setPlayers wraps each Player in a ManagePlayerListItem whose checked
 * state lives in a CheckBox created here and never attached to a row. getView copies that state
 * into the row's recycled checkbox and writes clicks back into the item, so checks survive
 * scrolling. checkAll works on the same items, and tapping a row opens the player's details
 * through the activity.
 */
package com.dalvinor.itennismatcher.player;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.R;

import java.util.ArrayList;
import java.util.List;

public class ManagePlayerCheckItemAdapter extends BaseAdapter {
    /**
     * Each adapter keeps its own list, whose CheckBoxes belong to its activity. setPlayers
     * replaces it, and getCount treats null as empty.
     */
    private ArrayList<ManagePlayerListItem> searchArrayList;
    /**
     * Supplies the Context for the state-holding CheckBoxes, and it is the activity that opens the
     * details screen.
     */
    private ManagePlayerActivity managePlayerActivity;

    public ManagePlayerCheckItemAdapter(ManagePlayerActivity managePlayerActivity) {
        this.managePlayerActivity = managePlayerActivity;
    }
    @Override
    public int getCount() {
        if(searchArrayList != null) {
            return searchArrayList.size();
        }else
            return 0;
    }

    @Override
    public ManagePlayerListItem getItem(int position) {
        if(searchArrayList != null)
            return searchArrayList.get(position);
        else
            return null;
    }

    public void setPlayers(List<Player> players){
        searchArrayList = new ArrayList<ManagePlayerListItem>();
        for(Player p : players){
            // This box only stores the checked state; the visible checkbox is the one in the
            // inflated row.
            CheckBox cb = new CheckBox(managePlayerActivity);
            ManagePlayerListItem checkItem = new ManagePlayerListItem(cb, p.getName());
            searchArrayList.add(checkItem);
        }
        notifyDataSetChanged();
    }
    public boolean checkAll(){
        boolean bCheckAll = true;
        // checkAll reads the list directly, so setPlayers must have run first; after a check pass
        // it sets every item to the opposite of "all checked" and returns that state.
        for(int i=0;i<searchArrayList.size();i++){
            if(!searchArrayList.get(i).isChecked()){
                bCheckAll = false;
                break;
            }
        }
        boolean bNewState = !bCheckAll;
        for(int i=0;i<searchArrayList.size();i++){
            searchArrayList.get(i).setChecked(bNewState);
        }

        notifyDataSetChanged();
        return bNewState;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its old listeners; the two set below replace them, so each tap acts
        // on this position's item.
        final  int finalPosition = position;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_player_row, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.playerCheck);
            holder.nameView = (TextView) convertView.findViewById(R.id.playerName);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final ManagePlayerListItem checkItem = getItem(finalPosition);
        if(checkItem != null){
            holder.checkBox.setChecked(checkItem.isChecked());
            SpannableString str = new SpannableString(checkItem.getName());
            str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
            holder.nameView.setText(str);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Copies the row checkbox's new state into the item, where deletion and checkAll
                // read it.
                checkItem.setChecked(holder.checkBox.isChecked());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping anywhere on the row, apart from the checkbox, opens that player's
                // information screen.
                managePlayerActivity.showPlayerInformation(String.valueOf(getItem(finalPosition).getName()));
            }
        });
        return convertView;
    }

}
