/*
 * Holds a time of day and renders it for display. Nothing checks the ranges, so the caller must
 * pass an hour of 0 to 23 and a minute of 0 to 59.
 */
package com.ixlerex.data;

import java.util.Locale;

/**
 * One selectable check-in time, hour 0-23 and minute.
 */
public class FormattedTimeBlock {

    private int hour;
    private int minute;

    public FormattedTimeBlock(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * e.g. 13:05 gives "1:05 PM" and 0:30 gives "12:30 AM".
     */
    public String getTimeFormat12Hour() {
        // Noon gives 12 % 12 = 0, which is shown as 12, and it counts as PM because 12 is not
        // below 12.
        int displayHour = hour % 12 == 0 ? 12 : hour % 12;
        // Locale.US keeps ASCII digits and the "AM"/"PM" text the same on every device.
        return String.format(Locale.US, "%d:%02d %s", displayHour, minute, hour < 12 ? "AM" : "PM");
    }
}
