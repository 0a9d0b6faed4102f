/*
 * Lets the user pick which members of a player group take part in a match by moving them between
 * two checkbox lists, then reports the chosen names to the host activity. onCreate reads the
 * group's player names from the player_group_view database view and wraps each one as a list item.
 * onCreateView binds the two lists to their adapters and wires the add, remove and next buttons.
 * Both lists are re-sorted by name and pushed back into their adapters after every move and on
 * resume. The next button needs at least four participants and passes their names, joined by '|',
 * to the GotoAssignPlayerListener the host must implement.
 */
package com.dalvinor.itennismatcher.match.team;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class provides a User Interface to choose the players who are participating match.
 */
public class ChoosePlayerFragment extends Fragment {
    private View rootView;

    private TeamMemberCheckItemAdapter allPlayerAdapter;
    /**
     * This holds the players not yet chosen. The add and remove handlers move items between it and
     * participatePlayerList by index, so each adapter must be fed its list again after every
     * change.
     */
    private List<TeamMemberCheckListItem> allPlayerList;
    private ListView allListView;

    private TeamMemberCheckItemAdapter participateAdapter;
    private List<TeamMemberCheckListItem> participatePlayerList;
    private ListView participateListView;
    /**
     * This single name comparator is used for every sort of both lists.
     */
    private TeamMemberItemSorter memberItemSorter;
    private Button nextButton;
    /**
     * The host activity is set here in onAttach and is called by the next button.
     */
    private GotoAssignPlayerListener callback;

    public interface GotoAssignPlayerListener {
        void onPlayersSelected(String participatePlayerList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here. A missing "group_name" stays null through the
        // escaping below and becomes the text null inside the quoted condition.
        Bundle arg = getArguments();
        String groupName = arg.getString("group_name");

        allPlayerAdapter = new TeamMemberCheckItemAdapter();
        allPlayerList = new ArrayList<TeamMemberCheckListItem>();

        participateAdapter = new TeamMemberCheckItemAdapter();
        participatePlayerList = new ArrayList<TeamMemberCheckListItem>();

        // Get all member of specified player group.
        DalviNorDBHelper dbHelper = new DalviNorDBHelper(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        QueryGeneratable queryGenerator = new SelectQueryGenerator();
        queryGenerator.addElement("player_name");
        queryGenerator.addTable("player_group_view");
        // Escape single quotes so the group name stays a string literal.
        String escapedGroupName = groupName == null ? null : groupName.replace("'", "''");
        queryGenerator.addCondition("group_name = '" + escapedGroupName + "'");
        // No selection arguments are passed, because the whole condition is already part of the
        // query text.
        Cursor cursor = db.rawQuery(queryGenerator.getQuery(),null);

        List<String> playerGroupList = new ArrayList<String>();
        // Column 0 is player_name, the only element added to the query.
        while (cursor.moveToNext()) {
            playerGroupList.add(cursor.getString(0));
        }
        cursor.close();
        dbHelper.close();

        // Each name is paired with a new CheckBox built from the activity context. No adapter
        // receives the list here; onResume is the first place it reaches a view.
        for (String playerName : playerGroupList) {
            CheckBox checkBox = new CheckBox(getActivity());
            TeamMemberCheckListItem listItem = new TeamMemberCheckListItem(checkBox, playerName);
            allPlayerList.add(listItem);
        }

        memberItemSorter = new TeamMemberItemSorter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_choose_player, container, false);
        allListView = (ListView) rootView.findViewById(R.id.list_all_player);
        allListView.setAdapter(allPlayerAdapter);

        participateListView = (ListView) rootView.findViewById(R.id.team_participation_player);
        participateListView.setAdapter(participateAdapter);

        ImageButton addButton = (ImageButton) rootView.findViewById(R.id.add_participation_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int allListLen = allPlayerAdapter.getCount();
                // The loop walks backward so that removing index i does not shift the indexes
                // still to visit. For example, with rows 1 and 3 checked, removing 3 first leaves
                // 1 where it was. Adapter position i is used as the index into allPlayerList, so
                // both must hold the same items in the same order.
                for (int i=allListLen-1; i>-1;i--) {
                    TeamMemberCheckListItem item = allPlayerAdapter.getItem(i);
                    if (item.isChecked()) {
                        // The check is cleared before the move, so the item arrives unchecked in
                        // the other list.
                        item.setChecked(false);
                        participatePlayerList.add(allPlayerList.remove(i));
                    }
                }
                // Both lists are re-sorted because moved items were appended at the end.
                Collections.sort(allPlayerList, memberItemSorter);
                allPlayerAdapter.setPlayers(allPlayerList);
                Collections.sort(participatePlayerList, memberItemSorter);
                participateAdapter.setPlayers(participatePlayerList);
            }
        });

        ImageButton removeButton = (ImageButton) rootView.findViewById(R.id.remove_participation_button);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int participateListLen = participateAdapter.getCount();
                // This mirrors the add handler: a backward walk, with adapter position i used as
                // the index into participatePlayerList.
                for (int i=participateListLen-1; i>-1;i--) {
                    TeamMemberCheckListItem item = participateAdapter.getItem(i);
                    if (item.isChecked()) {
                        item.setChecked(false);
                        allPlayerList.add(participatePlayerList.remove(i));
                    }
                }
                Collections.sort(allPlayerList, memberItemSorter);
                allPlayerAdapter.setPlayers(allPlayerList);
                Collections.sort(participatePlayerList, memberItemSorter);
                participateAdapter.setPlayers(participatePlayerList);
            }
        });

        nextButton = (Button) rootView.findViewById(R.id.choose_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer than four participants is rejected with a warning, and nothing is sent to
                // the host.
                if (participateAdapter.getCount() < 4) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.warn_less_than_four_player), Toast.LENGTH_SHORT).show();
                    return;
                }

                StringBuffer members = new StringBuffer();
                // Names are joined with '|' in adapter order. For example, Ann, Bob, Cy and Dan
                // give "Ann|Bob|Cy|Dan".
                for (int i=0;i<participateAdapter.getCount(); i++) {
                    if (members.length() > 0) {
                        members.append("|");
                    }
                    members.append(participateAdapter.getItem(i).getName());
                }
                callback.onPlayersSelected(members.toString());
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Neither onCreate nor onCreateView hands the lists to the adapters. This re-sort and
        // reload is therefore where both lists first show, and it runs again each time the
        // fragment resumes.
        super.onResume();
        Collections.sort(allPlayerList, memberItemSorter);
        allPlayerAdapter.setPlayers(allPlayerList);
        Collections.sort(participatePlayerList, memberItemSorter);
        participateAdapter.setPlayers(participatePlayerList);
    }

    @Override
    public void onDestroyView() {
        // Only view references are dropped here. The lists and adapters stay, so the current
        // selection survives when the view is rebuilt.
        rootView = null;
        allListView = null;

        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GotoAssignPlayerListener) {
            callback = (GotoAssignPlayerListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement GotoAssignPlayerListener");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Everything built in onCreate is released once the fragment itself is destroyed.
        allPlayerAdapter = null;
        allPlayerList = null;
        allListView = null;

        participateAdapter = null;
        participatePlayerList = null;
        participateListView = null;

        memberItemSorter = null;

        nextButton = null;

        callback = null;
    }

    /**
     * Items are ordered by String.compareTo on their names, which is case-sensitive. As a result,
     * names starting with an uppercase letter sort before lowercase ones, so "Zoe" comes before
     * "amy".
     */
    private static class TeamMemberItemSorter implements Comparator<TeamMemberCheckListItem> {
        @Override
        public int compare(TeamMemberCheckListItem lhs, TeamMemberCheckListItem rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }

        @Override
        public boolean equals(Object object) {
            return false;
        }
    }
}
