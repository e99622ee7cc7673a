/*
 * Parses the body text from TextConverter into a JSONObject; a body that is empty or only
 * whitespace gives null rather than an exception.
 */
package com.lanvenix.http.converter;

import com.lanvenix.http.cache.Data;

import org.json.JSONObject;

public final class JSONObjectConverter implements IDataConverter<JSONObject>
{
	public static final JSONObjectConverter instance = new JSONObjectConverter();
	
	private JSONObjectConverter()
	{
	}

	@Override
	public JSONObject convert(Data data) throws Exception
	{
		String s = TextConverter.instance.convert(data);
		
		return (s == null || s.trim().length() == 0) ? null : new JSONObject(s);
	}
}
