/*
 * Holds a filled check-in form as one bundle that passes between screens through a Parcel. Values
 * are set once, by the constructor or by the Parcel constructor, and are only read afterwards.
 * Services travel as a typed list of SalonService.
 */
package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What a check-in form was filled with: the person and the chosen services.
 */
public class CheckInData implements Parcelable {

    private String salonId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private ArrayList<SalonService> services;

    public CheckInData(String salonId, String firstName, String lastName, String email, String phone,
                       ArrayList<SalonService> services) {
        this.salonId = salonId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.services = services;
    }

    /**
     * A Parcel has no keys, so the read order must match writeToParcel exactly; swapping two reads
     * would put, say, the first name into salonId.
     */
    protected CheckInData(Parcel in) {
        salonId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        // Builds a new ArrayList through SalonService.CREATOR; a list written as null comes back
        // null.
        services = in.createTypedArrayList(SalonService.CREATOR);
    }

    public String getSalonId() {
        return salonId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public List<SalonService> getServices() {
        // Returns the held list itself, so changes made through it alter this object.
        return services;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CheckInData)) {
            return false;
        }
        CheckInData other = (CheckInData) o;
        // TextUtils.equals treats two nulls as equal. The services lists compare element by
        // element, and SalonService equality uses only the id, so a service with the same id but
        // other text still matches.
        return TextUtils.equals(salonId, other.salonId) && TextUtils.equals(firstName, other.firstName) && TextUtils.equals(lastName, other.lastName)
                && TextUtils.equals(email, other.email) && TextUtils.equals(phone, other.phone)
                && (services == null ? other.services == null : services.equals(other.services));
    }

    @Override
    public int hashCode() {
        // Hashes only the names, which equals also compares, so equal objects always hash alike;
        // null names hash as the text "null" rather than throwing.
        return (firstName + " " + lastName).hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(salonId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeTypedList(services);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CheckInData> CREATOR = new Creator<CheckInData>() {
        @Override
        public CheckInData createFromParcel(Parcel in) {
            return new CheckInData(in);
        }

        @Override
        public CheckInData[] newArray(int size) {
            return new CheckInData[size];
        }
    };
}
