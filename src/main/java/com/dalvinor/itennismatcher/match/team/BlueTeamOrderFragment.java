/*
 * Shows a list where the blue team's match order is set, one row per game, and passes the result
 * to the host activity. The game count and the team member string arrive as fragment arguments and
 * feed a TeamOrderListAdapter. The next button turns the adapter's rows into one order string, and
 * the previous button asks the host to go back. The host must implement
 * OnFragmentInteractionListener: onAttach stores it as the listener both buttons call, and
 * onDetach clears it.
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

/**
 * This fragment arrange the match order of blue team.
 */
public class BlueTeamOrderFragment extends Fragment {
    /**
     * These are the argument keys read in onCreateView. getArguments() must not be null there, a
     * missing GAME_COUNT reads as 0 by Bundle's default, and a missing TEAM_MEMBER reads as null.
     */
    public static final String GAME_COUNT = "game_count";
    public static final String TEAM_MEMBER = "team_member";

    /**
     * This is set in onAttach and cleared in onDetach, so the button handlers rely on the fragment
     * being attached when clicked.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The host activity implements this. The first method receives the finished order string, and
     * the second leaves this step without one.
     */
    public interface OnFragmentInteractionListener {
        void gotoWhiteTeamOrderFragment(String blueTeamOrder);
        void goBackTeamAssignment();
    }

    public BlueTeamOrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_blue_team_order, container, false);
        ListView listView = (ListView) contentView.findViewById(R.id.blueteam_order_listview);
        Bundle bundle = getArguments();
        int gameCount = bundle.getInt(GAME_COUNT);
        String player = bundle.getString(TEAM_MEMBER);

        final TeamOrderListAdapter adapter = new TeamOrderListAdapter(getActivity(), gameCount, player);
        listView.setAdapter(adapter);

        Button nextButton = (Button) contentView.findViewById(R.id.blue_team_order_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the order string. Rows are separated by "|", and every value but a row's
                // first is preceded by ":". The listener receives it only when every value is set.
                int count = adapter.getCount();
                StringBuffer order = new StringBuffer();
                for (int i = 0; i < count; i++) {
                    // The separator is checked before a row's values are added, so the string
                    // never starts with '|'. An adapter with zero rows hands an empty string to
                    // the listener.
                    if (order.length() > 0) {
                        order.append("|");
                    }
                    Map<String,String> items = adapter.getItem(i);
                    for (Map.Entry<String,String> item : items.entrySet()) {
                        // An empty value in any row aborts the whole click with a warning, so the
                        // partly built string is discarded.
                        if ("".equals(item.getValue())) {
                            // The order is not defined.
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.warn_not_set_game_order), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The ':' is skipped right after a '|' and at the very start. For example,
                        // rows {a, b} and {c, d} give "a:b|c:d".
                        if (order.length() > 0 && order.charAt(order.length() - 1) != '|') {
                            order.append(":");
                        }
                        order.append(item.getValue());
                    }
                }

                mListener.gotoWhiteTeamOrderFragment(order.toString());
            }
        });

        Button prevButton = (Button) contentView.findViewById(R.id.blue_team_order_previous_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.goBackTeamAssignment();
            }
        });

        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Failing here makes a host without the interface crash at attach time rather than on
            // a later button press.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


}
