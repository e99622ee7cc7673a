/*
 * Gson fills dataList from the reply; it is null when the key is missing and has one entry per
 * operating system.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Force update reply: one entry per operating system.
 */
public class ForceUpdatesResult {

    @SerializedName("dataList")
    private List<ForceUpdateData> dataList;

    public List<ForceUpdateData> getDataList() {
        return dataList;
    }
}
