/*
 * Phone entry that Gson maps from the guest API and that passes between screens through a Parcel.
 * The primary flag is written as one byte, 1 for true and 0 for false, and any nonzero byte reads
 * back as true.
 */
package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One phone entry of a guest's contact list.
 */
public class ContactDetails implements Parcelable {

    @SerializedName("PhoneNumber")
    private String phoneNumber;
    @SerializedName("PhoneType")
    private String phoneType;
    @SerializedName("PrimaryType")
    private boolean primaryType;

    /**
     * Gson and callers create an empty entry and fill it afterwards, callers through the setters.
     */
    public ContactDetails() {

    }

    /**
     * Reads in the order writeToParcel writes: number, type, then the flag byte; the subclass
     * PrimaryContactDetails reuses this constructor.
     */
    protected ContactDetails(Parcel in) {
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
        // Changing this order means changing the Parcel constructor the same way.
        dest.writeString(phoneNumber);
        dest.writeString(phoneType);
        dest.writeByte((byte) (primaryType ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactDetails> CREATOR = new Creator<ContactDetails>() {
        @Override
        public ContactDetails createFromParcel(Parcel in) {
            return new ContactDetails(in);
        }

        @Override
        public ContactDetails[] newArray(int size) {
            return new ContactDetails[size];
        }
    };
}
