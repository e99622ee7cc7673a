/*
 * Gson fills the three status fields by their JSON keys, and subclasses such as SignInModel add
 * fields for their own reply. The empty constructor leaves every field null until Gson sets it.
 */
package com.ixlerex.data;

import com.google.gson.annotations.SerializedName;

/**
 * Status fields shared by the API responses; "000" is success and a fresh session token comes
 * with most guest API replies.
 */
public class BaseModel {

    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    @SerializedName("Token")
    private String token;

    public BaseModel() {

    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getToken() {
        return token;
    }
}
