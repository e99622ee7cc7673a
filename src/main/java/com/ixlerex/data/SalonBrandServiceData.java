/*
 * Gson maps the reply's "salon" object into the nested Salon class. toString on both classes gives
 * a readable dump of the two fields.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

/**
 * Brand service reply for one salon: whether it is a franchise and its country.
 */
public class SalonBrandServiceData {

    @SerializedName("salon")
    private Salon salon;

    public Salon getSalon() {
        return salon;
    }

    @Override
    public String toString() {
        return "SalonBrandServiceData{salon=" + salon + '}';
    }

    /**
     * franchiseIndicator is false and countryCode is null when the reply leaves them out.
     */
    public static class Salon {

        @SerializedName("franchiseIndicator")
        private boolean franchiseIndicator;
        @SerializedName("countryCode")
        private String countryCode;

        public boolean isFranchiseIndicator() {
            return franchiseIndicator;
        }

        public String getCountryCode() {
            return countryCode;
        }

        @Override
        public String toString() {
            return "Salon{franchiseIndicator=" + franchiseIndicator + ", countryCode='" + countryCode + '\'' + '}';
        }
    }
}
