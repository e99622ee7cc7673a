/*
 * Holds one hour value h with a list of minute values m; TimeBlockContainer turns each minute into
 * one FormattedTimeBlock paired with this hour.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeBlock {

    @SerializedName("h")
    private int h;
    @SerializedName("m")
    private List<Integer> m;

    public TimeBlock() {

    }

    public int getH() {
        return h;
    }

    public List<Integer> getM() {
        return m;
    }

}
