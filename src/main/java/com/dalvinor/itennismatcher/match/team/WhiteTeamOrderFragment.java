/*
 * Handles game order entry for the white team. It reads the game count and the '|'-joined member
 * names from its arguments, builds a TeamOrderListAdapter from them, and hands the result to the
 * hosting activity. The host must implement OnFragmentInteractionListener, which onAttach checks.
 * The confirm button sends the filled order through gotoTeamGame, and the previous button calls
 * goBackBlueTeamOrderFragment.
 */
package com.dalvinor.itennismatcher.match.team;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvinor.itennismatcher.main.R;

import java.util.Map;

public class WhiteTeamOrderFragment extends Fragment {

    /**
     * Argument keys read from getArguments in onCreateView.
     */
    public static final String GAME_COUNT = "game_count";
    public static final String TEAM_MEMBER = "team_member";

    private OnFragmentInteractionListener mListener;

    public WhiteTeamOrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_white_team_order, container, false);
        ListView teamOrderListView = (ListView) view.findViewById(R.id.whiteteam_order_listview);
        Bundle bundle = getArguments();
        // getInt yields 0 when the key is missing, which gives an empty order list.
        int gameNumber = bundle.getInt(GAME_COUNT);
        String teamMember = bundle.getString(TEAM_MEMBER);
        final TeamOrderListAdapter teamOrderListAdapter = new TeamOrderListAdapter(getActivity(), gameNumber, teamMember);
        teamOrderListView.setAdapter(teamOrderListAdapter);

        Button confirmButton = (Button) view.findViewById(R.id.finish_set_team_match_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int gameCount = teamOrderListAdapter.getCount();
                StringBuffer stringBuffer = new StringBuffer();

                // Joins games with '|' and the players of a game with ':'. Player order follows
                // HashMap iteration, not slot name. Two full games give for example "A:B|C:D".
                for (int i = 0; i < gameCount; i++) {
                    // Every game after the first is preceded by '|', since by then the earlier
                    // games have added their names.
                    if (stringBuffer.length() > 0) {
                        stringBuffer.append("|");
                    }

                    Map<String, String> gameMembers = teamOrderListAdapter.getItem(i);
                    for (Map.Entry<String, String> gameMember : gameMembers.entrySet()) {
                        String aMember = gameMember.getValue();

                        // An empty slot means a game still lacks a player. The partial string is
                        // dropped and the host is not called.
                        if ("".equals(aMember)) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.warn_not_set_game_order), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // A ':' goes only between the two names of one game. At the very
                            // start, or right after '|', the name opens a new game.
                            if (stringBuffer.length() > 0 && stringBuffer.charAt(stringBuffer.length() - 1) != '|') {
                                stringBuffer.append(":");
                            }
                            stringBuffer.append(aMember);
                        }
                    }
                }
                // With zero games the loop adds nothing and the host receives an empty string.
                mListener.gotoTeamGame(stringBuffer.toString());
            }
        });

        Button preivousButton = (Button) view.findViewById(R.id.white_team_order_previous_button);
        preivousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.goBackBlueTeamOrderFragment();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time on a host that does not implement the callback interface, since
        // both buttons call through mListener.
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
        // Releases the host reference so the fragment does not hold the activity after detaching.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void goBackBlueTeamOrderFragment();

        public void gotoTeamGame(String allTeamMember);
    }
}
