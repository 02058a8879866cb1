package com.welrelin.android_opcenteryard_businessentity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

/**
 * Reads the "/Date(ms)/" form written by DotNetDateSerializer back into a Date.
 */
public class DotNetDateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(
			JsonElement json,
			Type typeOfT,
			JsonDeserializationContext context)
			throws JsonParseException {
		
		String dateStr = json.getAsString();
	    if(dateStr != null)
	    {
	    	// Example: "/Date(1700000000000)/" becomes "1700000000000", parsed as milliseconds
	    	// since the epoch.
	    	dateStr = dateStr.replace("/Date(", "");
	    }
	    if(dateStr != null)
	    {
	    	dateStr = dateStr.replace(")/", "");
	    }
	    // (char)45 is '-' and (char)43 is '+'. A leading sign is set aside, so the split below finds
	    // only an offset that follows the digits, and is put back when the digits are parsed: a
	    // date before 1970 is a negative count. An empty value throws
	    // StringIndexOutOfBoundsException.
	    String signStr = "";
	    if(dateStr != null && (dateStr.charAt(0) == (char)45 || dateStr.charAt(0) == (char)43) )
	    {
	    	signStr = dateStr.substring(0, 1);
	    	dateStr = dateStr.substring(1);
	    }
	    // split off a trailing signed offset, if any
	    String offsetStr = "";
	    if(dateStr != null)
	    {
	    	if(dateStr.contains("-"))
	    	{
		    	offsetStr = dateStr.substring(dateStr.indexOf((char)45));
		    	dateStr = dateStr.substring(0, dateStr.indexOf((char)45));	    		
	    	}
	    	else
	    	{
	    		if(dateStr.contains("+"))
	    		{
			    	offsetStr = dateStr.substring(dateStr.indexOf((char)43));
			    	dateStr = dateStr.substring(0, dateStr.indexOf((char)43));		    			
	    		}
	    			
	    	}
	    }
	    // Throws NumberFormatException if anything but digits remains.
	    long time = Long.parseLong(signStr + dateStr);
	    Date date = new Date(time);
	    Calendar cal=Calendar.getInstance();
	    cal.setTime(date);
	    
	    if(!offsetStr.isEmpty())
	    {
	    	int offset = Integer.parseInt(offsetStr);
	    	cal.add(Calendar.MILLISECOND , offset);
	    }
	    return cal.getTime();
	}

}
