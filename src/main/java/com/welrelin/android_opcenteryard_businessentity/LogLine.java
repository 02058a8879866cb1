/*
 * Static wrappers over android.util.Log that take the tag first and the message second, one per
 * level: debug, error, info, verbose and warn. Only the debug and error methods have overloads
 * that also log an exception's stack trace.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.util.Log;

public class LogLine {
	public static void LogLineDebug(String CLASS_NAME, String s)
	{
		Log.d(CLASS_NAME, s);
	}
	
	public static void LogLineDebug(String CLASS_NAME, String s, Exception ex)
	{
		Log.d(CLASS_NAME, s, ex);
	}
	
	public static void LogLineError(String CLASS_NAME, String s) 
	{
		Log.e(CLASS_NAME, s);
	}

    public static void LogLineError(String CLASS_NAME, String s, Exception ex) 
    {
            Log.e(CLASS_NAME, s, ex);
    }

    public static void LogLineInfo(String CLASS_NAME, String s) 
    {
            Log.i(CLASS_NAME, s);
    }

    public static void LogLineVerbose(String CLASS_NAME, String s) 
    {
            Log.v(CLASS_NAME, s);
    }

    public static void LogLineWarn(String CLASS_NAME, String s) 
    {
            Log.w(CLASS_NAME, s);
    }
}
