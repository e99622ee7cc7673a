/*
 * Gson writes the four fields under the names in @SerializedName, so renaming a field does not
 * change the JSON; all are set once in the constructor.
 */
package com.ixlerex.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the brand service request that asks whether a salon is a franchise.
 */
public class SalonBrandServiceRequest {

    @SerializedName("salonId")
    private String salonId;
    @SerializedName("token")
    private String token;
    @SerializedName("requestId")
    private String requestId;
    @SerializedName("siteId")
    private int siteId;

    public SalonBrandServiceRequest(String salonId, String token, String requestId, int siteId) {
        this.salonId = salonId;
        this.token = token;
        this.requestId = requestId;
        this.siteId = siteId;
    }
}
