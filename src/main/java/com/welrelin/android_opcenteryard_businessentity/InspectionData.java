/*
 * Builds the damage-code picker for a vehicle inspection from config data. It holds sections, each
 * with its own list of areas, plus one list of damage types and one of severities. A screen can
 * drive it by index: pick a section, then an area, then a type, then a severity. Each of those
 * setters rebuilds the code from the chosen entries and resets the choices after it. A screen can
 * also pass a whole code to SetDamageCode, which finds the section and the indexes that match it,
 * so both paths share and keep in step the indexes, the current section and the code. Section
 * indexes follow the Hashtable's key enumeration, which is also the order used to build
 * DamageSections().
 */
package com.welrelin.android_opcenteryard_businessentity;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("ALL")
public class InspectionData {
    public String ErrorMsg = "";

    public boolean DamageCodeIsValid() {
        // True unless a setter stored a negative index; 0, the blank or unmatched entry, still
        // counts as valid.
        return mDamageAreaIndex >= 0 && mDamageSeverityIndex >= 0 && mDamageTypeIndex >= 0;
    }

    public String getCurrentSection() {
        return this.mCurrentSection;
    }

    public int getSectionIndex() {
        return this.mSectionIndex;
    }

    public int getDamageAreaIndex() {
        return this.mDamageAreaIndex;
    }

    public int getDamageTypeIndex() {
        return this.mDamageTypeIndex;
    }

    public int getDamageSeverityIndex() {
        return this.mDamageSeverityIndex;
    }

    public String getDamageCode() {
        return GetDamageCode();
    }

    public void setDamageCode(String value) {
        SetDamageCode(value);
    }

    /**
     * Maps a section name to its list of areas; filled once by InitializeData and read in key
     * enumeration order by SetSectionIndex and SetDamageCode.
     */
    private Hashtable mSections;
    private ArrayList<SpinnerData> mSectionsList;
    private ArrayList<SpinnerData> secRecords;
    private ArrayList<SpinnerData> mDamageTypesList;
    private ArrayList<SpinnerData> mDamageSeverityList;
    /**
     * Together with mSeverityCode and mTypeCode, holds the last parts matched by SetDamageCode; a
     * part equal to its stored value is not searched again.
     */
    private String mAreaCode = "";
    private String mCurrentSection = "";
    private int mDamageAreaIndex = 0;
    private String mDamageCode = "";
    private int mDamageSeverityIndex = 0;
    private int mDamageTypeIndex = 0;
    /**
     * -1 means no section is chosen; the area, type and severity setters do nothing while it is
     * negative.
     */
    private int mSectionIndex = -1;
    private String mSeverityCode = "";
    private String mTypeCode = "";

    public InspectionData(ConfigData Config) {
        InitializeData(Config);
    }

    public void SetSectionIndex(int Index)
    {
        // Nothing happens when the index is unchanged and a section is already set. Keys are
        // counted until the count reaches Index: if the enumeration yields A, B, C and Index is 1,
        // the count goes 0 at A, 1 at B, and B becomes current. Index -1 stops at once and leaves
        // no section; an Index past the last key leaves the count on the last position with an
        // empty section name.
        if (this.mSectionIndex != Index || this.mCurrentSection.length() == 0) {
            this.mSectionIndex = -1;
            this.mCurrentSection = "";
            Enumeration<String> enumKey = this.mSections.keys();
            while (enumKey.hasMoreElements() && this.mSectionIndex != Index) {
                String key = enumKey.nextElement();
                this.mSectionIndex++;
                if (this.mSectionIndex == Index) {
                    this.mCurrentSection = key;
                }
            }
            // A new section invalidates the code and any area, type and severity picked under the
            // old one, so all are cleared.
            this.mDamageCode = "";
            this.mAreaCode = "";
            this.mTypeCode = "";
            this.mSeverityCode = "";
            this.mDamageAreaIndex = 0;
            this.mDamageTypeIndex = 0;
            this.mDamageSeverityIndex = 0;
        }
    }

    public void SetDamageAreaIndex(int Index)
    {
        if (mSectionIndex >= 0) {
            // Choosing another area resets type and severity to 0 and makes the code just the
            // area's value; passing the current index changes nothing.
            if (Index != this.mDamageAreaIndex) {
                this.mDamageTypeIndex = 0;
                this.mDamageSeverityIndex = 0;
                this.mDamageAreaIndex = Index;
                if (this.mCurrentSection.length() > 0) {
                    ArrayList al = (ArrayList) this.mSections.get(this.mCurrentSection);
                    this.mDamageCode = EntryValue(al, Index);
                }
            }
        }
    }

    public void SetDamageTypeIndex(int Index)
    {
        if ((mSectionIndex >= 0) && (mDamageAreaIndex >= 0)) {
            // The code is rebuilt as the area's value followed by the type's, dropping any
            // severity part, which is why severity goes back to 0; a negative Index is stored but
            // leaves the code as it was.
            if (Index != this.mDamageTypeIndex) {
                this.mDamageSeverityIndex = 0;
                this.mDamageTypeIndex = Index;
                if (Index >= 0) {
                    ArrayList al = (ArrayList) this.mSections.get(this.mCurrentSection);
                    this.mDamageCode = EntryValue(al, mDamageAreaIndex);
                    this.mDamageCode += EntryValue(this.mDamageTypesList, Index);
                }
            }
        }
    }

    public void SetDamageSeverityIndex(int Index)
    {
        if ((mSectionIndex >= 0) && (mDamageAreaIndex >= 0) && (mDamageTypeIndex >= 0)) {
            if (Index != this.mDamageSeverityIndex) {
                this.mDamageSeverityIndex = Index;
                if (Index >= 0) {
                    // The full code joins the area value, the type value and the severity value,
                    // each read through EntryValue with the stored indexes, so the three must be
                    // chosen in that order.
                    ArrayList al = (ArrayList) this.mSections.get(this.mCurrentSection);
                    this.mDamageCode = EntryValue(al, mDamageAreaIndex);
                    this.mDamageCode += EntryValue(this.mDamageTypesList, mDamageTypeIndex);
                    this.mDamageCode += EntryValue(this.mDamageSeverityList, Index);
                }
            }
        }
    }

    /**
     * The value an index points at. Indexes count a blank first entry, as SetDamageCode's do: a
     * list that has it maps Index straight onto the list; one without it (the screen adds it when
     * it shows the list) holds that entry at Index - 1, e.g. Index 2 reads get(1), and Index 0
     * gives "".
     */
    private static String EntryValue(ArrayList<SpinnerData> list, int Index) {
        int increment = list.get(0).getName().equals("") ? 0 : -1;
        return Index + increment >= 0 ? list.get(Index + increment).getValue() : "";
    }

    public ArrayList<SpinnerData> DamageSections() {
        return this.mSectionsList;
    }

    /**
     * Returns the list held in the table, not a copy, or null for a section name that is not
     * there.
     */
    public ArrayList<SpinnerData> DamageAreas(String SectionName) {
        return (ArrayList) this.mSections.get(SectionName);
    }

    public ArrayList<SpinnerData> DamageTypes() {
        return this.mDamageTypesList;
    }

    public ArrayList<SpinnerData> DamageSeverity() {
        return this.mDamageSeverityList;
    }


    private String GetDamageCode() {
        return mDamageCode;
    }

    /**
     * Fields are cleared here as well because SetSectionIndex does nothing when the index is
     * already 0 and a section is set.
     */
    public void Reset() {
        this.mDamageCode = "";
        this.mAreaCode = "";
        this.mTypeCode = "";
        this.mSeverityCode = "";
        this.mDamageAreaIndex = 0;
        this.mDamageTypeIndex = 0;
        this.mDamageSeverityIndex = 0;
        SetSectionIndex(0);
    }

    // Splits the code into area (chars 0-2), type (2-4) and severity (4-5) and
    // locates the matching spinner indexes; returns false if a part is not found.
    public boolean SetDamageCode(String Code) {
        boolean retval = true;

        // The code is kept as given whatever the search finds, and getDamageCode returns it.
        this.mDamageCode = Code;

        // A code shorter than two characters holds no area, so everything is reset; Reset empties
        // mDamageCode, hence it is set again.
        if (Code.length() < 2) {
            Reset();
            this.mDamageCode = Code;
        } else {
            String areaCode = Code.substring(0, 2);
            // A changed area is looked for in each section in enumeration order, stopping at the
            // first match; the counter advances once per section, so mSectionIndex ends on the
            // section that matched.
            if (!areaCode.equals(this.mAreaCode)) {
                this.mAreaCode = "";
                mDamageAreaIndex = 0;
                Enumeration<String> enumKey = this.mSections.keys();
                retval = false;
                mSectionIndex = -1;
                while (enumKey.hasMoreElements() && mDamageAreaIndex == 0) {
                    String key = enumKey.nextElement();
                    ArrayList<SpinnerData> al = (ArrayList<SpinnerData>) this.mSections.get(key);
                    this.mSectionIndex++;
                    // List positions become spinner indexes. A list whose first name is blank
                    // already holds that row, so the position is used as is; otherwise 1 is added
                    // for the blank row the screen shows, e.g. a match at position 2 gives index
                    // 3.
                    int increment = 1;
                    if (al.get(0).getName().toString().equals("")) {
                        increment = 0;
                    }
                    for (SpinnerData data : al) {
                        if (data.getValue().equals(areaCode)) {
                            mAreaCode = areaCode;
                            mDamageAreaIndex = al.indexOf(data) + increment;
                            mCurrentSection = key;
                            retval = true;
                            break;
                        }
                    }
                }
            }
        }

        // Index 0 here means no area was matched, so the section falls back to 0, name and index.
        if (mDamageAreaIndex == 0) {
            mAreaCode = "";
            this.mSectionIndex = 0;
            this.mCurrentSection = this.mSections.isEmpty() ? "" : this.mSectionsList.get(0).getName();
        }

        // The type is looked up only once an area matched; e.g. for "0102" with area "01" found,
        // "02" is searched, and severity stays 0 because the code is shorter than 5.
        if ((mDamageAreaIndex > 0) && (mDamageCode.length() >= 4)) {
            String typeCode = Code.substring(2, 4);
            if (!typeCode.equals(mTypeCode)) {
                retval = false;
                mDamageTypeIndex = 0;
                for (SpinnerData data : this.mDamageTypesList) {
                    int increment = 1;
                    if (this.mDamageTypesList.get(0).getName().toString().equals("")) {
                        increment = 0;
                    }
                    if (data.getValue().equals(typeCode)) {
                        mDamageTypeIndex = this.mDamageTypesList.indexOf(data) + increment;
                        mTypeCode = typeCode;
                        retval = true;
                        break;
                    }
                }
            }
        } else {
            // Without a matched area or enough characters the type is cleared, so the next call
            // searches for it again.
            this.mTypeCode = "";
            mDamageTypeIndex = 0;
        }

        if ((mDamageAreaIndex > 0) && (mDamageCode.length() >= 5)) {
            String severityCode = Code.substring(4, 5);
            if (!severityCode.equals(this.mSeverityCode)) {
                retval = false;
                mDamageSeverityIndex = 0;
                for (SpinnerData data : this.mDamageSeverityList) {
                    int increment = 1;
                    if (this.mDamageSeverityList.get(0).getName().toString().equals("")) {
                        increment = 0;
                    }
                    if (data.getValue().equals(severityCode)) {
                        mDamageSeverityIndex = this.mDamageSeverityList.indexOf(data) + increment;
                        mSeverityCode = severityCode;
                        retval = true;
                        break;
                    }
                }
            }
        } else {
            mSeverityCode = "";
            mDamageSeverityIndex = 0;
        }

        return retval;
    }

    private void InitializeData(ConfigData Config) {
        ConfigRecord[] areas = Config.Section("InspectionArea");
        this.mSections = new Hashtable<String, ArrayList<SpinnerData>>();
        if (areas.length > 0) {
            String separator = ":";
            for (ConfigRecord a : areas) {
                // The record is copied so that renaming it leaves the config's own record
                // unchanged.
                ConfigRecord area = new ConfigRecord(a.getSection(), a.getName(), a.getValue(), a.getOption());
                // Each name must read section:area, and the part after the colon becomes the
                // area's name; a name without a colon throws at name[1].
                String name[] = area.getName().split(separator);
                String sectionName = name[0];
                area.setName(name[1]);
                if (mSections.containsKey(sectionName)) {
                    ((ArrayList<SpinnerData>) (this.mSections.get(sectionName))).add(new SpinnerData(area.getValue(), area.getName()));
                } else {
                    ArrayList<SpinnerData> list = new ArrayList<SpinnerData>();
                    list.add(new SpinnerData(area.getValue(), area.getName()));
                    mSections.put(sectionName, list);
                }
                // The section list is rebuilt after every record from the table's keys. After the
                // loop it holds one entry per section, using the key for both values, in the order
                // SetSectionIndex counts.
                this.mSectionsList = new ArrayList<SpinnerData>();
                Enumeration<String> enumKey = this.mSections.keys();
                while (enumKey.hasMoreElements()) {
                    String key = enumKey.nextElement();
                    this.mSectionsList.add(new SpinnerData(key, key));
                }
            }
        }

        // Makes the first section current from the start.
        SetSectionIndex(0);

        // Damage types are loaded only when at least one section exists, while severities below
        // are loaded in either case.
        if (this.mSections.size() > 0) {
            ConfigRecord[] codes = Config.Section("InspectionDamage");
            if (codes.length > 0) {
                this.mDamageTypesList = new ArrayList<SpinnerData>();
                for (int i = 0; i < codes.length; i++) {
                    this.mDamageTypesList.add(new SpinnerData(codes[i].getValue(), codes[i].getName()));
                }
            }
        }

        {
            ConfigRecord[] codes = Config.Section("InspectionSeverity");
            if (codes.length > 0) {
                this.mDamageSeverityList = new ArrayList<SpinnerData>();
                for (int i = 0; i < codes.length; i++) {
                    this.mDamageSeverityList.add(new SpinnerData(codes[i].getValue(), codes[i].getName()));
                }
            }
        }

    }

}
