/*
 * Holds one configuration entry as four strings: section, name, value and option, each starting
 * empty. ConfigData builds one per CSV line and groups the records by their trimmed, upper-cased
 * section.
 */
package com.welrelin.android_opcenteryard_businessentity;

public class ConfigRecord {

	private String Section = "";
	private String Name = "";
	private String Value = "";
	private String Option = "";

	public ConfigRecord() {

	}

	/**
	 * Arguments come in the order section, name, value, option, and the CSV reader passes columns
	 * 0 to 3 in that same order.
	 */
	public ConfigRecord(String newSection, String newName, String newValue,
			String newOption) {
		Section = newSection;
		Name = newName;
		Value = newValue;
		Option = newOption;
	}

	public String getSection() {
		return Section;
	}

	public void setSection(String name) {
		Section = name;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String name) {
		Value = name;
	}

	public String getOption() {
		return Option;
	}

	public void setOption(String name) {
		Option = name;
	}

}
