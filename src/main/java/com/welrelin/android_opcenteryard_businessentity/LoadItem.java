/*
 * Holds one vehicle on a load: VIN, deck order, descriptive fields, loading flags and attached
 * saddle items. LoadInfo keeps a list of these, matches scans against the tail of VIN and sums
 * LoadSaddleCount across items. Saddles change only through the add, clear and remove methods,
 * because the setter discards its argument.
 */
package com.welrelin.android_opcenteryard_businessentity;

import java.util.ArrayList;
import java.util.List;

public class LoadItem 
{
	/**
	 * The size of this list drives LoadSaddleCount, and LoadInfo treats a non-empty list as
	 * meaning the vehicle is not a loose load.
	 */
	public List<SaddleItem> SaddleItems = new ArrayList<SaddleItem>();

	/**
	 * Kept apart from SaddleItems; RemoveSaddleItem moves nothing here, so callers add removed
	 * saddles with AddDeletedSaddleItem themselves.
	 */
	public List<SaddleItem> DeletedSaddleItems = new ArrayList<SaddleItem>();

	/**
	 * @return the saddleItems
	 */
	public List<SaddleItem> getSaddleItems() {
		return SaddleItems;
	}

	// The given list is ignored.
	public void setSaddleItems(List<SaddleItem> saddleItems) {

	}
	
	public List<SaddleItem> getDeletedSaddleItems()
	{
		return DeletedSaddleItems;
	}
	
	public String Color = "";
	public String DeckOrder = "";
	public String Loc = "";
	public String Model = "";
	public String VIN = "";
	/**
	 * These flags are boxed Booleans, so the nine-argument constructor can store null;
	 * getReDeckingFlag then throws on unboxing, as does LoadInfo.ToString through
	 * ReDeckingFlag.toString().
	 */
	public Boolean MustNotPullLoad = false;
	public Boolean MustBeFirstInLoad = false;
	public Boolean MustBeLastInLoad = false;
	public Boolean TowOnly = false;
	public Boolean ReDeckingFlag = false;
	public Boolean VinHasBeenScanned = false;
	public boolean isValid = false;
	public boolean isOnOpcenterLoad=false;

	public String error="";
	
	public boolean isOnOpcenterLoad() {
		return isOnOpcenterLoad;
	}

	public void setIsOnOpcenterLoad(boolean valid) {
		this.isOnOpcenterLoad=valid;
	}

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

	public LoadItem()
	{

	}

	/**
	 * Sets only VIN, validity, error text and deck order; other fields keep their defaults and the
	 * saddle list starts empty.
	 */
	public LoadItem(String vin, boolean isvalid, String err,String deckorder)
	{
		this.VIN=vin;
		this.isValid=isvalid;
		this.error=err;
		this.DeckOrder=deckorder;
	}

	public LoadItem(String deckOrder, String vIN, String model, String color, String loc, Boolean mustNotPullLoad,
			Boolean mustBeFirstInLoad, Boolean mustBeLastInLoad, Boolean reDeckingOrderFlag)
	{
		this.DeckOrder = deckOrder;
		this.VIN = vIN;
		this.Model = model;
		this.Color = color;
		this.Loc = loc;
		this.MustNotPullLoad = mustNotPullLoad;
		this.MustBeFirstInLoad = mustBeFirstInLoad;
		this.MustBeLastInLoad = mustBeLastInLoad;
		this.ReDeckingFlag = reDeckingOrderFlag;
	}

	public boolean getVinHasBeenScanned(){return this.VinHasBeenScanned;}
	public void setVinHasBeenScanned(boolean name){this.VinHasBeenScanned = name;}

	public String getDeckOrder(){return this.DeckOrder;}
	public void setDeckOrder(String name){this.DeckOrder = name;}

	public String getVIN(){return this.VIN;}
	public void setVIN(String name){this.VIN = name;}

	public String getModel(){return this.Model;}
	public void setModel(String name){this.Model = name;}

	public String getColor(){return this.Color;}
	public void setColor(String name){this.Color = name;}

	public String getLoc(){return this.Loc;}
	public void setLoc(String name){this.Loc = name;}

	public boolean getReDeckingFlag(){return this.ReDeckingFlag;}
	public void setReDeckingFlag(boolean name){this.ReDeckingFlag = name;}

	public boolean getTowOnly(){return this.TowOnly;}
	public void setTowOnly(boolean name){this.TowOnly = name;}
	
	public int LoadSaddleCount() {return SaddleItems.size();}
	
	public void AddSaddleItem(SaddleItem newItem)
	{
		SaddleItems.add(newItem);
	}
	
	public void AddDeletedSaddleItem(SaddleItem delItem)
	{
		DeletedSaddleItems.add(delItem);
	}
	
	public void ClearSaddleItem()
	{
		SaddleItems.clear();
	}
	
	public void RemoveSaddleItem(SaddleItem deleteRecord)
	{
		// Removes the first element equal to deleteRecord; SaddleItem does not override equals, so
		// only the same instance matches, and a miss leaves the list unchanged.
		SaddleItems.remove(deleteRecord);
	}
	
	/**
	 * A negative index passes the size check and List.get throws IndexOutOfBoundsException; only
	 * indexes at or past the size yield null.
	 */
	public SaddleItem SaddleItem(int index)
	{
		//Return nothing if we are out of bounds
		if (index < SaddleItems.size()) {
			return SaddleItems.get(index);
		} else {
			return null;
		}
	}
}
