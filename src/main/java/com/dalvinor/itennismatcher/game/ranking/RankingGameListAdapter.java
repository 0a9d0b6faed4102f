/*
 * Binds a list of doubles games to rows that show the court number, both teams, their scores and
 * the next players. A row whose game already has a score above zero is locked. Otherwise the
 * decide button checks the two entered scores and shows a confirm dialog with the score filled
 * into a message template. On OK it passes the scores and the game's list index to the activity.
 * The recreate button passes the row's game back to the activity.
 */
package com.dalvinor.itennismatcher.game.ranking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvinor.itennismatcher.main.R;

import java.util.ArrayList;
import java.util.List;

public class RankingGameListAdapter extends BaseAdapter
{
	
	/**
	 * The field is static, so every adapter instance shares one list; each constructor resets it,
	 * and setGameList replaces it for all instances.
	 */
	private static List<RankingGameInfo> rankingGameInfoList;
	
	private ManageRankingGameActivity mGameAtivity;
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		TextView labelOrderCourtView;
		TextView labelOrderCourtNextView;
		
		TextView teamAInfoView;
		TextView teamBInfoView;
		
		TextView teamAScoreView;
		TextView teamBScoreView;
		
		ImageButton recreateGameButton;
		Button decideWinnerButton;
		
		TextView nextPlayersTextView;
	
	}
	
	public RankingGameListAdapter(ManageRankingGameActivity gameAtivity)
	{
		this.mGameAtivity = gameAtivity;
		rankingGameInfoList = new ArrayList<RankingGameInfo>(); 
	}
	
	

	@Override
	public int getCount()
	{
		// The list can be null after setGameList(null), so the count falls back to 0 and the item
		// falls back to null.
		if (rankingGameInfoList != null)
		{
			return rankingGameInfoList.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public RankingGameInfo getItem(int position)
	{
		if (rankingGameInfoList != null)
		{
			return rankingGameInfoList.get(position);
		}
		else
		{
			return null;
		}
	}

	List<String> matchPlayerNameList;
	public void setMatchPlayerNameList(List<String> matchPlayerNameList)
	{
		this.matchPlayerNameList = matchPlayerNameList;
	}
	
	List<String> matchPlayerPointList;
	public void setMatchPlayerPointList(List<String> matchPlayerPointList)
	{
		this.matchPlayerPointList = matchPlayerPointList;
	}
	
	
	@Override
	public long getItemId(int position)
	{
		// Uses the game's id, and falls back to the position when there is no item.
		if(getItem(position) != null)
		{
			return getItem(position).getId();
		}
		else
		{
			return position;
		}
	}
    public void setGameList(List<RankingGameInfo> rankingGameInfoList)
    {
    	RankingGameListAdapter.rankingGameInfoList = rankingGameInfoList;
        notifyDataSetChanged();
    }
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// New rows are inflated and their views looked up once; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_row_layout, parent, false);
			holder = new ViewHolder();
			holder.labelOrderCourtView = (TextView) convertView.findViewById(R.id.label_court_order);
			
			holder.teamAInfoView = (TextView) convertView.findViewById(R.id.team_A_textview);
			holder.teamBInfoView = (TextView) convertView.findViewById(R.id.team_B_textview);
			

			holder.teamAScoreView = (TextView) convertView.findViewById(R.id.team_A_score_input);
			holder.teamBScoreView = (TextView) convertView.findViewById(R.id.team_B_score_input);
			
			holder.decideWinnerButton = (Button) convertView.findViewById(R.id.decide_winner_button);
			//Next Player
			holder.labelOrderCourtNextView = (TextView) convertView.findViewById(R.id.label_court_order_next);
			holder.nextPlayersTextView = (TextView) convertView.findViewById(R.id.next_game_players);
			holder.recreateGameButton = (ImageButton) convertView.findViewById(R.id.create_next_game_button);
				
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final RankingGameInfo rankingGameInfo = getItem(position);
		if (rankingGameInfo != null)
		{
			//Layout Setup
			holder.labelOrderCourtView.setText((position + 1) + " " + mGameAtivity.getResources().getString(R.string.label_court));
			
			holder.teamAInfoView.setText(mGameAtivity.getTeamText(rankingGameInfo.getTeamA(), true));
			holder.teamBInfoView.setText(mGameAtivity.getTeamText(rankingGameInfo.getTeamB(), true));

			holder.teamAInfoView.setBackgroundColor(0xFFFFBBB3);
			holder.teamBInfoView.setBackgroundColor(0xFFFFBBB3);
			
			// Next players are stored colon-separated and shown comma-separated, so "A:B" becomes
			// "A, B".
			String nextPlayers = rankingGameInfo.getNextPlayers().replace(":",", ");
			
			holder.nextPlayersTextView.setText(nextPlayers);
			
			holder.teamAScoreView.setText(String.valueOf(rankingGameInfo.getFirstTeamScore()));
			holder.teamBScoreView.setText(String.valueOf(rankingGameInfo.getSecondTeamScore()));
			
			//neu dang bi focus thi khong can phai enable
			if(holder.teamAScoreView.hasFocus() || holder.teamBScoreView.hasFocus())
			{
				// Returning here also skips setting the click listeners below, so a focused row
				// keeps the listeners from its last binding.
				return convertView;
			}
			// A score above zero means the game was decided, so its inputs and button are locked.
			// A 0:0 row is enabled again, because a recycled view may still carry a locked state.
			if(rankingGameInfo.getFirstTeamScore() > 0 || rankingGameInfo.getSecondTeamScore() > 0)
			{
				holder.teamAScoreView.setEnabled(false);
				holder.teamBScoreView.setEnabled(false);
				holder.decideWinnerButton.setEnabled(false);
			}
			else
			{
				holder.decideWinnerButton.setEnabled(true);

				holder.teamAScoreView.setEnabled(true);
				holder.teamBScoreView.setEnabled(true);
			}

			holder.labelOrderCourtNextView.setText(mGameAtivity.getResources().getString(R.string.label_next_player));

		}
		holder.decideWinnerButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				boolean isInvalidBtnPress = false;
				
				int firstTeamScore;
				int secondTeamScore;
				// An empty score decides nothing, like 0:0.
				try
				{
					// Both fields must parse as integers; any other text shows the same warning as
					// 0:0 and stops here.
					firstTeamScore = Integer.valueOf(holder.teamAScoreView.getText().toString());
					secondTeamScore = Integer.valueOf(holder.teamBScoreView.getText().toString());
				}
				catch (NumberFormatException e)
				{
					Toast.makeText(mGameAtivity, mGameAtivity.getResources().getString(R.string.warn_determine_winningteam), Toast.LENGTH_SHORT).show();
					return;
				}
				
							
			
				// Only 0:0 is refused here; any other tie, such as 3:3, reaches the confirm
				// dialog.
				if(firstTeamScore == 0 && secondTeamScore == 0)
				{
					Toast.makeText(mGameAtivity, mGameAtivity.getResources().getString(R.string.warn_determine_winningteam), Toast.LENGTH_SHORT).show();
					isInvalidBtnPress = true;
				}
				
					//Finish
				if(!isInvalidBtnPress)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(mGameAtivity);
					// Joins the team lines into one and strips each "[points]" part, so points do
					// not show in the confirm text.
					String team1 = holder.teamAInfoView.getText().toString().replace("\n", ", ").replaceAll("\\[-?[0-9]+\\]", "");
					String team2 = holder.teamBInfoView.getText().toString().replace("\n", ", ").replaceAll("\\[-?[0-9]+\\]", "");
					String confirmMsg = mGameAtivity.getResources().getString(R.string.confirm_score) ;
					String score = team1 + " [" + holder.teamAScoreView.getText() + "] : [" + holder.teamBScoreView.getText() + "] " + team2;
					// Every "{}" in the template is replaced with the score line, for example "P1,
					// P4 [6] : [4] P2, P3".
					confirmMsg =  confirmMsg.replaceAll("\\{\\}", score);
					builder.setMessage(confirmMsg).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							holder.teamAScoreView.setEnabled(false);
							holder.teamBScoreView.setEnabled(false);
							
							// Finds the game through RankingGameInfo.equals, so the index of the
							// first equal game is used, or -1 if none matches.
							int currentGameIndex = rankingGameInfoList.indexOf(rankingGameInfo);
							
							// The scores are parsed again from the fields as they read when OK is
							// pressed.
							mGameAtivity.updateWinnerForGame(Integer.valueOf(holder.teamAScoreView.getText().toString()), Integer.valueOf(holder.teamBScoreView.getText().toString()), currentGameIndex,rankingGameInfo);
						
						}
					}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
					{
						// Cancel only closes the dialog and changes nothing.
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
						}
					});
					
					AlertDialog dialog = builder.create();
					
					
					dialog.show();
					
				}
			}
		});
		//Recreate Game
		holder.recreateGameButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Passes the game captured for this binding, which is null for a position with no
				// game.
				mGameAtivity.reCreateGame(rankingGameInfo);
				
			}
		});

		return convertView;
	}


}
