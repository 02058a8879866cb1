/*
 * Pairs an exception area with a list rank, both strings; the two-argument constructor takes the
 * area first, then the rank.
 */
package com.welrelin.android_opcenteryard_businessentity;

public class TopInspections
{
	private String mExceptionArea = "";
	/**
	 * Unlike mExceptionArea, starts null when the no-argument constructor is used.
	 */
	private String mListRank;

	public TopInspections()
	{

	}

	public TopInspections(String NewExceptionArea, String NewListRank)
	{
		this.mListRank = NewListRank;
		this.mExceptionArea = NewExceptionArea;
	}

	public String getmListRank()
	{
		return this.mListRank;
	}
	public void setmListRank(String value)
	{
		this.mListRank = value;
	}
	
	public String getmExceptionArea()
	{
		return this.mExceptionArea;
	}
	public void setmExceptionArea(String value)
	{
		this.mExceptionArea = value;
	}
}
