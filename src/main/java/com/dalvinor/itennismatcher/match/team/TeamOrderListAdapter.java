/*
 * Drives a list with one row per game of a team order, and each row holds two text fields for the
 * game's first and second player. Per-game state is a map keyed by FIRST_PLAYER and SECOND_PLAYER,
 * where an empty string marks an unset slot. Focusing either field opens a dialog listing the
 * '|'-separated team members. Pressing the dialog's button writes the spinner choice through
 * updateGamePosition, which redraws the rows so the field shows the name.
 */
package com.dalvinor.itennismatcher.match.team;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.dalvinor.itennismatcher.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamOrderListAdapter extends BaseAdapter {

    public static final String FIRST_PLAYER = "first_player";
    public static final String SECOND_PLAYER = "second_player";

    /**
     * Member names joined by '|', split again each time the dialog opens.
     */
    private String teamMembers;
    private List<Map<String, String>> searchArrayList;
    public Activity activity;

    public TeamOrderListAdapter(Activity activity, int gameNumber, String teamMember) {
        this.activity = activity;
        this.teamMembers = teamMember;

        // Slots start as empty strings rather than absent keys, so get never returns null for them
        // and callers can test for "" to find unfilled games. A gameNumber of zero gives an empty
        // list, and a negative one makes the ArrayList constructor throw.
        searchArrayList = new ArrayList<>(gameNumber);

        for (int i = 0; i < gameNumber; i++) {
            Map<String, String> gamePlayers = new HashMap<>();
            gamePlayers.put(FIRST_PLAYER, "");
            gamePlayers.put(SECOND_PLAYER, "");
            searchArrayList.add(gamePlayers);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Map<String, String> getItem(int position) {
        return this.searchArrayList.get(position);
    }

    /**
     * gameOrder is the zero-based row index. firstorSecondPlayer should be FIRST_PLAYER or
     * SECOND_PLAYER, since any other key is stored but never shown by getView.
     */
    public void updateGamePosition(int gameOrder, String firstorSecondPlayer, String gamePlayer) {
        this.searchArrayList.get(gameOrder).put(firstorSecondPlayer, gamePlayer);
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.team_game_order_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.gameOrderTextView = (TextView) convertView.findViewById(R.id.game_order_textview);
            viewHolder.firstPlayerEditText = (TextInputEditText) convertView.findViewById(R.id.team_order_first_player_input_text);
            viewHolder.secondPlayerEditText = (TextInputEditText) convertView.findViewById(R.id.team_order_second_player_input_text);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are numbered from one, so position 0 reads "1 " followed by the label string.
        viewHolder.gameOrderTextView.setText((position + 1) + " " + activity.getResources().getString(R.string.label_team_game_order));

        Map<String, String> gameMembers = getItem(position);

        viewHolder.firstPlayerEditText.setText(gameMembers.get(FIRST_PLAYER));
        // The dialog opens when the field gains focus rather than on a click. Listeners are reset
        // on each bind so a reused row reports its current position.
        viewHolder.firstPlayerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused == true) {
                    showChoosePlayerDialog(position, FIRST_PLAYER);
                }
            }
        });

        viewHolder.secondPlayerEditText.setText(gameMembers.get(SECOND_PLAYER));
        viewHolder.secondPlayerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused == true) {
                    showChoosePlayerDialog(position, SECOND_PLAYER);
                }
            }
        });


        return convertView;
    }

    private void showChoosePlayerDialog(final int position, final String firstOrSecondPlayer) {
        final Dialog editDialog = new Dialog(activity);
        editDialog.setContentView(R.layout.choose_team_order_player_layout);

        final Spinner teamMemberExpinner = (Spinner) editDialog.findViewById(R.id.team_member_player_spinner);
        final ArrayAdapter spinnerArrayAapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item);
        teamMemberExpinner.setAdapter(spinnerArrayAapter);

        Map<String, String> gameMembers = getItem(position);
        // Takes the name in the opposite slot of the same game so it can be left out of the
        // choices.
        String otherPlayer = FIRST_PLAYER.equals(firstOrSecondPlayer) ? gameMembers.get(SECOND_PLAYER) : gameMembers.get(FIRST_PLAYER);

        // The pipe is escaped because split takes a regular expression. With members "A|B|C" and
        // "A" already in the first slot, choosing the second slot lists only B and C. While the
        // other slot is still empty, all three are listed.
        String[] members = teamMembers.split("\\|");
        for (String aMember : members) {
            if (!aMember.equals(otherPlayer)) {
                spinnerArrayAapter.add(aMember);
            }
        }

        Button setButton = (Button) editDialog.findViewById(R.id.team_order_player_set_button);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner starts on its first entry, so pressing the button without choosing
                // takes that name.
                String gamePlayer = teamMemberExpinner.getSelectedItem().toString();
                updateGamePosition(position, firstOrSecondPlayer, gamePlayer);
                editDialog.dismiss();
            }
        });

        editDialog.show();
    }


    class ViewHolder {
        TextView gameOrderTextView;
        TextInputEditText firstPlayerEditText;
        TextInputEditText secondPlayerEditText;
    }
}
