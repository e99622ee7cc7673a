package com.lanvenix.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Utilities for performing HTTP based functionality
 * 
 */
public class HttpUtil {

	/**
	 * Checks to see if the device is connected or not
	 * 
	 * @param context the current context
	 * @return true if connected, else false
	 */
	public static boolean isConnected(final Context context) {
		// A network that is present but not connected counts as disconnected.
		return getConnectedNetwork(context) != null;
	}

	/**
	 * Encodes a string with UTF-8 encoding
	 *
	 * @param stringToEncode the string
	 * @return a UTF-8 encoded string or an empty string
	 */
	public static String urlEncode(final String stringToEncode) {
		return urlEncode(stringToEncode,"UTF-8");
	}

	/**
	 * Encodes a string with an encodable encoding
	 *
	 * @param stringToEncode the string
	 * @param encoding the name of the encoding
	 * @return a encoded string or an empty string
	 */
	public static String urlEncode(final String stringToEncode,final String encoding) {
		// An unsupported encoding yields an empty string rather than an exception, so callers
		// cannot tell it from encoding an empty input.
		String urlEncodedString = "";

		try {
			urlEncodedString = URLEncoder.encode(stringToEncode,encoding);
		} catch (final UnsupportedEncodingException e) {
			urlEncodedString = "";
			e.printStackTrace();
		}

		return urlEncodedString;
	}

	/**
	 * Create an encoded URL string.  The URI will be correctly URL-encoded before
	 * string extraction occurs.
	 *
	 * @param https true if to use a secure connection
	 * @param host the host IP of the server
	 * @param path the path denoting the resource
	 * @param params key value params
	 * @return an encoded URL
	 * @throws URISyntaxException
	 */
	public static final String createEncodedURL(final boolean https,final String host,final String path,final String params) throws URISyntaxException {
		final String scheme = https ? "https" : "http";
		// This URI constructor quotes illegal characters in the path and query; toASCIIString then
		// escapes non-ASCII characters too.
		final URI uri = new URI(scheme,host,path,params,null);
		return uri.toASCIIString();
	}

	/**
	 * Create an encoded URL string.  The URI will be correctly URL-encoded before
	 * string extraction occurs.
	 *
	 * @param https true if to use a secure connection
	 * @param host the host IP of the server
	 * @param path the path denoting the resource
	 * @return an encoded URL
	 * @throws URISyntaxException
	 */
	public static final String createEncodedURL(final boolean https,final String host,final String path) throws URISyntaxException {
		final String scheme = https ? "https" : "http";
		// Host and path only; there is no query and the fragment is null.
		final URI uri = new URI(scheme,host,path,null);
		return uri.toASCIIString();
	}

	/**
	 * The java.net HTTP classes are used from API 9 on; older APIs use Apache HTTP.
	 */
	public static boolean isUsingJavaNet() { return Build.VERSION.SDK_INT >= 9; }
	/**
	 * Exactly one of the two checks is true on any device, split at API level 9.
	 */
	public static boolean isUsingApacheHttp() { return !isUsingJavaNet(); }

	/**
	 * Checks to see if the current context has a WiFi network available to interface with
	 *
	 * @param context the calling context
	 * @return true if WiFi available, else false
	 */
	public static boolean isConnectedWiFi(final Context context) {
		final NetworkInfo activeNetwork = getConnectedNetwork(context);
		// Only a connected WiFi network counts; mobile and other types return false.
		return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Checks to see if there is an active network connected
	 *
	 * @param context the calling context
	 * @return a NetworkInfo object or null
	 */
	public static NetworkInfo getConnectedNetwork(final Context context) {
		final ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		// An active network that is still connecting is treated as absent, so callers get null
		// rather than an unusable network.
		if (activeNetwork != null && !activeNetwork.isConnected())
			activeNetwork = null;
		return activeNetwork;
	}

}
