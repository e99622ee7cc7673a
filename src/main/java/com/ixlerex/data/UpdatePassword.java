package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the change-password request; both passwords are sent as SHA-1 hex.
 */
public class UpdatePassword {

    @SerializedName("ProfileID")
    private String profileID;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("OldPassword")
    private String oldPassword;
    @SerializedName("NewPassword")
    private String newPassword;
    @SerializedName("CustomerGroup")
    private String customerGroup;
    @SerializedName("Token")
    private String token;
    @SerializedName("TrackingId")
    private String trackingId;

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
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
