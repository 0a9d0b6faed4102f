/*
 * Shows the players of a ranking match as numbered rows of name and points, each with a remove
 * button. Rows are maps keyed by PLAYER_NAME and PLAYER_POINT and are set in bulk through
 * setMatchPlayer. Pressing remove asks for confirmation in a dialog. On OK it hands the player's
 * name to ManageRankingMatchActivity.removeMatchPlayer, which carries out the removal.
 */
package com.dalvinor.itennismatcher.match;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.match.ranking.ManageRankingMatchActivity;

import java.util.List;
import java.util.Map;

public class MatchPlayerListAdapter extends BaseAdapter {
    /**
     * Map keys each row must use for the player's name and point text.
     */
    public static final String PLAYER_NAME = "PLAYER_NAME";
    public static final String PLAYER_POINT = "PLAYER_POINT";
    /**
     * Static, so the list set through any instance is what every instance of this adapter shows.
     */
    private static List<Map<String, String>> searchArrayList = null;
    /**
     * Owning activity, used as the dialog context, the source of strings and the target of the
     * removal callback.
     */
    private          ManageRankingMatchActivity mActivity;

    public MatchPlayerListAdapter(ManageRankingMatchActivity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        if (searchArrayList != null) {
            return searchArrayList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Map<String, String> getItem(int position) {
        if (searchArrayList != null) {
            return searchArrayList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setMatchPlayer(List<Map<String, String>> items) {
        searchArrayList = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a null convertView is inflated; recycled views are taken to be match_player_row
        // rows carrying a ViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_player_row, parent, false);
            holder = new ViewHolder();
            holder.orderView = (TextView) convertView.findViewById(R.id.player_match_order_Text);
            holder.nameView = (TextView) convertView.findViewById(R.id.player_match_name_Text);
            holder.pointView = (TextView) convertView.findViewById(R.id.player_match_point_text);
            holder.removeButton = (ImageButton) convertView.findViewById(R.id.player_match_remove_button);
            convertView.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> mapInfo = getItem(position);
        if (mapInfo != null) {
            // The order shown is one-based from the list position, so the first map appears as 1.
            holder.orderView.setText(String.valueOf(position+1));
            holder.nameView.setText(mapInfo.get(PLAYER_NAME));
            holder.pointView.setText(mapInfo.get(PLAYER_POINT));

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is read from the row at click time, so it belongs to whichever
                    // player this row is currently bound to.
                    final String targetPlayerName = holder.nameView.getText().toString();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(mActivity.getResources().getString(R.string.prefix_ask_remove_player_in_tournament)+" " + targetPlayerName+" " + mActivity.getResources().getString(R.string.postfix_ask_remove_player_in_tournament))
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Removal is left to the activity; this adapter's list changes
                                    // only when setMatchPlayer is called again.
                                    mActivity.removeMatchPlayer(targetPlayerName);
                                }
                            })
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog.
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                    AlertDialog ad = builder.create();
                    ad.show();
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        TextView orderView;
        TextView nameView;
        TextView pointView;
        ImageButton removeButton;
    }
}
