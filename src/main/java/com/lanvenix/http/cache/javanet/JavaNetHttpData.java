/*
 * Wraps an HttpURLConnection as Data, taking the status code as an argument rather than reading it
 * from the connection. When a connection is given, the URL, Content-Encoding header and content
 * type are read from it at construction. getInputStream prefers held bytes, then a cached
 * CacheData, then the connection's own stream.
 */
package com.lanvenix.http.cache.javanet;

import com.lanvenix.http.cache.BaseData;
import com.lanvenix.http.cache.CacheData;
import com.lanvenix.http.cache.Data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class JavaNetHttpData extends BaseData
{
	private final HttpURLConnection urlConnection;
	private Data cachedData;
	
	public JavaNetHttpData(HttpURLConnection urlConnection, int statusCode, String defaultEncoding)
    {
    	super(defaultEncoding);

	    this.urlConnection = urlConnection;
	    this.timestamp = System.currentTimeMillis();
	    this.statusCode = statusCode;
	    
	    // A null connection is allowed, but then url, encoding and content type are not set here.
	    if (this.urlConnection != null)
	    {
	    	this.url = urlConnection.getURL().toExternalForm();
	    	this.encoding = this.urlConnection.getContentEncoding();
	    	decodeContentType(this.urlConnection.getContentType());
	    }
    }
	
	@Override
    public InputStream getInputStream() throws IOException
    {
		return (bytes != null) ? new ByteArrayInputStream(this.bytes) : 
			(cachedData != null) ? cachedData.getInputStream() :
			(urlConnection != null) ? urlConnection.getInputStream() :
			super.getInputStream();
    }

	public void setCachedData(Data cachedData)
    {
		if (cachedData instanceof CacheData)
    	{	
    		this.cachedData = cachedData;
    	}
    }
}
