package com.lanvenix.http.converter;

import com.lanvenix.http.cache.Data;

public class IdentityConverter implements IDataConverter<Data>
{
	@Override
	public Data convert(Data data)
	{
		//just ensure bytes are already loaded and return data
		data.getBytes();
		return data;
	}

}
