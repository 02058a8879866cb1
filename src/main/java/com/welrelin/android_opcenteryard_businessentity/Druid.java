/*
 * Builds a three-part identifier string, "a-b-c", from a driver code and a phone number, each
 * scaled by a factor taken from the current UTC day of month and hour.
 */
package com.welrelin.android_opcenteryard_businessentity;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Druid {

	/**
	 * Null or empty DriverCode returns "0". Otherwise DriverCode must be base-36 text and
	 * PhoneNumber decimal digits, or Long.parseLong throws. Worked example at day 5, hour 0, so
	 * Day is 8 and Hour is 3, with DriverCode "A1" and PhoneNumber "100": 361*3=1083 in hex is
	 * "43b", 8*3=24 in octal is "30", and 100*8=800 in hex is "320", which gives "43b-30-320".
	 */
	public static String createDRUID(String DriverCode, String PhoneNumber) {
		String sDruid = new String("0");

		if ((DriverCode != null) && (DriverCode.length() > 0)) {
			int Day = Druid.getDayOfMonth() + 3;
			int Hour = Druid.getHourOfDay() + 3;
			long lDriverCode = Long.parseLong(DriverCode, 36) * Hour;
			long lPhoneNumber = Long.parseLong(PhoneNumber, 10) * Day;
			sDruid = Long.toString(lDriverCode, 16);
			sDruid = sDruid + "-";
			sDruid = sDruid + Long.toString(Day * Hour, 8);
			sDruid = sDruid + "-";
			sDruid = sDruid + Long.toString(lPhoneNumber, 16);
		}
		return sDruid;
	}

	/**
	 * Moves the current instant back by the zone's current raw and DST offset, then reads it in
	 * the default zone, so the calendar fields show UTC clock time.
	 */
	private static int getDayOfMonth() {
		Date dateTimeNow = new Date();
		TimeZone tz = TimeZone.getDefault();
		int currentOffsetFromUTC = tz.getRawOffset() + (tz.inDaylightTime(dateTimeNow) ? tz.getDSTSavings() : 0);
		Date dateTimeNowUTC = new Date(dateTimeNow.getTime() - currentOffsetFromUTC);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateTimeNowUTC);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	private  static int getHourOfDay() {
		Date dateTimeNow = new Date();
		TimeZone tz = TimeZone.getDefault();
		int currentOffsetFromUTC = tz.getRawOffset() + (tz.inDaylightTime(dateTimeNow) ? tz.getDSTSavings() : 0);
		Date dateTimeNowUTC = new Date(dateTimeNow.getTime() - currentOffsetFromUTC);		
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateTimeNowUTC);
		return cal.get(Calendar.HOUR_OF_DAY);
	}
}
