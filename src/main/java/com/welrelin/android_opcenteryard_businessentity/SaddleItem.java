/*
 * Holds the state of one saddle: terminal numbers, status, location, number, type, position, drop
 * order, damage and scan fields, plus validity and result fields. LoadItem keeps a list of these,
 * and LoadInfo.ToString writes each SaddleNumber into its CSV output.
 */
package com.welrelin.android_opcenteryard_businessentity;

import java.util.List;

public class SaddleItem 
{
	public int CurrentTerminalNumber = 0;
	public String CurrentStatus = "";
	/**
	 * Defaults to the string "0", while the other string fields default to empty or null.
	 */
	public String PhysicalLocation = "0";
	public String SaddleNumber = "";
	public String SaddleType = "";
	public String SaddleTypeID = "";
	public String Position = "";
	public String DropOrder = "";
	/**
	 * ReceiveScan and Message have no initializer, so they are null until set; callers
	 * concatenating or comparing them must allow for that.
	 */
	public String ReceiveScan;
	
	public String Message;
	public boolean Success;
	public boolean Damaged;
	public int DeckingTerminalNumber;

	/**
	 * Neither list is created here, so both stay null unless a caller assigns them, and
	 * getProblemItems and getBarCodes then return null.
	 */
	public  List<ProblemItem> mProblemItems;
	public  List<String> mBarcodeList;
	
	/**
	 * isValid and error mirror the same pair on LoadItem, with the same getter and setter names.
	 */
	public boolean isValid = false;
	public String error="";
	
	public List<ProblemItem> getProblemItems() {
		return mProblemItems;
	}

	public List<String> getBarCodes() {
		return mBarcodeList;
	}
	
	public SaddleItem()
	{

	}

	/**
	 * Sets only SaddleNumber; terminal numbers stay 0 and Damaged, Success and isValid stay false.
	 */
	public SaddleItem(String saddleNumber)
	{
		SaddleNumber = saddleNumber;
	}

	public String getPosition(){return this.Position;}
	public void setPosition(String name){this.Position = name;} 

	public String getDropOrder(){return this.DropOrder;}
	public void setDropOrder(String name){this.DropOrder = name;}

	public String getSaddleNumber(){return this.SaddleNumber;}
	public void setSaddleNumber(String name){this.SaddleNumber = name;}

	public int getCurrentTerminalNumber(){return this.CurrentTerminalNumber;}
	public void setCurrentTerminalNumber(int name){this.CurrentTerminalNumber = name;}

	public String getSaddleType(){return this.SaddleType;}
	public void setSaddleType(String name){this.SaddleType = name;}

	public String getSaddleTypeID(){return this.SaddleTypeID;}
	public void setSaddleTypeID(String name){this.SaddleTypeID = name;}

	public String getPhysicalLocation(){return this.PhysicalLocation;}
	public void setPhysicalLocation(String name){this.PhysicalLocation = name;}

	public String getCurrentStatus(){return this.CurrentStatus;}
	public void setCurrentStatus(String name){this.CurrentStatus = name;}

	public boolean getDamaged(){return this.Damaged;}
	public void setDamaged(boolean name){this.Damaged = name;}

	public int getDeckingTerminalNumber(){return this.DeckingTerminalNumber;}
	public void setDeckingTerminalNumber(int name){this.DeckingTerminalNumber = name;}

	public String getReceiveScan(){return this.ReceiveScan;}
	public void setReceiveScan(String name){this.ReceiveScan = name;}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean valid) {
		this.isValid = valid;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	public String getMessage(){return this.Message;}
	public void setMessage(String name){this.Message = name;}
	
	public boolean getSuccess(){return this.Success;}
	public void setSuccess(boolean name){this.Success = name;}



}
