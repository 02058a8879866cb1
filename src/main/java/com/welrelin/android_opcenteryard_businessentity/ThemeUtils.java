/*
 * Static theme string and change flag shared process-wide; setThemeToActivity has an empty body.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.app.Activity;

public class ThemeUtils {
	public static String THEME = "";
	
	public static boolean settingChanged = false;
	
	public static void setThemeToActivity(Activity act) {
	}

}
