/*
 * Reads a Data body fully into a String using the reader the Data supplies, closing that reader
 * afterwards even on failure.
 */
package com.lanvenix.http.converter;

import com.lanvenix.http.cache.Data;
import com.lanvenix.http.cache.DataUtils;

import java.io.IOException;
import java.io.InputStreamReader;

public final class TextConverter implements IDataConverter<String>
{
	public static final TextConverter instance = new TextConverter();
	
	private TextConverter()
	{
	}

	@Override
	public String convert(Data data) throws Exception
	{
		InputStreamReader isr = null;
		try
		{
			isr = data.getInputStreamReader();
			return readInput(isr);
		}
		finally
		{
			DataUtils.closeStream(isr);
		}
	}
	
	private static String readInput(InputStreamReader isr) throws IOException
	{
		StringBuilder builder = new StringBuilder();
		final int blocksize = 2048; // Read 2048 chars at a time
		char[] buf = new char[blocksize];
		// Loops until read returns -1, appending only the count actually read each time; an empty
		// body yields an empty string.
		int chars = isr.read(buf, 0, blocksize);		
		while (chars != -1)
		{
			builder.append(buf, 0, chars);
			chars = isr.read(buf, 0, blocksize);
		}
		return builder.toString();
	}
}
