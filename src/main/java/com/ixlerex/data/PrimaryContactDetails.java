package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The guest's primary phone contact.
 */
public class PrimaryContactDetails implements Parcelable {

    @SerializedName("PhoneNumber")
    private String phoneNumber;
    @SerializedName("PhoneType")
    private String phoneType;
    @SerializedName("PrimaryType")
    private boolean primaryType;

    public PrimaryContactDetails() {

    }

    protected PrimaryContactDetails(Parcel in) {
        phoneNumber = in.readString();
        phoneType = in.readString();
        primaryType = in.readByte() != 0;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setPrimaryType(boolean primaryType) {
        this.primaryType = primaryType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeString(phoneType);
        dest.writeByte((byte) (primaryType ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrimaryContactDetails> CREATOR = new Creator<PrimaryContactDetails>() {
        @Override
        public PrimaryContactDetails createFromParcel(Parcel in) {
            return new PrimaryContactDetails(in);
        }

        @Override
        public PrimaryContactDetails[] newArray(int size) {
            return new PrimaryContactDetails[size];
        }
    };
}
