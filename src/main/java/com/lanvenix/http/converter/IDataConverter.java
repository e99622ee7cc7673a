package com.lanvenix.http.converter;

import com.lanvenix.http.cache.Data;

/**
 * Generic data conversion interface - converts raw HTTP {@link Data} into some resultant format.
 */
public interface IDataConverter<Result>
{
	/**
	 * Shared converter that hands back the Data itself with its bytes loaded.
	 */
	IDataConverter<Data> NO_CONVERSION = new IdentityConverter();

	Result convert(Data data) throws Exception;
}
