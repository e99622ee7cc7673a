/*
 * Gson fills services for one category of the reply; the list is null when the key is missing.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One group of a salon's services reply, which is a JSON array of these.
 */
public class SalonServiceCategory {

    @SerializedName("services")
    private List<SalonService> services;

    public List<SalonService> getServices() {
        return services;
    }
}
