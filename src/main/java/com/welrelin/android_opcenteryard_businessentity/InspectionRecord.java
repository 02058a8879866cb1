/*
 * Collects one vehicle inspection as the user fills it in: VIN, color, key code, comment, a clean
 * flag, damage records, loose equipment and options. Options start in an available list loaded
 * from the "TruckOption" config section. Picking one moves it to the selected list, and unpicking
 * it moves it back. Top inspections load from "TopInspections" at the same time. The array getters
 * hand out copies of the lists, and Clear empties the record and reloads the available options
 * from the same config.
 */
package com.welrelin.android_opcenteryard_businessentity;

import java.util.ArrayList;

public class InspectionRecord {

	/**
	 * Code given to every option the user types in.
	 */
	final String USER_DEFINED_OPTION_CODE = "0";
	private ConfigData mConfigData;
	/**
	 * False at start; flipped by ToggleClean and set false again by Clear.
	 */
	private boolean _clean;
	private ArrayList<Option> mAvailableOptions = new ArrayList<Option>();
	private ArrayList<TopInspections> mTopInspections = new ArrayList<TopInspections>();
	private ArrayList<DamageRecord> mDamageRecords = new ArrayList<DamageRecord>();
	private ArrayList<LooseEquipment> mSelectedLooseEquipment = new ArrayList<LooseEquipment>();
	private ArrayList<Option> mSelectedOptions = new ArrayList<Option>();
    private static final boolean DamageRecord = false;

	/**
	 * Takes the app's config data, so Clear() can reload options from it; the option lists stay
	 * empty until then.
	 */
	public InspectionRecord() {
		this.mConfigData = AppState.getConfigData();
	}

    public int DamageCodeStandardID;

    public int getDamageCodeStandardID() {
        return DamageCodeStandardID;
    }

    public void setDamageCodeStandardID(int damageCodeStandardID) {
        this.DamageCodeStandardID = damageCodeStandardID;
    }

    /**
     * Loads the available options and top inspections at once, unlike the no-argument constructor.
     */
    public InspectionRecord(ConfigData NewConfigData) {
		this.mConfigData = NewConfigData;
		InitializeAvailableOptions();
	}

    public boolean getClean(){
        return _clean;
    }

	public String ColorCode = "";
	public String ColorName = "";
	public String Comment = "";
	public String InspectionType = "";
	public String KeyCode = "";
    public String Vin = "";
	public int ImageCount = 0;

	public Option[] getSelectedOptions() {
		return GetSelectedOptions();
	}

	public Option[] getAvailableOptions() {
		return GetAvailableOptions();
	}

	public TopInspections[] getTopInspections() {
		return GetTopInspections();
	}

	public DamageRecord[] getDamageRecords() {
		return GetDamageRecords();
	}

	public int getDamageCount() {
		return mDamageRecords.size();
	}

	/**
	 * True as soon as any damage record needs an explanation; false when there are none.
	 */
	public boolean CommentRequired() {
		boolean result = false;
		DamageRecord[] recs = getDamageRecords();		
		if (recs.length > 0) {
			for (DamageRecord rec : recs) {
				if (rec.RequiresExplanation()) {
					result = true;
					break;
				}
			}			
		} 
		return result;
	}

	public boolean HasComment() {
		return ( Comment != null && !Comment.isEmpty());
	}

	/**
	 * Null and empty strings both count as blank; ColorName, Comment, InspectionType and the clean
	 * flag are not checked.
	 */
	public boolean IsEmpty() {
		return (Vin == null || Vin.isEmpty())
				&& (ColorCode == null || ColorCode.isEmpty())
				&& (KeyCode == null || KeyCode.isEmpty())
				&& getDamageCount() == 0
				&& getOptionCount() == 0
				&& getLooseCount() == 0;
	}

	public int getOptionCount() {
		return mSelectedOptions.size();
	}

	public int getLooseCount() {
		return mSelectedLooseEquipment.size();
	}

	public void ToggleClean() {
		_clean = !_clean;
	}

	public void AddUserDefinedOption(String OptionText) {
		Option typed = new Option(OptionText, USER_DEFINED_OPTION_CODE);
		// The flag makes UnSelectOption drop this option instead of moving it into the available
		// list.
		typed.mUserDefined = true;
		mSelectedOptions.add(typed);
	}

	/**
	 * The position is in the available list, which shifts each time an option is selected; -1 when
	 * no option has the code.
	 */
	public int IndexOfOptionCode(String Code) {
		for (int i = 0; i < mAvailableOptions.size(); i++) {
			if (mAvailableOptions.get(i).getCode().equals(Code)) {
				return i;
			}
		}
		return -1;
	}

	public boolean SelectOptionByCode(String Code) {
		boolean result = false;
		for (int i = 0; i < mAvailableOptions.size(); i++) {
			for(Option opt : mAvailableOptions){
				if(opt.getCode().equals(Code)){
					
				}
			}
			// The first available option with the code is moved to the selected list. Returns
			// false when none matches, which includes an option already selected, since selecting
			// removes it from the available list.
			if (mAvailableOptions.get(i).getCode().equals(Code)) {
				SelectOption(i);
				result = true;
				break;
			}
		}
		return result;
	}

	public void SelectOption(int index) {
			// Index refers to the available list and must be in range; the same object is added
			// before it is removed.
			mSelectedOptions.add(mAvailableOptions.get(index));
			mAvailableOptions.remove(index);
	}

	public void UnSelectOption(int index) {
		// Index refers to the selected list; only options that came from config go back to the
		// available list.
		if (!mSelectedOptions.get(index).UserDefined()) {
			mAvailableOptions.add(mSelectedOptions.get(index));
		}

		mSelectedOptions.remove(index);
	}

	public void AddTextLoose(String OptionText) {
		// Loose equipment entered as text always gets code "00".
		mSelectedLooseEquipment.add(new LooseEquipment(OptionText, "00"));
	}

	public void AddDamageRecord(DamageRecord NewDamageRecord) {
		// A record whose full code is already present is ignored. New records go to the front, so
		// getDamageRecords lists the newest first, and RemoveDamageRecord's index follows that
		// order.
		for(DamageRecord r : mDamageRecords) {
			if ( r.getFullCode().equals(NewDamageRecord.getFullCode()) ) {
				return;
			}
		}
		mDamageRecords.add(0, NewDamageRecord);
	}

	public void RemoveDamageRecord(int i) {
		mDamageRecords.remove(i);
	}

	public void Clear() {
		_clean = false;
		InspectionType = "";
		ColorName = "";
		ColorCode = "";
		Comment = "";
		KeyCode = "";
		Vin = "";
		mDamageRecords.clear();
		mSelectedOptions.clear();
		mSelectedLooseEquipment.clear();
		// Refilling from config brings back every option that had been selected; ImageCount and
		// DamageCodeStandardID keep their values.
		InitializeAvailableOptions();
	}

	private DamageRecord[] GetDamageRecords() {
		// Only the array is new; the records in it are the same objects the list holds.
		DamageRecord[] records = new DamageRecord[mDamageRecords.size()];
		int index = 0;
		for (DamageRecord dr : mDamageRecords) {
			records[index++] = dr;
		}		
		return records;
	}

	private Option[] GetSelectedOptions() {
		Option[] selected =new Option[ mSelectedOptions.size()];
		int index = 0;
		for (Option o : mSelectedOptions) {
			selected[index++] = o;
		}
		return selected;
	}

	private Option[] GetAvailableOptions() {
		Option[] avail = new Option[mAvailableOptions.size()];
		int index = 0;
		for (Option o : mAvailableOptions) {
			avail[index++] = o;
		}
		return avail;
	}

	private TopInspections[] GetTopInspections() {
		TopInspections[] inspections = new TopInspections[mTopInspections.size()];
		int index = 0;
		for (TopInspections i : mTopInspections) {
			inspections[index++] = i;
		}
		return inspections;
	}
	
	private LooseEquipment[] GetSelectedLooseEquipment() {
		LooseEquipment[] records = new LooseEquipment[mSelectedLooseEquipment.size()];
		int index = 0;
		for (LooseEquipment le : mSelectedLooseEquipment) {
			records[index++] = le;
		}		
		return records;
	}

	private void InitializeAvailableOptions() {
		// Both lists are cleared before reloading, so repeated calls do not duplicate entries.
		mAvailableOptions.clear();
		ConfigRecord[] options = this.mConfigData.Section("TruckOption");
		for (ConfigRecord o : options) {
			mAvailableOptions.add(new Option(o.getName(), o.getValue()));
		}
		mTopInspections.clear();
		options = this.mConfigData.Section("TopInspections"); 
		for (ConfigRecord o: options) {
			mTopInspections.add(new TopInspections(o.getName(), o.getValue()));
		}
	}

}
