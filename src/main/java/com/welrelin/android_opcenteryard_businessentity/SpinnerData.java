/*
 * Pairs a stored value with the label a spinner shows; it has getters only, so a row never changes
 * after it is built.
 */
package com.welrelin.android_opcenteryard_businessentity;

/**
 * Value and display name of one spinner row, e.g. a config record's value and name. Both start
 * as empty strings. toString gives the name, so a plain ArrayAdapter shows it.
 */
public class SpinnerData {
	private String mValue = "";
	private String mName = "";

	public SpinnerData()
	{

	}

	/**
	 * Arguments are taken in the order value, name.
	 */
	public SpinnerData(String value, String name)
	{
		// Null arguments replace the empty-string defaults as given.
		this.mValue = value;
		this.mName = name;
	}

	public String getValue()
	{
		return this.mValue;
	}

	public String getName()
	{
		return this.mName;
	}

	@Override
	public String toString()
	{
		return this.mName;
	}
}
