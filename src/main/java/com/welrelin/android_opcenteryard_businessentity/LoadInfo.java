package com.welrelin.android_opcenteryard_businessentity;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one load: its items in deck order, the load's dimensions, and a result flag and message.
 * ToString flattens all of it into one CSV line.
 */
public class LoadInfo 
{	
	public  List<LoadItem> LoadItems = new ArrayList<LoadItem>();
	public String loadNo = "";
	public String loadStatus = "";
	public boolean BypassSaddles = false;
	public String loadType = "";
	public String deckingBay = "";
	public String LengthFeet = "";
	public String LengthInch = "";
	public String HeightFeet = "";
	public String HeightInch = "";
	/**
	 * Set together with ErrorMessage to report whether the request that filled this load
	 * succeeded.
	 */
	public boolean Success;
	public String ErrorMessage = "";
	
	public  List<LoadItem> getLoadItems() {
		return LoadItems;
	}

	public  void setLoadItems(List<LoadItem> loadItems) {
		LoadItems = loadItems;
	}
	
	public LoadInfo()
	{

	}
	
	public int LoadItemCount()
	{
		return LoadItems.size();
	}
	
	public int LoadItemSaddleCount()
	{
		int totalCount = 0;
		for(LoadItem mLoadItem: LoadItems)
		{
			totalCount += mLoadItem.LoadSaddleCount();
		}
		return totalCount;
	}
	
	public void AddLoadItem(LoadItem newItem)
	{
		LoadItems.add(newItem);
	}
	
	public void RemoveLoadItem(LoadItem newItem)
	{
		LoadItems.remove(newItem);
	}
	
	public void ClearLoadItems()
	{
		LoadItems.clear();
	}
	
	/**
	 * Only the upper bound is checked. A negative index still reaches get and throws
	 * IndexOutOfBoundsException.
	 */
	public LoadItem LoadItem(int index)
	{
		//Return nothing if we are out of bounds
		if (index < LoadItems.size()) {
			return LoadItems.get(index);
		} else {
			return null;
		}
	}
	
	/**
	 * Matches the whole VIN, ignoring case, and returns its position in LoadItems, or -1 when no
	 * item matches.
	 */
	public int LoadItemIndex(String vin)
	{
		 int tmpindex = 0;
		 
		 for(LoadItem tmpItem: getLoadItems())
		 {
			 if(tmpItem.getVIN().toUpperCase().equals(vin.toUpperCase()))
			 {
				 return tmpindex;
			 }
			 else
			 {
				tmpindex = tmpindex + 1; 
			 }
		 }
		 tmpindex = -1;
		 return tmpindex;
	}
	
	public LoadItem[] GetLoadItems()
	{
		LoadItem [] items = new LoadItem[LoadItems.size()];
		for(int i=0; i<LoadItems.size(); ++i)
		{
			items[i]=LoadItems.get(i);
		}
		return items;
	}
	
	public Boolean IsLoadCompete()
	{
		// A load counts as complete when it has at most one more item than the saddles across all
		// items. For example, 3 items with 2 saddles gives 3 <= 3, which is true, while 4 items
		// with 2 saddles is false.
		if(this.LoadItemCount() <= this.LoadItemSaddleCount() + 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public String IsVinOnLoad(String testVin)
	{
		return IsVinOnLoad(testVin, false);
	}
	
	/**
	 * Matches testVin against the tail of each item's VIN, ignoring case, and stops at the first
	 * hit. Returns the full VIN, or "" when nothing matches. For a 17-character VIN and an
	 * 8-character testVin, the compared part is substring(9, 17).
	 */
	public String IsVinOnLoad(String testVin, boolean setScannedFlag)
	{
		int startVIN = 1;
		int endVIN = 8;
		
		String shortVin = "123456789".substring(startVIN - 1, endVIN);
		String foundVin = "";
		try 
		{
			for(LoadItem li: LoadItems)
			{
				// An item whose VIN is shorter than testVin is skipped, so the substring start
				// can't go negative.
				if (testVin.length() <= li.getVIN().length())
				{
					int x = li.getVIN().length() - testVin.length();
					int y = li.getVIN().length();
					shortVin = li.getVIN().substring(x, y);
					
					if(shortVin.equalsIgnoreCase(testVin))
					{
						//found it
						foundVin = li.getVIN();
						
						if (setScannedFlag) {
							li.setVinHasBeenScanned(true);
						}
						//if its a loose load check to see if its loaded on the deck
						if (li.getSaddleItems().size() > 0)
						{
							//its not loose, lets flag it
							li.setVinHasBeenScanned(true);
						}
						break;
					}
				}
			}
		} 
		catch(Exception e) 
		{
			// Any exception is logged here, and the VIN found so far is returned, or "" if none
			// was found.
			Log.d("IsVinOnLoad", e.getMessage());
		}
		return foundVin;
	}
	
	//searchs through list of LoadItems and searchs 
	//for a VIN or shortVin that equalsIgnoreCase to testVin
	//if found it returns that loadItem's order number
	//if not found it returns "0"
	public String VinPosition(String testVin)
	{
		String deckOrder = "0";
		for(LoadItem li: LoadItems)
		{
			// Same tail match as IsVinOnLoad, but it returns the item's deck order and leaves the
			// scanned flag alone.
			if (testVin.length() <= li.getVIN().length())
			{
				String shortVin = li.getVIN().substring(li.getVIN().length() - testVin.length(), li.getVIN().length());
				if(shortVin.toUpperCase().equals(testVin.toUpperCase()))
				{
					//finds position
					deckOrder = li.getDeckOrder();
					break;
				}
			}
		}
		return deckOrder;
	}
	
	public String VinPositionFromShortVin(String testVin)
	{
		String deckOrder = "0";
		for(LoadItem loadItem: this.LoadItems)
		{
			// Always compares the last 8 characters, so a testVin of any other length never
			// matches. An item VIN shorter than 8 characters throws
			// StringIndexOutOfBoundsException.
			String newVinShort = loadItem.getVIN().substring(loadItem.getVIN().length() - 8);
			if (testVin.equalsIgnoreCase(newVinShort))
			{
				deckOrder = loadItem.getDeckOrder();
				break;
			}
		}
		
		return deckOrder;
	}
	 
	/**
	 * Field order is: item count, then for each item its VIN, DeckOrder, ReDeckingFlag, saddle
	 * count and saddle numbers, then the four dimensions. The saddle count tells a reader how many
	 * numbers follow. One item with 2 saddles gives 1 + 4 + 2 + 4 = 11 fields.
	 */
	public String ToString() 
	{
		String tStr = "";
		tStr = AddToCsv(tStr, LoadItems.size() + "");
		for(LoadItem tmpItem: LoadItems)
		{
			tStr = AddToCsv(tStr, tmpItem.VIN);
			tStr = AddToCsv(tStr, tmpItem.DeckOrder);
			tStr = AddToCsv(tStr, tmpItem.ReDeckingFlag.toString());
			tStr = AddToCsv(tStr, tmpItem.LoadSaddleCount() + "");
			for(SaddleItem saddleItem: tmpItem.SaddleItems)
			{
				tStr = AddToCsv(tStr, saddleItem.SaddleNumber);
			}
		}
		tStr = AddToCsv(tStr, LengthFeet);
		tStr = AddToCsv(tStr, LengthInch);
		tStr = AddToCsv(tStr, HeightFeet);
		tStr = AddToCsv(tStr, HeightInch);

		return tStr;
	}

	/**
	 * An empty newItem still gets its comma, leaving an empty unquoted field, so later fields keep
	 * their positions.
	 */
	public String AddToCsv(String currString, String newItem)
	{
		//if current string isnt empty add comma first
		if (currString.length() > 0){currString += ",";}
		//if newItem is an empty string just return the current string
		if (newItem.length() <= 0){return currString;}

		//Look for double quotes inside string, if present then replace
		//that instance with two double quotes
		int start = 0;
		while (start < newItem.length())
		{
			start = newItem.indexOf("\"", start);
			if (start >= 0)
			{
				newItem = new StringBuilder(newItem).insert(start, "\"").toString();
				// Skip past both quotes of the doubled pair so the same quote isn't found again.
				// For a"b, the quote at 1 becomes a""b and the search resumes at 3.
				start += 2;
			}
			else
			{
				//newItem does not contain a double quote
				break;
			}
		}
		//finally append newItem surrounded by double quotes
		currString += "\"" + newItem + "\"";

		return currString;
	}
	
	public boolean getSuccess() {
		return Success;
	}
	
	public void setSuccess(boolean name) {
		Success = name;
	}
	
	public String getErrorMessage() {
		return ErrorMessage;
	}
	
	public void setErrorMessage(String name) {
		ErrorMessage = name;
	}
}
