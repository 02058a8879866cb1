/*
 * Writes a Date to JSON for Gson as the string "/Date(n)/", where n is the Date's milliseconds
 * since 1970 UTC: 1500 becomes "/Date(1500)/". No time-zone offset is written.
 */
package com.welrelin.android_opcenteryard_businessentity;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DotNetDateSerializer implements JsonSerializer<Date>{

	@Override
	public JsonElement serialize(Date date, Type typeOfSrc,
			JsonSerializationContext context) {
		return new JsonPrimitive("/Date(" + date.getTime() + ")/");

	}

}
