/*
 * Gson fills both fields from the reply. npSalonList stays one raw string, and nothing here splits
 * it into separate ids.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

/**
 * Reply listing the salons that take no online check-ins, as ids separated by "|" or ":".
 */
public class NonParticipatingSalonData {

    @SerializedName("message")
    private String message;
    @SerializedName("npSalonList")
    private String npSalonList;

    public String getMessage() {
        return message;
    }

    public String getNpSalonList() {
        return npSalonList;
    }
}
