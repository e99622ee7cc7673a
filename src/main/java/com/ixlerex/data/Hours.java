/*
 * Gson fills the two times from one store hours row; a missing key leaves its field null, and
 * nothing here parses the time strings.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

/**
 * Opening and closing time of a store hours row, in 12-hour form such as "09:00 AM".
 */
public class Hours {

    @SerializedName("open")
    private String open;
    @SerializedName("close")
    private String close;

    public String getOpen() {
        return open;
    }

    public String getClose() {
        return close;
    }
}
