package com.welrelin.android_opcenteryard_businessentity;

import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Config records grouped by section name, normalised to trimmed upper case. Each section keeps its
 * records in insertion order.
 */
public class ConfigData {

	private Hashtable mSections = new Hashtable();
	private String filename = "config.txt";

	// methods for managing the collection of Config records and sections
	public void AddRecord(ConfigRecord newRecord) {
		// add a new data record to the collection, use the Section
		// As the key value into the hashtable

		// normalise the section for consistent retrieval later
		String sValue = newRecord.getSection().trim().toUpperCase();

		// for this section use the key value to retrieve the
		// List that we store our section data in
		ArrayList<ConfigRecord> thisSectionList = (ArrayList<ConfigRecord>) mSections
				.get(sValue);

		// no list yet so we need to add a new item to the collection
		if (thisSectionList == null) {
			thisSectionList = new ArrayList<ConfigRecord>();
			thisSectionList.add(newRecord);
			mSections.put(sValue, thisSectionList);
		} else {
			try {
				thisSectionList.add(newRecord);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Hashtable iteration order is unspecified, so the order of sections in the result is
	 * arbitrary; order within a section is kept.
	 */
	public ConfigRecord[] Records() {
		// retrieve an array of all the records for all sections
		// returns an empty array if no sections

		ArrayList<ConfigRecord> myArray;
		int i = 0;
		int c = 0;

		// first run through our Sections and get a total count
		for (Object val : mSections.values()) {
			myArray = (ArrayList<ConfigRecord>) val;
			c += myArray.size();
		}

		// create a new array large enough to store all records
		ConfigRecord[] recArray = new ConfigRecord[c];

		// now run through our sections and their records and add them
		for (Object val : mSections.values()) {
			myArray = (ArrayList<ConfigRecord>) val;
			for (ConfigRecord rec : myArray) {
				recArray[i++] = rec;
			}
		}

		return recArray;
	}

	/**
	 * Lookup ignores case and surrounding whitespace. An unknown section gives an empty array,
	 * never null. A null name throws.
	 */
	public ConfigRecord[] Section(String Section) {
		// returns all the records in the named section
		// returns an empty array if none

		ArrayList<ConfigRecord> myArray;
		int i = 0;
		String sSection = Section.trim().toUpperCase();
		ConfigRecord[] secArray;

		myArray = (ArrayList<ConfigRecord>) mSections.get(sSection);

		if (myArray != null) {
			secArray = new ConfigRecord[myArray.size()];

			for (ConfigRecord rec : myArray) {

				if (rec.getSection().toUpperCase().equals(sSection)) {
					secArray[i++] = rec;
				}
			}
		} else {
			secArray = new ConfigRecord[0];
		}

		return secArray;
	}

	/**
	 * Reads the global config through AppState, not this instance. Each SpinnerData is built from
	 * the record's value and name, in that order.
	 */
	public ArrayList<SpinnerData> spinData(String Section) {

		ArrayList<SpinnerData> locts = new ArrayList<SpinnerData>();
		SpinnerData obj;

		String sSection = Section.trim().toUpperCase();

		ConfigRecord[] myConfigArray = AppState.getConfigData().Section(
				sSection);

		for (ConfigRecord rec : myConfigArray) {

			if (rec.getSection().toUpperCase().equals(sSection)) {
				obj = new SpinnerData(rec.getValue(), rec.getName());
				locts.add(obj);
			}
		}

		return locts;
	}

	/**
	 * Each CSV line needs at least four fields. A shorter line throws, and the catch stops loading
	 * while keeping the records already added.
	 */
	public void ReadFromFile() {
		try {

			String FILE_PATH = "/data/data/com.yardmanagement/files";

			File FILENAME = new File(FILE_PATH + "/" + filename);
			// A missing file leaves the collection unchanged. Otherwise records are added in file
			// order.
			if (FILENAME.exists()) {

				// Create a new ArrayList
				ArrayList<String[]> CSVLinesCollection = new ArrayList<String[]>();

				InputStream fis = new FileInputStream(FILE_PATH + "/"
						+ filename);

				CSVReader reader = new CSVReader(new InputStreamReader(fis));

				String[] next;
				// Loop through the file and add a record for each line
				ConfigRecord newRecord;
				String section;
				String name;
				String option;
				String value;

				while ((next = reader.readNext()) != null) {

					section = next[0].toString();
					name = next[1].toString();
					value = next[2].toString();
					option = next[3].toString();
					newRecord = new ConfigRecord(section, name, value, option);

					Log.w("ReadRecord", section + "," + name + "," + value
							+ "," + option);

					AddRecord(newRecord);

				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
