/*
 * Holds one damage code and its description in three languages, with plain getters and setters and
 * no checks on the values.
 */
package com.welrelin.android_opcenteryard_businessentity;

public class DamageCode 
{
	//Damage code variables
	private String DmgCode;
	private String DmgDescriptionEnglish;
	private String DmgDescriptionSpanish;
	private String DmgDescriptionFrench;

	//Damage Code Methods
	public DamageCode()
	{
		DmgCode = "";
		DmgDescriptionEnglish = "";
		DmgDescriptionSpanish = "";
		DmgDescriptionFrench = "";
	}

	/**
	 * Only the code and the English text are set, so the Spanish and French fields stay null here,
	 * while the no-argument constructor sets them to "".
	 */
	public DamageCode(String dmgcode, String dmgdescriptionenglish)
	{
		DmgCode = dmgcode;
		DmgDescriptionEnglish = dmgdescriptionenglish;
	}

	//Damage code fields
	public String getDmgCode ()
	{
		return DmgCode;
	}
	public void setDmgCode (String code)
	{
		DmgCode = code;
	}
	public String getDmgDescriptionEnglish ()
	{
		return DmgDescriptionEnglish;
	}
	public void setDmgDescriptionEnglish (String description)
	{
		DmgDescriptionEnglish = description;
	}
	public String getDmgDescriptionSpanish ()
	{
		return DmgDescriptionSpanish;
	}
	public void setDmgDescriptionSpanish (String description)
	{
		DmgDescriptionSpanish = description;
	}
	public String getDmgDescriptionFrench ()
	{
		return DmgDescriptionFrench;
	}
	public void setDmgDescriptionFrench (String description)
	{
		DmgDescriptionFrench = description;
	}
}
