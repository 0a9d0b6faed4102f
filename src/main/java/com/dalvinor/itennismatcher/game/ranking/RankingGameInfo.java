/*
 * Models one doubles game of four players. The constructor sorts the players by point and pairs
 * the strongest and weakest against the middle two. setWinner looks up the winner and loser point
 * change in a rule table by the teams' point gap and stages that change on each player.
 * applyAddedTeamPlayers then commits the staged changes. The scores, id and next-players text are
 * plain stored values.
 */
package com.dalvinor.itennismatcher.game.ranking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RankingGameInfo
{
	/**
	 * These keys are read from each rule map and used in the map that setWinner returns; each rule
	 * also needs a DIFF_POINT key.
	 */
	public static final String LOSER_POINT = "LOSER_POINT";
	public static final String WINNER_POINT = "WINNER_POINT";

	private MatchPlayerInfo[] teamA;
	private MatchPlayerInfo[] teamB;
	/**
	 * Holds the same four players, sorted by point with the highest first.
	 */
	private List<MatchPlayerInfo> matchPlayers;

	private int firstTeamScore;
	private int secondTeamScore;
	private int id;

	/**
	 * Starts empty, so a new game shows no next-players text.
	 */
	private String nextPlayers = "";

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		RankingGameInfo that = (RankingGameInfo) o;
		// Equality ignores the scores and the next-players text; the adapter's indexOf lookup
		// relies on this.
		return id == that.id && Arrays.equals(teamA, that.teamA) && Arrays.equals(teamB, that.teamB) && Objects.equals(matchPlayers, that.matchPlayers);
	}

	@Override
	public int hashCode()
	{
		int result = Objects.hash(id, matchPlayers);
		result = 31 * result + Arrays.hashCode(teamA);
		result = 31 * result + Arrays.hashCode(teamB);
		return result;
	}

	public RankingGameInfo(MatchPlayerInfo[] playersInfo)
	{
		// With null, no teams are set and both team getters return null.
		if(playersInfo != null)
		{
			setTeam(playersInfo);
		}
		

	}
	
	private void setTeam(MatchPlayerInfo[] playersInfo)
	{
		// Arrays.asList wraps the given array, so this sort also reorders the caller's array. At
		// least four players are needed for get(3) below.
		matchPlayers = Arrays.asList(playersInfo);
		Collections.sort(matchPlayers,new PlayerComparator());
		this.teamA = new MatchPlayerInfo[2];
		this.teamB = new MatchPlayerInfo[2];
		// rankA
		this.teamA[0] = matchPlayers.get(0);
		// The strongest and weakest face the middle two: points 40, 30, 20 and 10 give team A
		// 40+10=50 against team B 30+20=50.
		this.teamA[1] = matchPlayers.get(3);

		// rankB
		this.teamB[0] = matchPlayers.get(1);
		this.teamB[1] = matchPlayers.get(2);
	}
	
	/**
	 * Needs the teams to be set and a non-empty rule list. Returns the chosen winner and loser
	 * points, which are only staged on the players here; applyAddedTeamPlayers commits them. On a
	 * tie both returned points are 0 and every player's staged change is reset to 0.
	 */
	public Map<String, Integer> setWinner(int teamScoreA, int teamScoreB, List<Map<String, Integer>> rankingRules)
	{
		Map<String, Integer> winnerLoserPoint = new HashMap<String, Integer>();
		int winnerPoint = 0;
		int loserPoint = 0;
		int winnerRanking = 0;
		int loserRanking = 0;
		//A -> B
		if (teamScoreA > teamScoreB)
		{
			
			//team A
			winnerRanking = this.getTeamA()[0].getPoint() + this.getTeamA()[1].getPoint();
			loserRanking = this.getTeamB()[0].getPoint() + this.getTeamB()[1].getPoint();
			
		}
		else if (teamScoreB > teamScoreA)
		{
			//team B
			winnerRanking = this.getTeamB()[0].getPoint() + this.getTeamB()[1].getPoint();
			loserRanking = this.getTeamA()[0].getPoint() + this.getTeamA()[1].getPoint();
		}
		
		//ranking difference: winning team minus losing team
		int diffRanking = winnerRanking - loserRanking;
		
		// Defaults to the last rule, which is used when the gap is below the first threshold
		// checked.
		int indexOfPoint = rankingRules.size() - 1;
		
		// Walking from the end, each rule whose DIFF_POINT the gap reaches moves the choice up,
		// and the first rule it misses stops the walk. With thresholds 100, 50, 0 at indexes 0 to
		// 2 and a gap of 60, indexes 2 and 1 match and index 0 fails, so rule 1 is used.
		for(int i = rankingRules.size() - 1; i > -1 ; i-- )
		{
			int differentPoint = rankingRules.get(i).get("DIFF_POINT");
			if(diffRanking >= differentPoint)
			{
				indexOfPoint = i;
			}
			else
			{
				break;
			}
		}

		winnerPoint = rankingRules.get(indexOfPoint).get(WINNER_POINT);
		loserPoint = rankingRules.get(indexOfPoint).get(LOSER_POINT);
		
		if(teamScoreA > teamScoreB)
		{
			//set point A
			this.teamA[0].setAddedPoint(winnerPoint);
			this.teamA[1].setAddedPoint(winnerPoint);
			//set point player B
			this.teamB[0].setAddedPoint(loserPoint);
			this.teamB[1].setAddedPoint(loserPoint);
		}
		else if(teamScoreB > teamScoreA)
		{
			this.teamB[0].setAddedPoint(winnerPoint);
			this.teamB[1].setAddedPoint(winnerPoint);
			
			this.teamA[0].setAddedPoint(loserPoint);
			this.teamA[1].setAddedPoint(loserPoint);
		}
		else
		{
			this.teamA[0].setAddedPoint(0);
			this.teamA[1].setAddedPoint(0);
			
			this.teamB[0].setAddedPoint(0);
			this.teamB[1].setAddedPoint(0);
			
			// A tie still looked up a rule above, so the returned points are forced to 0 here.
			winnerPoint = loserPoint = 0;
		}
		
		winnerLoserPoint.put(WINNER_POINT, winnerPoint);
		winnerLoserPoint.put(LOSER_POINT, loserPoint);
		
		return winnerLoserPoint;
	}
	
	/**
	 * Commits what setWinner staged. A second call adds nothing, because each player's staged
	 * change is cleared.
	 */
	public void applyAddedTeamPlayers()
	{
		//Set Point Players
		List<MatchPlayerInfo> players = new ArrayList<>(4);
		players.addAll(Arrays.asList(teamA));
		players.addAll(Arrays.asList(teamB));
		for (MatchPlayerInfo playerInfo : players)
		{
			//set point 
			playerInfo.applyAddedPoint();
		}
	}

	public MatchPlayerInfo[] getTeamA()
	{
		return teamA;
	}

	public MatchPlayerInfo[] getTeamB()
	{
		return teamB;
	}

	public String getNextPlayers()
	{
		return nextPlayers;
	}


	public void setNextPlayers(String nextPlayers)
	{
		this.nextPlayers = nextPlayers;
	}

	public int getFirstTeamScore()
	{
		return firstTeamScore;
	}

	public void setFirstTeamScore(int firstTeamScore)
	{
		this.firstTeamScore = firstTeamScore;
	}

	public void setSecondTeamScore(int secondTeamScore)
	{
		this.secondTeamScore = secondTeamScore;
	}

	public int getSecondTeamScore()
	{
		return secondTeamScore;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	
}
