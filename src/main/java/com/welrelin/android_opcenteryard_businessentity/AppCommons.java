/*
 * Application subclass that keeps process-wide state in static fields. That state covers the
 * driver code, the terminal and user names, the current load and the load being validated, the
 * assigned yellow tag, noCnctvtyCount and whether the transmit queue is running. Most fields are
 * public and are also reachable through static getters and setters, so both routes change the same
 * value. Validated load items build up without duplicates until they are cleared, and the
 * inspection record is built from the app configuration on first access.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppCommons extends Application {

	public static String mDriverCode;
	public static String mTerminalName;

	public static String mUserName;

	public static boolean mColorSetting = false;

	public static LoadInfo mLoadInfo;

	public static String mYellowTagAssigned;

	public static LoadInfo mLoadToValidateInfo;

	private static int noCnctvtyCount = 0;

	public static boolean isTransmitQueueRunnning;

	/**
	 * The only per-instance state. Unlike the static fields, it is reached through the Application
	 * object.
	 */
	private Context _bgServiceContext;

	public void setServiceContext(Context context) {
		_bgServiceContext = context;
	}

	public Context getServiceContext() {
		return _bgServiceContext;
	}

	private static InspectionRecord mInspectionRecord = null;

	private static List<LoadItem> validatedLoadItems = new ArrayList<LoadItem>();

	public static boolean getIsTransmitQueueRunnning() {
		return isTransmitQueueRunnning;
	}

	public static void setIsTransmitQueueRunnning(boolean value) {
		isTransmitQueueRunnning = value;
	}

	public static int getNoCnctvtyCount() {
		return noCnctvtyCount;
	}

	public static void setNoCnctvtyCount(int value) {
		noCnctvtyCount = value;
	}

	public static String getDriverCode() {
		return mDriverCode;
	}

	public static void setDriverCode(String value) {
		mDriverCode = value;
	}

	public static String getTerminalName() {
		return mTerminalName;
	}

	public static void setTerminalName(String value) {
		mTerminalName = value;
	}

	public static String getUserName() {
		return mUserName;
	}

	public static void setUserName(String value) {
		mUserName = value;
	}

	public static boolean getColorImage() {
		return mColorSetting;
	}

	public static void setColorImage(boolean value) {
		mColorSetting = value;
	}

	public static LoadInfo getCurrentLoadInfo() {
		return mLoadInfo;
	}

	public static void setCurrentLoadInfo(LoadInfo ldInfo) {
		mLoadInfo = ldInfo;
	}

	public static LoadInfo getLoadToValidateInfo() {
		return mLoadToValidateInfo;
	}

	public static void setLoadToValidateInfo(LoadInfo ldInfo) {
		mLoadToValidateInfo = ldInfo;
	}

	/**
	 * Returns the shared list itself, so a caller's changes alter the collection every other
	 * caller sees.
	 */
	public static List<LoadItem> getValidatedLoadItems() {
		return validatedLoadItems;
	}

	/**
	 * Adds the item only if no element in the list equals it by LoadItem.equals. For example,
	 * adding the same item twice leaves a single entry. The scan is linear and keeps going after a
	 * match.
	 */
	public static void setValidatedLoadItems(LoadItem validatedLoadItem) {
		boolean exists = false;
		for (LoadItem l : AppCommons.getValidatedLoadItems()) {
			if (l.equals(validatedLoadItem)) {
				exists = true;
			}
		}
		if (!exists) {
			validatedLoadItems.add(validatedLoadItem);
		}
	}

	public static void clearValidatedLoadItems() {
		validatedLoadItems.clear();
	}

	public static String getYellowTagAssigned() {
		return mYellowTagAssigned;
	}

	public static void setYellowTagAssigned(String value) {
		mYellowTagAssigned = value;
	}

	/**
	 * Built from AppState.getConfigData() on first access. Calling setInspectionRecord(null) makes
	 * the next call build a fresh one.
	 */
	public static InspectionRecord getInspectionRecord() {

		if (mInspectionRecord == null) {
			mInspectionRecord = new InspectionRecord(AppState.getConfigData());
		}

		return mInspectionRecord;
	}

	public static void setInspectionRecord(InspectionRecord value) {
		mInspectionRecord = value;
	}

}
