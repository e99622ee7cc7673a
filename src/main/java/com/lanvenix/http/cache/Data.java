/*
 * Contract for a response body, fetched or cached: its metadata, status code, a stream or reader
 * over it, and its bytes.
 */
package com.lanvenix.http.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public interface Data
{
	String getContentType();
	String getEncoding();
	long getTimestamp();
	
	InputStream getInputStream() throws IOException;
	InputStreamReader getInputStreamReader() throws IOException;	
	byte[] getBytes();
	void setBytes(byte[] bytes);
	
	int getStatusCode();
	boolean isFromCache();
}
