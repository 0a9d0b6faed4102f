/*
 * Binds a list of team games, one row per court, to rows that show both teams' players, editable
 * scores and a confirm button. TeamGameFragment.updateGUI supplies the rows through setTeamGames
 * as string maps keyed by the constants below. Only a row still at 0:0 can be edited. Confirming
 * parses the two scores, asks in a dialog, writes the scores and differences for that game's id to
 * team_game_info_table, and then calls updateGUI, which reloads the list and locks the saved row.
 */
package com.dalvinor.itennismatcher.game.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvinor.itennismatcher.main.R;
import com.dalvinor.itennismatcher.main.db.DalviNorDBHelper;
import com.dalvinor.itennismatcher.main.db.QueryGeneratable;
import com.dalvinor.itennismatcher.main.db.UpdateQueryGenerator;

import java.util.List;
import java.util.Map;

public class TeamGameAdapter extends BaseAdapter {
	/**
	 * Map keys shared with the fragment. Every value is a string, so the id and scores are parsed
	 * back to numbers here. FIRST_TEAM fills from the blue_team_* columns and SECOND_TEAM from
	 * white_team_*.
	 */
	public static final String FIRST_TEAM_PLAYERS = "first_team_players";
	public static final String FIRST_TEAM_SCORE = "first_team_score";
	public static final String SECOND_TEAM_PLAYERS = "second_team_players";
	public static final String SECOND_TEAM_SCORE = "second_team_score";
	public static final String GAME_ID = "game_id";
	
	private List<Map<String, String>> gameInfoList;

	private Activity activity;
	
	private TeamGameFragment teamGameFragment;
	
	private final String courtString;
	
	/**
	 * Keeps the activity for toasts, dialogs and the database helper, and reads the court label
	 * once, so getActivity must be non-null when the adapter is built.
	 */
	public TeamGameAdapter(TeamGameFragment teamGameFragment) {
		this.teamGameFragment = teamGameFragment;
		activity = teamGameFragment.getActivity(); 
		courtString = teamGameFragment.getActivity().getResources().getString(R.string.label_court);
	}
	
	@Override
	public int getCount() {
		// Before the first setTeamGames the list is null and the view shows no rows.
		return gameInfoList != null ? gameInfoList.size() : 0;
	}

	public void setTeamGames(List<Map<String, String>> gameInfoList){
		this.gameInfoList = gameInfoList;
		notifyDataSetChanged();
	}
	
	@Override
	public Map<String, String> getItem(int position) {
		return gameInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Falls back to 0 when there is no list or the map has no id; a stored "12" yields 12. The
		// confirm handler uses this id in its update condition.
		long id = 0;
		if (gameInfoList != null) {
			String idStr = gameInfoList.get(position).get(GAME_ID);
			if (idStr != null) {
				id = Long.parseLong(idStr); 
			}
		}
		return id;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_game_row_layout, parent, false);
			holder = new ViewHolder();
			holder.orderText = (TextView)view.findViewById(R.id.team_game_order_textview);
			holder.firstTeamPlayersText = (TextView)view.findViewById(R.id.blue_team_textview);
			holder.firstTeamScoreText = (EditText)view.findViewById(R.id.first_team_score_text);
			holder.secondTeamScoreText = (EditText)view.findViewById(R.id.second_team_score_text);
			holder.secondTeamPlayersText = (TextView)view.findViewById(R.id.white_team_textview);
			holder.teamGameConfirmButton = (Button)view.findViewById(R.id.team_game_confirm_button);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		// Row numbers start at 1, so position 0 shows "1 " followed by the court label.
		holder.orderText.setText((position + 1) + " " + courtString);
		Map<String, String> item = getItem(position);
		if (item != null) {
			int firstTeamScore = Integer.parseInt(item.get(FIRST_TEAM_SCORE));
			int secondTeamScore = Integer.parseInt(item.get(SECOND_TEAM_SCORE));
			holder.firstTeamPlayersText.setText(item.get(FIRST_TEAM_PLAYERS));
			holder.firstTeamScoreText.setText(String.valueOf(firstTeamScore));
			holder.secondTeamScoreText.setText(String.valueOf(secondTeamScore));
			holder.secondTeamPlayersText.setText(item.get(SECOND_TEAM_PLAYERS));	
			
			// 현재 사용 중이면 무시한다.
			if (holder.firstTeamScoreText.hasFocus() || holder.secondTeamScoreText.hasFocus()) {
				return view;
			}
			
			// 0:0 marks a game not yet played, so a stored 6:4 disables both fields and the
			// button. A 0:0 confirm is refused below, so each save locks its row.
			boolean isEnabled = (firstTeamScore == 0 && secondTeamScore == 0);
			holder.firstTeamScoreText.setEnabled(isEnabled);
			holder.secondTeamScoreText.setEnabled(isEnabled);
			holder.teamGameConfirmButton.setEnabled(isEnabled);
		}
		
		// Recycled rows can move to another position, so the listener is rebuilt on each bind with
		// the current holder and position.
		holder.teamGameConfirmButton.setOnClickListener(this.teamGameConfirmButtonOnClickListener(holder, position));
		
		return view;
	}

	/**
	 * Reads the scores from the row's fields at click time rather than from the list, so the
	 * values the user typed are what get saved.
	 */
	private View.OnClickListener teamGameConfirmButtonOnClickListener(final ViewHolder holder, final int position) {
		return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	int parsedFirstScore = 0;
            	int parsedSecondScore = 0;
            	try {
            		// Both scores are parsed in one try block. If either field is empty or not a
            		// number, both become 0 and the warning toast is shown.
            		parsedFirstScore = Integer.valueOf(holder.firstTeamScoreText.getText().toString()); 
            		parsedSecondScore = Integer.valueOf(holder.secondTeamScoreText.getText().toString());
            	} catch (NumberFormatException e) {
            		// 숫자가 아니거나 비어 있으면 점수 미입력으로 처리한다.
            		parsedFirstScore = 0;
            		parsedSecondScore = 0;
            	}
            	final int firstTeamScore = parsedFirstScore;
            	final int secondTeamScore = parsedSecondScore;
        		
        		if (firstTeamScore == 0 && secondTeamScore == 0) {
        			Toast.makeText(activity, 
        					activity.getResources().getString(R.string.warn_not_set_team_score),
        					Toast.LENGTH_SHORT).show();
        		} else {
            		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            		// Uses the fields' raw text and turns the newlines between players into ", ",
            		// so "A\nB" at 6 against "C\nD" at 4 gives "A, B [6] : [4] C, D".
            		String playerName = 
            				holder.firstTeamPlayersText.getText().toString().replace("\n", ", ") +
            				" [" + holder.firstTeamScoreText.getText() + "] : [" + 
            				holder.secondTeamScoreText.getText() + "] " +
            				holder.secondTeamPlayersText.getText().toString().replace("\n", ", ");
            		// Every "{}" in the confirm_score string is replaced by that text; the braces
            		// are escaped because replaceAll takes a regex.
            		String confirmScoreMessage = activity.getResources().
            				getString(R.string.confirm_score).replaceAll("\\{\\}", playerName);
	            	builder.setMessage(confirmScoreMessage).
	                		setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        	// DB에 반영
		                            DalviNorDBHelper dbHelper = new DalviNorDBHelper(activity);
		                    		SQLiteDatabase database = dbHelper.getWritableDatabase();
		                    		QueryGeneratable query = new UpdateQueryGenerator();
		                    		query.addTable("team_game_info_table");
		                    		query.addElement("blue_team_score", String.valueOf(firstTeamScore));
		                    		query.addElement("white_team_score", String.valueOf(secondTeamScore));
		                    		// Each side's point is its own score minus the other's, so 6:4
		                    		// stores 2 for blue and -2 for white; the fragment sums these
		                    		// columns.
		                    		query.addElement("blue_team_point", String.valueOf(firstTeamScore - secondTeamScore));
		                    		query.addElement("white_team_point", String.valueOf(secondTeamScore - firstTeamScore));
		                    		query.addCondition("id = " + getItemId(position));
		                    		database.execSQL(query.getQuery());
		                    		dbHelper.close();
		                    		
		                    		// 게임 결과 수정 완료시 포커스를 없애준다.
		                    		holder.firstTeamScoreText.clearFocus();
		                    		holder.secondTeamScoreText.clearFocus();
		                    		
		                    		// 화면 업뎃
		                    		teamGameFragment.updateGUI();
		                        }
		                    }).
	                		setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        	// do nothing.
		                        }
		                    });
	            	builder.create().show();
        		}
            }
        };
	}
	
	/**
	 * Kept in each row's tag so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView orderText;
		TextView firstTeamPlayersText;
		EditText firstTeamScoreText;
		EditText secondTeamScoreText;
		TextView secondTeamPlayersText;
		Button teamGameConfirmButton;
	}
}
