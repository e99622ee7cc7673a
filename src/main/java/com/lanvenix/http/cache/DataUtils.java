package com.lanvenix.http.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.util.ByteArrayBuffer;

public class DataUtils
{
	/**
	 * Buffer size in bytes for the read and copy loops.
	 */
	private static int CHUNK_SIZE = 4096;
	
	// HTTP Date parsing used
	private static String[] httpDateFormats = new String[] {
	    "EEE, dd MMM yyyy kk:mm:ss zzz", //"Sun, 06 Nov 1994 08:49:37 GMT"
	    "EEEE, dd-MMM-yy kk:mm:ss zzz",  //"Sunday, 06-Nov-94 08:49:37 GMT"
	    "EEE MMM dd kk:mm:ss yyyy"       //"Sun Nov 6 08:49:37 1994"
	};
	
	/**
	 * Closes quietly: null is ignored and close failures are swallowed, which suits finally
	 * blocks.
	 */
	public static void closeStream(InputStream is)
	{
		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	public static void closeStream(Reader r)
	{
		if (r != null)
		{
			try
			{
				r.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	public static void closeStream(OutputStream os)
	{
		if (os != null)
		{
			try
			{
				os.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	/**
	 * Returns milliseconds remaining until the given date, never negative. An unparseable date
	 * gives 0 from processDate, so the result is also 0.
	 */
	public static long getExpirationTime(String expires)
	{
		long expireTime = processDate(expires);
		long maxAgeMillis = expireTime - System.currentTimeMillis();
		if (maxAgeMillis < 0) maxAgeMillis = 0;
		
		return maxAgeMillis;
	}

	
	/**
	 * Retrieve array of date format strings that will be used to parse date values in the HTTP header.
	 * By default an array of three different formats is used.  In some cases the date format for "expires"
	 * and "last-modified" headers for specific sites may need to be adjusted.  To adjust default formats, 
	 * one must set the formats using {@link #setHttpDateFormats}
	 * 
	 * @return Array of date format strings
	 */
	public String[] getHttpDateFormats()
    {
    	// Instance method over static state; the array is shared by every caller.
    	return httpDateFormats;
    }

	
	/**
	 * Sets the HTTP date formats that will be used to parse the values in the HTTP header
	 * Specifically, this is valuable for the cache management for the "expires" and "last-modified" headers
	 * 
	 * @param dateFormats
	 */
	public void setHttpDateFormats(String[] dateFormats)
    {
		// A null or empty array, or one with an empty first entry, is ignored so parsing always
		// keeps at least one format.
		if (dateFormats != null && dateFormats.length > 0 && dateFormats[0] != null && dateFormats[0].length() > 0)
			DataUtils.httpDateFormats = dateFormats;
    }

	public static long processDate(String date)
	{
		long dateMillis = 0;
		// Try each date format until a valid date is found
		for (String httpDateFormat : httpDateFormats)
		{
			dateMillis = convertDate(httpDateFormat, date);
			// A result of 0 means the parse failed; a date exactly at the epoch is treated the
			// same way.
			if (dateMillis > 0)
			{
				return dateMillis;
			}
		}
		return 0;
	}

	public static long convertDate(String format, String date)
	{
		// Locale.US keeps day and month names in English whatever the device locale. A new
		// formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(format, Locale.US);
		// HTTP dates are in GMT; this also covers the third format, which carries no zone.
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		long dateMillis = 0;
		try
		{
			Date dateObj = dateFormatter.parse(date);
			dateMillis = dateObj.getTime();
		}
		catch (ParseException e)
		{			
		}		
		return dateMillis;
	}

	/**
	 * Reads until end of stream and holds the whole body in memory.
	 */
	public static byte[] readBytes(InputStream is) throws IOException
	{
		byte[] b = new byte[CHUNK_SIZE];

		ByteArrayBuffer buf = new ByteArrayBuffer(CHUNK_SIZE);
		while (true)
		{
			int bytesRead = is.read(b);
			if (bytesRead == -1)
			{
				break;
			}
			buf.append(b, 0, bytesRead);
		}

		return buf.toByteArray();
	}
	
	public static int copyBytes(InputStream is, OutputStream os) throws IOException
	{
		byte[] b = new byte[CHUNK_SIZE];
		
		int totalBytes = 0;
		while (true)
		{
			int bytesRead = is.read(b);
			if (bytesRead == -1)
			{
				break;
			}
			
			// An int count; bodies over about 2 GB would overflow it.
			totalBytes += bytesRead;
			os.write(b, 0, bytesRead);
		}
		
		return totalBytes;
	}
}
