/*
 * Request body that is only written: callers set the four fields and Gson serialises them under
 * their JSON keys, so there are no getters. UpdatePassword extends it to reuse these account
 * fields, and fields left unset stay null.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the forgot-password request.
 */
public class ForgotPassword {

    @SerializedName("UserName")
    private String userName;
    @SerializedName("CustomerGroup")
    private String customerGroup;
    @SerializedName("Token")
    private String token;
    @SerializedName("TrackingId")
    private String trackingId;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCustomerGroup(String customerGroup) {
        this.customerGroup = customerGroup;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }
}
