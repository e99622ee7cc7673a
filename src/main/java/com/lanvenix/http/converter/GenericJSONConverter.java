/*
 * Reads the body as text through TextConverter and wraps it in a JSONTokener without parsing it
 * yet.
 */
package com.lanvenix.http.converter;

import com.lanvenix.http.cache.Data;

import org.json.JSONTokener;

class GenericJSONConverter implements IDataConverter<JSONTokener>
{
	static GenericJSONConverter instance = new GenericJSONConverter();
	
	@Override
	public JSONTokener convert(Data data) throws Exception
	{
		String s = TextConverter.instance.convert(data);
		return new JSONTokener(s);
	}
}
