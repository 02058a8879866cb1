package com.welrelin.android_opcenteryard_businessentity;

/**
 * Code and name pair shown as "code name". UserDefined is true only for options the user typed
 * in (InspectionRecord.AddUserDefinedOption).
 */
public class Option {
	private String mCode = ""; 
	private String mName = "";
	boolean mUserDefined = false;
	
	
	public Option()
	{
		
	}
	public Option(String NewName, String NewCode)
	{
		this.mName = NewName;
		this.mCode = NewCode;
	}
	
	public String getCodePlusName()
	{
		return this.mCode + " " + this.mName;
	}
	public String getName()
	{
		return this.mName;
	}	
	public void setName(String value)
	{
		this.mName = value;
	}
	
	
	public String getCode()
	{
		return this.mCode;
	}	
	public void setCode(String value)
	{
		this.mCode = value;
	}
	
	public boolean UserDefined()
	{
		return mUserDefined;
	}
	
}
