/*
 * Static date and time helpers. Each call builds its own SimpleDateFormat with Locale.US, so AM/PM
 * markers and digits parse the same in any device language. Parse failures either propagate as
 * ParseException or, when reformatting, become an empty string.
 */
package com.ixlerex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers for the profile birthday, salon hours, messages and update prompts.
 */
public class DateUtils {

    private static final String FORMAT_24_HOURS = "HH:mm:ss";
    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Days in a month numbered 1 to 12, with February as 29 since a birthday has no year.
     */
    public static int getDaysinMonth(int month) {
        // Example: 2 gives 29 and 4 gives 30. Any value outside 1 to 12 falls to the default of
        // 31.
        switch (month) {
            case 2:
                return 29;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * Whole days from the given date until now.
     */
    public static long getDateDifferenceFromToday(Calendar date) {
        // Integer division truncates: a date 36 hours ago gives 1. A date 12 hours ahead gives 0,
        // and one 36 hours ahead gives -1.
        return (Calendar.getInstance().getTimeInMillis() - date.getTimeInMillis()) / DAY_IN_MILLIS;
    }

    /**
     * "9:00 AM" gives "09:00:00".
     */
    public static String convert12hoursFormatTo24Hours(String time) throws ParseException {
        // Input must match "h:mm a", so "9:00" without a marker throws ParseException.
        Date date = new SimpleDateFormat("h:mm a", Locale.US).parse(time);
        return new SimpleDateFormat(FORMAT_24_HOURS, Locale.US).format(date);
    }

    /**
     * All three times are "HH:mm:ss"; true when current is from start up to, not including, end.
     */
    public static boolean isTimeBetweenTwoTime(String start, String end, String current)
            throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_24_HOURS, Locale.US);
        Date currentTime = format.parse(current);
        // The times are compared within a single day, so start must come before end. Example:
        // start 09:00:00, end 17:00:00 and current 17:00:00 gives false.
        return !currentTime.before(format.parse(start)) && currentTime.before(format.parse(end));
    }

    /**
     * Reformats a date string; an unparseable string gives "".
     */
    public static String convertOneFormatToAnotherString(String oldFormat, String newFormat, String date) {
        try {
            Date parsed = new SimpleDateFormat(oldFormat, Locale.US).parse(date);
            return new SimpleDateFormat(newFormat, Locale.US).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
