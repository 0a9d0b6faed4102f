/*
 * Loads the team games of one group and match, named in the fragment arguments, from
 * team_game_info_table and hands them to TeamGameAdapter as string maps. While loading, it counts
 * each side's wins and sums each side's stored point column into the four totals above the list.
 * onCreate reads the arguments and onCreateView builds the adapter and fields before onStart calls
 * updateGUI; the adapter calls updateGUI again after each saved score. When no game is left at
 * 0:0, the match is marked completed in manage_match_table unless the arguments already said so. A
 * result dialog then names the winner by wins, then by point total.
 */
package com.dalvinor.itennismatcher.game.team;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DalviNorDBConstants;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.SelectQueryGenerator;
import com.dalvinor.itennismatcher.main.db.UpdateQueryGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamGameFragment extends Fragment {
    
	private TeamGameAdapter teamGameAdapter;

	/**
	 * Totals shown above the list; blue is the first team and white the second, matching the
	 * adapter's FIRST_ and SECOND_ keys.
	 */
	private EditText blueTeamWinText;
	private EditText blueTeamPointText;
	private EditText whiteTeamWinText;
	private EditText whiteTeamPointText;
	
	private String groupName;
	private String matchName;
	/**
	 * Read only in onCreate, so writes made by updateGUI do not change it.
	 */
	private int matchState;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = this.getArguments();
        
        groupName = bundle.getString("group_name");
        matchName = bundle.getString("match_name");
        // STATE_COMPLETED means finished; a missing key reads as 0.
        matchState = bundle.getInt("match_state");
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_game, container, false);
        
        ListView listView = (ListView) view.findViewById(R.id.team_game_listview);
        // The adapter reads getActivity in its constructor, so it is created here, once the
        // fragment is attached.
        teamGameAdapter = new TeamGameAdapter(this);
        listView.setAdapter(teamGameAdapter);
        
        // GUI 
 		blueTeamWinText = (EditText)view.findViewById(R.id.first_team_win_count_text);
 		blueTeamPointText = (EditText)view.findViewById(R.id.first_team_score_difference_text);
 		whiteTeamWinText = (EditText)view.findViewById(R.id.second_team_win_count_text);
 		whiteTeamPointText = (EditText)view.findViewById(R.id.second_team_score_difference_text);

        return view;
    }

	 @Override
	 public void onStart() {
		 super.onStart();
		
		 // Runs on every start, so returning to this screen reloads the scores and, for a finished
		 // match, shows the result popup again.
		 updateGUI();
	 }

	public void updateGUI() {
		DalviNorDBHelper helper = new DalviNorDBHelper(getActivity());
 		SQLiteDatabase database = helper.getReadableDatabase();
 		QueryGeneratable query = new SelectQueryGenerator();
 		// The order of these elements fixes the cursor column indexes 0 to 6 read in the loop.
 		query.addElement("id");
 		query.addElement("blue_team_players");
 		query.addElement("blue_team_score");
 		query.addElement("blue_team_point");
 		query.addElement("white_team_players");
 		query.addElement("white_team_score");
 		query.addElement("white_team_point");
 		query.addTable("team_game_info_table");
 		// Single quotes in the names are doubled so each value stays inside its quoted literal.
 		query.addCondition("group_name = \'" + escapeSqlString(groupName) + "\'");
 		query.addCondition("match_name = \'" + escapeSqlString(matchName) + "\'");
 		
 		Cursor cursor = database.rawQuery(query.getQuery(), null);
 		
 		List<Map<String, String>> gameInfoList = new ArrayList<Map<String, String>>();
 		int firstTeamWinCount = 0;
 		int firstTeamScoreDifference = 0;
 		int secondTeamWinCount = 0;
 		int secondTeamScoreDifference = 0;
 		// Starts true and is cleared by any unplayed game, so a match with no rows at all also
 		// counts as finished.
 		boolean isMatchFinished = true;
 		while (cursor.moveToNext()) {
 			Map<String, String> gameInfo = new HashMap<String, String>();
 			gameInfo.put(TeamGameAdapter.GAME_ID, String.valueOf(cursor.getInt(0)));
 			
 			// Player names are stored joined by ':' and shown one per line, so "A:B" becomes
 			// "A\nB"; the adapter turns the newlines back into ", " for its dialog.
 			String[] firstTeamPlayers = cursor.getString(1).split(":");
			StringBuffer firstTeamStringBuffer = new StringBuffer();
			for (String eachFirstTeamPlayer : firstTeamPlayers) {
				if (firstTeamStringBuffer.length() > 0) {
					firstTeamStringBuffer.append("\n");
				}
				firstTeamStringBuffer.append(eachFirstTeamPlayer);
			}
			String firstTeamPlayersString = firstTeamStringBuffer.toString();
 			gameInfo.put(TeamGameAdapter.FIRST_TEAM_PLAYERS, firstTeamPlayersString);
 			
 			int firstTeamScore = cursor.getInt(2);
 			gameInfo.put(TeamGameAdapter.FIRST_TEAM_SCORE, String.valueOf(firstTeamScore));
 			// Sums the stored point column, the difference the adapter wrote, rather than
 			// recomputing it from the scores.
 			firstTeamScoreDifference = firstTeamScoreDifference + cursor.getInt(3);
 			
 			String[] secondTeamPlayers = cursor.getString(4).split(":");
 			StringBuffer secondTeamStringBuffer = new StringBuffer(); 
 			for (String eachSecondTeamPlayer : secondTeamPlayers) {
				if (secondTeamStringBuffer.length() > 0) {
					secondTeamStringBuffer.append("\n");
				}
				secondTeamStringBuffer.append(eachSecondTeamPlayer);
			}
 			String secondTeamPlayersString = secondTeamStringBuffer.toString();
 			gameInfo.put(TeamGameAdapter.SECOND_TEAM_PLAYERS, secondTeamPlayersString);
 			
 			int secondTeamScore = cursor.getInt(5);
 			gameInfo.put(TeamGameAdapter.SECOND_TEAM_SCORE, String.valueOf(secondTeamScore));
 			secondTeamScoreDifference = secondTeamScoreDifference + cursor.getInt(6);
 			
 			gameInfoList.add(gameInfo);
 			
 			// 점수로 승패 구분. 
 			if (firstTeamScore == 0 && secondTeamScore == 0) {
 				// A 0:0 game keeps the match open, and equal nonzero scores add a win to neither
 				// side. For example, 6:4, 3:6 and 5:5 give one win each and finish the match,
 				// while a fourth game at 0:0 keeps it open.
 				isMatchFinished = false;
 			}
 			else if (firstTeamScore > secondTeamScore) {
 				firstTeamWinCount++;
 			} else if (secondTeamScore > firstTeamScore) {
 				secondTeamWinCount++;
 			}
 		}
 		cursor.close();
 		
 		// The adapter keeps this new list and redraws, locking each row whose score is no longer
 		// 0:0.
 		teamGameAdapter.setTeamGames(gameInfoList);
 		
 		// 승리갯수 디스플레이
 		blueTeamWinText.setText(String.valueOf(firstTeamWinCount));
 		blueTeamPointText.setText(String.valueOf(firstTeamScoreDifference));
 		whiteTeamWinText.setText(String.valueOf(secondTeamWinCount));
 		whiteTeamPointText.setText(String.valueOf(secondTeamScoreDifference));
 		
 		// 매칭 상태 수정
 		if (isMatchFinished) {
 			// The state row is written only when the state passed in the arguments is not already
 			// completed.
 			if (matchState != DalviNorDBConstants.STATE_COMPLETED) {
	 			// The query variable is reused for the update, and the writable database comes
	 			// from the same helper as the read.
	 			query = new UpdateQueryGenerator();
	 			query.addTable("manage_match_table");
	 			query.addElement("state", String.valueOf(DalviNorDBConstants.STATE_COMPLETED));
	 			query.addCondition("group_name = \'" + escapeSqlString(groupName) + "\'");
	 			query.addCondition("match_name = \'" + escapeSqlString(matchName) + "\'");
	        	database = helper.getWritableDatabase();
	     		database.execSQL(query.getQuery());
 			}
 			
 			// 결과창 
 			showResultPopup(firstTeamWinCount, firstTeamScoreDifference, secondTeamWinCount, secondTeamScoreDifference);
 		}
 		// One helper serves both the read and the optional write and is closed only after both.
 		helper.close();
	}

	// SQL 문자열 리터럴 안에 넣을 값의 작은따옴표를 이스케이프한다.
	private static String escapeSqlString(String value) {
		// Doubles each quote, so a'b becomes a''b; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Decides the result by win count first. When the counts are equal it compares the summed
	 * points, and equal on both is a draw. For example, 2:2 wins with points 3 and -3 make blue
	 * the winner, and the point fields rather than the win fields are then coloured green and red.
	 */
	private void showResultPopup(int firstTeamWinCount, int firstTeamScoreDifference, 
			int secondTeamWinCount, int secondTeamScoreDifference) {
		final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.team_match_result_layout);
         
        TextView blueTeamResultText = (TextView) dialog.findViewById(R.id.blue_team_result_textview);
        TextView whiteTeamResultText = (TextView) dialog.findViewById(R.id.white_team_result_textview);
        EditText blueTeamResultScore = (EditText) dialog.findViewById(R.id.blue_team_result_score);
        blueTeamResultScore.setText(String.valueOf(firstTeamWinCount));
        EditText blueTeamResultPoint = (EditText) dialog.findViewById(R.id.blue_team_result_point);
        blueTeamResultPoint.setText(String.valueOf(firstTeamScoreDifference));
        EditText whiteTeamResultScore = (EditText) dialog.findViewById(R.id.white_team_result_score);
        whiteTeamResultScore.setText(String.valueOf(secondTeamWinCount));
        EditText whiteTeamResultPoint = (EditText) dialog.findViewById(R.id.white_team_result_point);
        whiteTeamResultPoint.setText(String.valueOf(secondTeamScoreDifference));
        
        if (firstTeamWinCount > secondTeamWinCount) {
            blueTeamResultText.setText(getActivity().getResources().getString(R.string.label_win_result));
            blueTeamResultText.setTextColor(Color.BLUE);
            blueTeamResultScore.setTextColor(Color.GREEN);
            whiteTeamResultText.setText(getActivity().getResources().getString(R.string.label_lose_result));
            whiteTeamResultText.setTextColor(Color.RED);
            whiteTeamResultScore.setTextColor(Color.RED);
        } else if (firstTeamWinCount < secondTeamWinCount) {
            blueTeamResultText.setText(getActivity().getResources().getString(R.string.label_lose_result));
            blueTeamResultText.setTextColor(Color.RED);
            blueTeamResultScore.setTextColor(Color.RED);
            whiteTeamResultText.setText(getActivity().getResources().getString(R.string.label_win_result));
            whiteTeamResultText.setTextColor(Color.BLUE);
            whiteTeamResultScore.setTextColor(Color.GREEN);
        } else if (firstTeamScoreDifference > secondTeamScoreDifference) {
            blueTeamResultText.setText(getActivity().getResources().getString(R.string.label_win_result));
            blueTeamResultText.setTextColor(Color.BLUE);
            blueTeamResultPoint.setTextColor(Color.GREEN);
            whiteTeamResultText.setText(getActivity().getResources().getString(R.string.label_lose_result));
            whiteTeamResultText.setTextColor(Color.RED);
            whiteTeamResultPoint.setTextColor(Color.RED);
        } else if (firstTeamScoreDifference < secondTeamScoreDifference) {
            blueTeamResultText.setText(getActivity().getResources().getString(R.string.label_lose_result));
            blueTeamResultText.setTextColor(Color.RED);
            blueTeamResultPoint.setTextColor(Color.RED);
            whiteTeamResultText.setText(getActivity().getResources().getString(R.string.label_win_result));
            whiteTeamResultText.setTextColor(Color.BLUE);
            whiteTeamResultPoint.setTextColor(Color.GREEN);
        } else {
            // A draw colours only the two labels, both with the same fixed colour, and leaves the
            // number fields as they are.
            blueTeamResultText.setText(getActivity().getResources().getString(R.string.label_draw_result));
            blueTeamResultText.setTextColor(0xFFE0842E);
            whiteTeamResultText.setText(getActivity().getResources().getString(R.string.label_draw_result));
            whiteTeamResultText.setTextColor(0xFFE0842E);
        }         
        Button dialogButton = (Button) dialog.findViewById(R.id.team_match_result_close_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog, because the completed state was already
                // written in updateGUI.
                dialog.dismiss();
            }
        });
        dialog.show();
	}
}
