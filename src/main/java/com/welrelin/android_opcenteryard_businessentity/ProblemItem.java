/*
 * Plain holder for a problem description id, its text, an equipment type id and a
 * maintenance-required flag, with a getter and setter for each.
 */
package com.welrelin.android_opcenteryard_businessentity;

public class ProblemItem {

	private int ProblemDescriptionID;
	private String ProblemDescription;
	public int EquipmentTypeId;
	public boolean MaintRequired;
	
	public ProblemItem()
	{

	}

	/**
	 * Sets only the id; the description stays null, the type id 0 and the flag false.
	 */
	public ProblemItem(int problemID)
	{
		ProblemDescriptionID = problemID;
	}

	/**
	 * MaintReq is a boxed Boolean unboxed into the field, so passing null throws
	 * NullPointerException.
	 */
	public ProblemItem(int problemID, String problemText, int equipmentTypeID, Boolean MaintReq)
	{
		ProblemDescriptionID = problemID;
		ProblemDescription = problemText;
		EquipmentTypeId = equipmentTypeID;
		MaintRequired = MaintReq;
	}
	
	public int getProblemDescriptionID(){return this.ProblemDescriptionID;}
	public void setProblemDescriptionID(int name){this.ProblemDescriptionID = name;}

	public String getProblemDescription(){return this.ProblemDescription;}
	public void setProblemDescription(String name){this.ProblemDescription = name;}
	
	public int getEquipmentTypeId(){return this.EquipmentTypeId;}
	public void setEquipmentTypeId(int name){this.EquipmentTypeId = name;}
	
	public boolean getMaintRequired(){return this.MaintRequired;}
	public void setMaintRequired(boolean name){this.MaintRequired = name;}

}
