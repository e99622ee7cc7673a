/*
 * Extends the forgot-password body so one JSON object carries UserName, CustomerGroup, Token and
 * TrackingId next to ProfileID, OldPassword and NewPassword. Gson serialises the superclass fields
 * as well. The setters store the given strings unchanged, so any hashing must already have
 * happened.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the change-password request: the account fields of the forgot-password body, the profile
 * and both passwords as SHA-1 hex.
 */
public class UpdatePassword extends ForgotPassword {

    @SerializedName("ProfileID")
    private String profileID;
    @SerializedName("OldPassword")
    private String oldPassword;
    @SerializedName("NewPassword")
    private String newPassword;

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
