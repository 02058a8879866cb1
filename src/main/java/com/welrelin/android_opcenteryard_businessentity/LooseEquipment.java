/*
 * Holds a code and a name; the two-argument constructor takes the name first, then the code, and
 * getCodePlusName joins them code first with one space, so name "Strap" and code "A1" give "A1
 * Strap".
 */
package com.welrelin.android_opcenteryard_businessentity;

public class LooseEquipment{
	private String mCode = ""; 
	private String mName = "";
	
	
	public LooseEquipment()
	{
		
	}
	public LooseEquipment(String NewName, String NewCode)
	{
        this.setName(NewName);
        this.setCode(NewCode);
       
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
}
