/*
 * Gson fills these fields from one entry of the force update reply's dataList. When a key is
 * missing, forceUpdate is false and the strings are null. The version stays the raw string from
 * the server; nothing here parses or compares it.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

/**
 * Latest app version for one operating system, and whether updating to it is forced.
 */
public class ForceUpdateData {

    @SerializedName("operatingSystem")
    private String operatingSystem;
    @SerializedName("version")
    private String version;
    @SerializedName("message")
    private String message;
    @SerializedName("forceUpdate")
    private boolean forceUpdate;

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getVersion() {
        return version;
    }

    public String getMessage() {
        return message;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }
}
