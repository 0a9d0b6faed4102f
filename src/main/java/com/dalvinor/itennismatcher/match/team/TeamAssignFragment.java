/*
 * Lets the user split the participating players, passed in as one "|"-joined string, into a blue
 * team and a white team, then checks a game count before handing both teams to the host activity.
 * onCreate works out an automatic split ahead of time by dealing point-ordered database rows
 * alternately to each team. onCreateView wires the two list adapters, which hold the working
 * teams, to the auto radio button, which fills them from that split, and to the plus buttons,
 * which open showAssignmentTeamDialog to rewrite one team by hand. The next button reads both
 * adapters, rejects incomplete input and calls the host listener with "|"-joined names.
 */
package com.dalvinor.itennismatcher.match.team;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamAssignFragment extends Fragment {

    /**
     * Host callback set in onAttach and cleared in onDetach; the button handlers call it without a
     * null check, so they rely on the fragment being attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Argument key for the "|"-separated names of the players taking part; onCreate, onCreateView
     * and the next button each read it again from the arguments.
     */
    public static final String PARTICIPATED_PLAYERS = "participated_players";

    /**
     * The hosting activity must implement this interface, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
        /**
         * ブルーチームの順番を決める画面へ遷移する。
         */
        void onGotoBuleTeamOrder(int gameCount, String blueTeamPlayers, String whiteTeamPlayers);

        /**
         * Called by the previous button to return to the player-choice step.
         */
        void goBackChoosePlayer();
    }

    private ListView blueTeamListView;
    private ArrayAdapter<String> blueTeamListAdapter;
    private ListView whiteTeamListView;
    private ArrayAdapter<String> whiteTeamListAdapter;

    /**
     * Automatic split computed once in onCreate and sorted by name; it is copied into the adapters
     * each time the auto radio button becomes checked.
     */
    private List<String> autoBlueTeamPlayers;
    private List<String> autoWhiteTeamPlayers;
    private TextView notiHowToTextView;

    private Button nextButton;
    private Button previousButton;

    /**
     * Game count typed by the user; the next button accepts only whole numbers of 1 or more.
     */
    private TextInputEditText gameCountText;

    private RadioButton manualRadioButton;
    private RadioButton autoRadioButton;

    // SQL文字列リテラル用にシングルクォートをエスケープする
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String groupName = args.getString("group_name");
        String participatedPlayers = args.getString(PARTICIPATED_PLAYERS);
        // The bar is escaped because split takes a regular expression and a bare "|" would match
        // the empty string; "A|B|C" gives [A, B, C].
        String[] participatedPlayerArr = participatedPlayers.split("\\|");

        // Builds the quoted, comma-separated list for the IN clause: names Tom and O'Neil become
        // 'Tom', 'O''Neil'.
        StringBuffer filterBuf = new StringBuffer();
        for (String name: participatedPlayerArr) {
            if (filterBuf.length() > 0) {
                filterBuf.append(", ");
            }

            filterBuf.append("'" + escapeSql(name) + "'");
        }

        String sqlFilter = filterBuf.toString();
        autoBlueTeamPlayers = new ArrayList<>();
        autoWhiteTeamPlayers = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = new DalviNorDBHelper(getActivity()).getReadableDatabase();
        QueryGeneratable queryGeneratable = new SelectQueryGenerator();
        queryGeneratable.addElement("player_name");
        queryGeneratable.addTable("player_group_view");
        queryGeneratable.addCondition("group_name = '" + escapeSql(groupName) + "'");
        queryGeneratable.addCondition("player_name in (" + sqlFilter + ")");
        // The rows come back in point order, so the alternating split below pairs players of
        // neighbouring points across the two teams.
        queryGeneratable.addOrdering("point");

        Cursor cursor = sqLiteDatabase.rawQuery(queryGeneratable.getQuery(), null);

        // ポイント順に交互に振り分ける
        boolean isBlue = true;
        // Five rows P1 to P5 give blue P1, P3, P5 and white P2, P4; with an odd count, blue gets
        // the extra player.
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);

            if (isBlue) {
                autoBlueTeamPlayers.add(name);
            } else {
                autoWhiteTeamPlayers.add(name);
            }

            isBlue = !isBlue;
        }
        cursor.close();
        // Only the two lists are kept, so the cursor and database are closed as soon as they are
        // read.
        sqLiteDatabase.close();

        // Each team is sorted by name for display, so the point order used for dealing is not kept
        // in the lists.
        Collections.sort(autoBlueTeamPlayers);
        Collections.sort(autoWhiteTeamPlayers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_assign, container, false);
        gameCountText = (TextInputEditText) view.findViewById(R.id.team_game_count_text);
        nextButton = (Button) view.findViewById(R.id.team_assign_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The participant list is read again so that each name found in a team can be
                // struck off; any name left over means a player is on neither team.
                Bundle args = getArguments();
                String participatedPlayers = args.getString(PARTICIPATED_PLAYERS);
                String[] participatedPlayerArr = participatedPlayers.split("\\|");

                List<String> notAssignedPlayerList = new ArrayList<>();
                for (String str : participatedPlayerArr) {
                    notAssignedPlayerList.add(str);
                }

                String gameCountStr = gameCountText.getText().toString();
                // An empty field is reported separately from a badly formed number.
                if (gameCountStr.equals("") || gameCountStr.length() < 1) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.warn_input_game_count), Toast.LENGTH_SHORT).show();
                    gameCountText.requestFocus();
                    return;
                }

                int gameCount = 0;
                try {
                    // Integer.valueOf throws for text like "abc" or for a value past the int range
                    // like "99999999999"; both show the same format warning.
                    gameCount = Integer.valueOf(gameCountStr);
                } catch (NumberFormatException nfe) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.warn_wrong_game_count_format), Toast.LENGTH_SHORT).show();
                    gameCountText.requestFocus();
                    return;
                }

                // A parsed 0 or a negative number is rejected with the same format warning.
                if (gameCount < 1) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.warn_wrong_game_count_format), Toast.LENGTH_SHORT).show();
                    gameCountText.requestFocus();
                    return;
                }

                // Each team needs at least two players.
                if (blueTeamListAdapter.getCount() < 2 || whiteTeamListAdapter.getCount() < 2) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.warn_not_enough_member), Toast.LENGTH_SHORT).show();
                    return;
                }

                StringBuffer blueTeamPlayersBuf = new StringBuffer();
                // Joins the blue names with "|" and removes each from the unassigned list;
                // remove(Object) takes out only the first match.
                for (int i = 0 ; i < blueTeamListAdapter.getCount(); i++) {
                    if (blueTeamPlayersBuf.length() > 0) {
                        blueTeamPlayersBuf.append("|");
                    }
                    String name = blueTeamListAdapter.getItem(i);
                    notAssignedPlayerList.remove(name);
                    blueTeamPlayersBuf.append(name);
                }

                StringBuffer whiteTeamPlayersBuf = new StringBuffer();
                for (int i = 0 ; i < whiteTeamListAdapter.getCount(); i++) {
                    if (whiteTeamPlayersBuf.length() > 0) {
                        whiteTeamPlayersBuf.append("|");
                    }
                    String name = whiteTeamListAdapter.getItem(i);
                    notAssignedPlayerList.remove(name);
                    whiteTeamPlayersBuf.append(name);
                }

                // With participants A, B, C, D, blue A and B and white C, D is left over and the
                // step is blocked.
                if (notAssignedPlayerList.size() > 0) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.not_assign_player_exist), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both strings use the same "|" separator as the incoming participant list.
                mListener.onGotoBuleTeamOrder(gameCount, blueTeamPlayersBuf.toString(), whiteTeamPlayersBuf.toString());
            }
        });
        previousButton = (Button) view.findViewById(R.id.team_assign_previous_button);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.goBackChoosePlayer();
            }
        });

        notiHowToTextView = (TextView) view.findViewById(R.id.noti_how_to_textview);

        blueTeamListView = (ListView) view.findViewById(R.id.blue_team_listview);
        whiteTeamListView = (ListView) view.findViewById(R.id.white_team_listview);

        // Both adapters start empty; only the auto radio button or the team dialog fills them.
        blueTeamListAdapter = new ArrayAdapter<String> (getActivity(), android.R.layout.simple_list_item_1);
        whiteTeamListAdapter = new ArrayAdapter<String> (getActivity(), android.R.layout.simple_list_item_1);

        blueTeamListView.setAdapter(blueTeamListAdapter);
        whiteTeamListView.setAdapter(whiteTeamListAdapter);

        final ImageButton blueTeamButton = (ImageButton) view.findViewById(R.id.blue_team_plus_button);

        // The array is final so that the two plus-button listeners below can capture it.
        Bundle args = getArguments();
        String participatePlayers = args.getString(PARTICIPATED_PLAYERS);
        final String[] participatePlayerArr = participatePlayers.split("\\|");

        blueTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Candidates for blue are all participants not already on white, so current blue
                // members are included and show up pre-checked; with A, B, C, D and C on white,
                // the dialog lists A, B, D.
                List<String> freePlayerList = new ArrayList<>();
                for (String name : participatePlayerArr) {
                    boolean isFreePlayer = true;

                    for (int i = 0; i< whiteTeamListAdapter.getCount(); i++) {
                        String selectedPlayer = whiteTeamListAdapter.getItem(i);
                        if (name.equals(selectedPlayer)) {
                            isFreePlayer = false;
                            break;
                        }
                    }

                    if (isFreePlayer) {
                        freePlayerList.add(name);
                    }
                }

                List<String> blueTeamMember = new ArrayList<>();
                for (int i = 0; i< blueTeamListAdapter.getCount(); i++) {
                    blueTeamMember.add(blueTeamListAdapter.getItem(i));
                }

                // The current blue members are passed so the dialog can pre-check them.
                showAssignmentTeamDialog(true, freePlayerList, blueTeamMember);
            }
        });

        final ImageButton whiteTeamButton = (ImageButton) view.findViewById(R.id.white_team_plus_button);
        // Mirrors the blue button: candidates are participants not on blue, and the current white
        // members are pre-checked.
        whiteTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> freePlayerList = new ArrayList<>();
                for (String name : participatePlayerArr) {
                    boolean isFreePlayer = true;

                    for (int i = 0; i< blueTeamListAdapter.getCount(); i++) {
                        String selectedPlayer = blueTeamListAdapter.getItem(i);
                        if (name.equals(selectedPlayer)) {
                            isFreePlayer = false;
                            break;
                        }
                    }

                    if (isFreePlayer) {
                        freePlayerList.add(name);
                    }
                }

                List<String> whiteTeamMember = new ArrayList<>();
                for (int i = 0; i< whiteTeamListAdapter.getCount(); i++) {
                    whiteTeamMember.add(whiteTeamListAdapter.getItem(i));
                }

                showAssignmentTeamDialog(false, freePlayerList, whiteTeamMember);
            }
        });

        manualRadioButton = (RadioButton) view.findViewById(R.id.manual_team_assign_radio_button);
        // Manual mode shows the hint and both plus buttons; INVISIBLE hides them but keeps their
        // space in the layout.
        manualRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    notiHowToTextView.setVisibility(View.VISIBLE);
                    blueTeamButton.setVisibility(View.VISIBLE);
                    whiteTeamButton.setVisibility(View.VISIBLE);

                } else {
                    notiHowToTextView.setVisibility(View.INVISIBLE);
                    blueTeamButton.setVisibility(View.INVISIBLE);
                    whiteTeamButton.setVisibility(View.INVISIBLE);

                }
            }
        });

        autoRadioButton = (RadioButton) view.findViewById(R.id.auto_team_assign_radio_button);
        // Both adapters are cleared on every change, so leaving auto mode empties the teams and
        // entering it replaces any manual choice with the precomputed split.
        autoRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                blueTeamListAdapter.clear();
                whiteTeamListAdapter.clear();

                if (isChecked) {
                    blueTeamListAdapter.addAll(autoBlueTeamPlayers);
                    whiteTeamListAdapter.addAll(autoWhiteTeamPlayers);
                }
            }
        });

        return view;
    }

    /**
     * Opens a dialog that lists participatedPlayerList with one check item per name and pre-checks
     * those in blueTeamMember, which holds the current members of whichever team isBlueTeam
     * selects. Only the OK button writes back, replacing that team's adapter contents with the
     * checked names.
     */
    private void showAssignmentTeamDialog(final boolean isBlueTeam, List<String> participatedPlayerList, List<String> blueTeamMember) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.team_member_add_layout);

        TextView teamNameView = (TextView) dialog.findViewById(R.id.team_name_textview);
        if (isBlueTeam) {
            teamNameView.setText(getResources().getString(R.string.label_blue_team_assignment));
        } else {
            teamNameView.setText(getResources().getString(R.string.label_white_team_assignment));
        }

        final TeamMemberCheckItemAdapter teamMemberCheckItemAdapter = new TeamMemberCheckItemAdapter();
        ListView listView = (ListView) dialog.findViewById(R.id.team_assignment_listivew);
        listView.setAdapter(teamMemberCheckItemAdapter);

        List<TeamMemberCheckListItem> teamMemberCheckListItemList = new ArrayList<>();
        for (String name : participatedPlayerList) {
            // Each item holds its own CheckBox, and the OK handler reads the checked state through
            // the item.
            CheckBox checkBox = new CheckBox(getActivity());
            if (blueTeamMember.contains(name)) {

                checkBox.setChecked(true);
            }

            teamMemberCheckListItemList.add(new TeamMemberCheckListItem(checkBox, name));
        }

        teamMemberCheckItemAdapter.setPlayers(teamMemberCheckListItemList);

        Button okButton = (Button) dialog.findViewById(R.id.team_member_set_button);
        // The team is rebuilt from scratch in dialog order, so unchecking a name removes that
        // player from the team.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> teamMemberList = new ArrayList<>();
                for (int i = 0; i < teamMemberCheckItemAdapter.getCount(); i++) {
                    if (teamMemberCheckItemAdapter.getItem(i).isChecked()) {
                        teamMemberList.add(teamMemberCheckItemAdapter.getItem(i).getName());
                    }
                }

                if (isBlueTeam) {
                    blueTeamListAdapter.clear();
                    blueTeamListAdapter.addAll(teamMemberList);

                } else {
                    whiteTeamListAdapter.clear();
                    whiteTeamListAdapter.addAll(teamMemberList);

                }

                // Only the OK handler changes a team, so a dialog closed any other way leaves both
                // teams as they were.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means the button handlers can call mListener without checking its
        // type.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached fragment no longer holds the activity.
        mListener = null;
    }
}
