/*
 * Orders players by point, highest first, by subtracting a's point from b's.
 */
package com.dalvinor.itennismatcher.game.ranking;

import java.util.Comparator;

public class PlayerComparator implements Comparator<MatchPlayerInfo>
{

	@Override
	public int compare(MatchPlayerInfo a, MatchPlayerInfo b)
	{
		
		return b.getPoint() - a.getPoint();
	}

}
