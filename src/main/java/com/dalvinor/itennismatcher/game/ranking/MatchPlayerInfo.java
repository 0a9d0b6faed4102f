/*
 * Holds one player's name and point total, plus a pending point change. setAddedPoint stages the
 * change, and applyAddedPoint adds it to the total and then clears it, so a second apply adds
 * nothing. Equality and hashing use the name alone.
 */
package com.dalvinor.itennismatcher.game.ranking;

import java.util.Objects;

public class MatchPlayerInfo
{
	private String name;
	private int point;
	private int addedPoint = 0;
	
	
	public void setAddedPoint(int addedPoint)
	{
		this.addedPoint = addedPoint;
	}


	public MatchPlayerInfo(String name, int point)
	{
		this.name = name;
		this.point = point;
	}
	
	public void applyAddedPoint()
	{
		this.point += this.addedPoint;
		this.addedPoint = 0;
	}


	public int getPoint()
	{
		return point;
	}



	public String getName()
	{
		return name;
	}


	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		MatchPlayerInfo that = (MatchPlayerInfo) o;
		return Objects.equals(name, that.name);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(name);
	}
}
