/*
 * Backs the list of checkable player rows in LoadPlayerActivity. setPlayers wraps each Player in a
 * LoadPlayerListItem whose own CheckBox holds the selection state. getView copies that state into
 * recycled row views and writes clicks back to it. Checking a name that is already in
 * currentMatchPlayers is undone with a toast. After every selection change the activity's
 * updateTargetPlayer is called to rebuild its list of chosen players.
 */
package com.dalvinor.itennismatcher.match;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.player.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter listing the group players that can be loaded into a match.
 *
 */
public class LoadMatchPlayerAdapter extends BaseAdapter {
    /**
     * Each adapter keeps its own rows, whose CheckBoxes belong to its activity.
     */
    private ArrayList<LoadPlayerListItem> searchArrayList;

    /**
     * Serves as the Context for item CheckBoxes and toasts, and is notified after selection
     * changes.
     */
    private LoadPlayerActivity mActivity;
    /**
     * Names already in the match, compared with each item's name by equality.
     */
    private List<String> currentMatchPlayers;

    public LoadMatchPlayerAdapter(LoadPlayerActivity activity) {
        mActivity = activity;
    }

    public void setCurrentMatchPlayers(List<String> matchPlayers) {
        currentMatchPlayers = matchPlayers;
    }

    @Override
    public int getCount() {
        if (null != searchArrayList) {
            return searchArrayList.size();
        }
        return 0;
    }

    @Override
    public LoadPlayerListItem getItem(int position) {
        if (null != searchArrayList) {
            return searchArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so ids are reassigned whenever setPlayers replaces the list.
        return position;
    }

    public void setPlayers(List<Player> playersInGroup) {
        searchArrayList = new ArrayList<>();
        for (Player player: playersInGroup) {
            // This CheckBox is never added to a layout; it only stores the row's checked state,
            // separate from the visible row CheckBox.
            CheckBox tmpCheck = new CheckBox(mActivity);
            LoadPlayerListItem player_item = new LoadPlayerListItem(tmpCheck,
                    player.getName(), String.valueOf(player.getPoint()));
            searchArrayList.add(player_item);
        }
        // Tells the ListView to redraw all rows from the new items.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int currentPosition, View v, ViewGroup parent) {
        final ViewHolder holder;

        // A new view is inflated only when there is no recycled one. The holder in the tag saves
        // repeated findViewById calls on reuse.
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_player_row, parent, false);

            holder = new ViewHolder();
            holder.checkBox = (CheckBox) v.findViewById(R.id.playerCheck);
            holder.nameView = (TextView) v.findViewById(R.id.playerName);
            holder.pointView = (TextView) v.findViewById(R.id.playerPointText);

            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        final LoadPlayerListItem checkItem = getItem(currentPosition);
        if (null != checkItem) {
            // The state is always set from the item because a recycled view may still show the
            // previous row's state.
            holder.checkBox.setChecked(checkItem.isChecked());
            holder.nameView.setText(checkItem.getName());
            holder.pointView.setText(checkItem.getPoint());
        }

        // The listener is replaced on every bind so it captures this row's item and position, not
        // those of a recycled row.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible state is copied into the item first and then undone below if the
                // player is already in the match.
                checkItem.setChecked(holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {
                    LoadPlayerListItem item = getItem(currentPosition);
                    if (currentMatchPlayers != null && currentMatchPlayers.contains(item.getName())) {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.warn_already_exist_player), Toast.LENGTH_SHORT).show();
                        holder.checkBox.setChecked(false);
                        item.setChecked(false);
                    }
                }

                mActivity.updateTargetPlayer();
            }
        });
        return v;
    }

    protected class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView pointView;
    }

    public boolean checkAll() {
        // Select all if not all player is selected
        boolean allChecked = true;
        // First pass: find whether every row is checked. An empty list counts as all checked, so
        // finalStatus is false and nothing changes.
        for (int playerIndex = 0; playerIndex < getCount(); ++playerIndex) {
            if (!getItem(playerIndex).isChecked()) {
                allChecked = false;
                break;
            }
        }
        // If all rows are checked they are all unchecked; otherwise every row not already in the
        // match is checked. Example: three rows, one of them already in the match, gives two
        // checked rows, a toast, and a return value of true.
        boolean finalStatus = !allChecked;
        boolean foundAdded = false;
        for(int playerIndex = 0; playerIndex < getCount(); ++playerIndex){
            LoadPlayerListItem item = getItem(playerIndex);
            if (finalStatus) {
                if (!currentMatchPlayers.contains(item.getName())) {
                    item.setChecked(finalStatus);
                } else {
                    foundAdded = true;
                }
            } else {
                item.setChecked(finalStatus);
            }
        }

        if (foundAdded) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.warn_already_participant_players), Toast.LENGTH_SHORT).show();
        }
        // Redraw the rows with their new states, then rebuild the activity's selection.
        notifyDataSetChanged();
        mActivity.updateTargetPlayer();

        // Returns whether this call tried to check rows, so the caller can sync the check-all box.
        return finalStatus;
    }
}
