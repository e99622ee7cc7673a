/*
 * Stateless string formatters for display text; none of them keeps state between calls.
 */
package com.ixlerex.util;

import java.util.Locale;

/**
 * Text forms for salon names, addresses, distances and phone numbers.
 */
public class DisplayConversions {

    /**
     * One decimal place, e.g. 2.345 miles gives "2.3".
     */
    public static String getDistanceDisplayString(float distance) {
        // Locale.US keeps the point as the decimal separator whatever the device locale.
        return String.format(Locale.US, "%.1f", distance);
    }

    /**
     * Capitalises the first letter of each space-separated word and lower-cases the rest, e.g.
     * "MAIN STREET" gives "Main Street".
     */
    public static String toCamelCase(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Only whitespace starts a word, so "ST. PAUL-PARK" gives "St. Paul-park". An empty
            // string gives "". The text must be non-null.
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static String toUpperCase(String text) {
        // Uses the rules of the default locale.
        return text.toUpperCase();
    }

    /**
     * Ten digits become "(612) 555-1234"; anything else is returned unchanged.
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) {
            return null;
        }
        // Non-digits are stripped first. "612-555-1234" gives "(612) 555-1234", while
        // "1-612-555-1234" has eleven digits and comes back unchanged.
        String digits = phone.replaceAll("\\D", "");
        if (digits.length() != 10) {
            return phone;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }
}
