/*
 * Holds process-wide static settings. The non-final fields stay null until the application's
 * onCreate fills them, so read them only after startup.
 */
package com.ixlerex;

public class Config {

	public static String APP_VERSION;
	public static String APP_ID;
	public static String SITE_ID;
	public static String APP_PLATFORM;
	public static String UUID;
	public static final String PLACES_API_KEY = "YOUR_PLACES_API_KEY";
	public static final String API_PERMANENT_TOKEN = "YOUR_API_PERMANENT_TOKEN";
	public static final String API_TRACKING_ID = "YOUR_API_TRACKING_ID";
}
