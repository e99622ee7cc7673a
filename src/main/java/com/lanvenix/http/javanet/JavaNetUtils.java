/*
 * Builds an application/x-www-form-urlencoded string from name-value pairs. The one-argument form
 * defaults to ISO-8859-1.
 */
package com.lanvenix.http.javanet;

import com.lanvenix.http.HttpUtil;
import com.lanvenix.http.NameValuePair;

import java.util.List;

/**
 * Utility class for doing URL operations using Java.net
 * 
 */
public final class JavaNetUtils {

    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";

    public static String format(final List <NameValuePair> parameters) {
        return format(parameters,"ISO-8859-1");
    }

    /**
     * Each name and value is URL-encoded with the given charset and joined as name=value, with &
     * between pairs. A null value gives "name=", and an empty list gives an empty string. Example:
     * pairs (a,1) and (b,null) give a=1&b=.
     */
    public static String format(final List <NameValuePair> parameters, String encoding) {
        final StringBuilder result = new StringBuilder();
        for (final NameValuePair parameter : parameters) {
            final String encodedName = HttpUtil.urlEncode(parameter.getName(), encoding);
            final String value = parameter.getValue();
            final String encodedValue = value != null ? HttpUtil.urlEncode(value, encoding) : "";
            if (result.length() > 0)
                result.append(PARAMETER_SEPARATOR);
            result.append(encodedName);
            result.append(NAME_VALUE_SEPARATOR);
            result.append(encodedValue);
        }
        return result.toString();
    }
}
