package com.lanvenix.http;

/**
 * A name value pair
 * 
 */
public interface NameValuePair {
	/**
	 * Implementations hold one name and value, for example a request parameter.
	 */
	public String getName();
	public String getValue();
}
