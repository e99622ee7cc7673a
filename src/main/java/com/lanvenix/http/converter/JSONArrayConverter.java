/*
 * Parses the body text from TextConverter into a JSONArray, yielding null instead of a parse error
 * when the body is blank.
 */
package com.lanvenix.http.converter;

import com.lanvenix.http.cache.Data;

import org.json.JSONArray;

public final class JSONArrayConverter implements IDataConverter<JSONArray>
{
	public static final JSONArrayConverter instance = new JSONArrayConverter();
	
	private JSONArrayConverter()
	{
	}

	@Override
	public JSONArray convert(Data data) throws Exception
	{
		String s = TextConverter.instance.convert(data);

		return (s == null || s.trim().length() == 0) ? null : new JSONArray(s);
	}
}
