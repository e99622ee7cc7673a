/*
 * Wraps one cache row read from a Cursor, whose columns 0 to 5 hold the row id, timestamp, content
 * type, encoding, expiry time and a compressed flag. The body lives in a private app file named by
 * the row id plus ".cache". isPresent checks that this file can be opened, and loadData builds a
 * CacheData over it only when it can, returning null otherwise.
 */
package com.lanvenix.http.cache;

import android.content.Context;
import android.database.Cursor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CacheHandle
{
	private final long rowId;
	private final long timestamp;
	private final String contentType, encoding;
	private long expires;
	private final boolean isCompressed;

	private final Context context;
	private final String url;
	
	CacheHandle(Cursor cursor, String url, Context context)
	{
		rowId = cursor.getLong(0);
		timestamp = cursor.getLong(1);
		contentType = cursor.getString(2);
		encoding = cursor.getString(3);
		expires = cursor.getLong(4);
		isCompressed = (cursor.getInt(5) != 0);

		// zero means the entry never expires
		if (expires == 0)
			expires = Long.MAX_VALUE;

		this.url = url;
		this.context = context;
	}

	/**
	 * Retrieve underlying cache data.
	 * 
	 * @return Actual data, or null if the data is no longer present. 
	 */
	Data loadData()
	{
		if (isPresent())
		{
			return new CacheData(url, context, rowId + ".cache",
			        contentType, encoding, timestamp, expires, isCompressed);
		}
		else
		{
			return null;
		}
	}

	boolean isPresent()
	{
		// Row ids of zero or below are never checked on disk and always count as absent.
		if (rowId > 0)
		{
			FileInputStream is = null;
			try
			{
				is = context.openFileInput(rowId + ".cache");
				// The stream is opened only to prove the file exists, and the finally block still
				// closes it before true is returned.
				return true;
			}
			catch (FileNotFoundException x)
			{
			}
			finally
			{
				DataUtils.closeStream(is);
			}
		}

		return false;
	}
	
	boolean isExpired()
	{
		return (expires < System.currentTimeMillis());		
	}
	
	public long getRowId()
    {
    	return rowId;
    }
	
	public boolean isCompressed()
	{
		return isCompressed;
	}
}
