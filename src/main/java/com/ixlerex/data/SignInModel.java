/*
 * Gson fills ProfileID from the same JSON object as the inherited ResponseCode, ResponseMessage
 * and Token.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-in reply: the status fields plus the signed-in profile's id ("0" when none matched).
 */
public class SignInModel extends BaseModel {

    @SerializedName("ProfileID")
    private String profileID;

    public String getProfileID() {
        return profileID;
    }
}
