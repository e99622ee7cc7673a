/*
 * The device's profile: the user, a phone number and a list of saved guests, built from form input
 * or rebuilt from a Parcel. The user is a Guest, validated when asked to be. Guest list membership
 * uses Guest.equals, that is the full name ignoring case. So calling isGuestPresent before
 * addGuest keeps one person from being listed twice.
 */
package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The device's check-in profile: the user, a phone number and the saved guests.
 */
public class ProfileData implements Parcelable {

    private Guest user;
    private String phone;
    /**
     * Starts empty, so addGuest and isGuestPresent work on a profile made with either constructor.
     */
    private ArrayList<Guest> guestList = new ArrayList<>();

    public ProfileData() {

    }

    /**
     * Throws IllegalArgumentException as Guest does when validate is set.
     */
    public ProfileData(String firstName, String lastName, String phone, ArrayList<String> serviceList,
                       String profilePicturePath, boolean validate) {
        this.user = new Guest(firstName, lastName, serviceList, profilePicturePath, validate);
        this.phone = phone;
    }

    protected ProfileData(Parcel in) {
        // Pairs with writeParcelable, which writes the class name before the fields; a null user
        // is written and read back as null.
        user = in.readParcelable(Guest.class.getClassLoader());
        phone = in.readString();
        // Replaces the initial empty list; a list written as null comes back null.
        guestList = in.createTypedArrayList(Guest.CREATOR);
    }

    public Guest getUser() {
        return user;
    }

    public String getPhone() {
        return phone;
    }

    public ArrayList<Guest> getGuestList() {
        // Returns the held list itself, so changes made through it alter this profile.
        return guestList;
    }

    public void setGuestList(ArrayList<Guest> guestList) {
        this.guestList = guestList;
    }

    public void addGuest(Guest guest) {
        // Adds with no duplicate check; isGuestPresent is the separate test for that.
        guestList.add(guest);
    }

    public boolean isGuestPresent(Guest guest) {
        return guestList.contains(guest);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeString(phone);
        dest.writeTypedList(guestList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProfileData> CREATOR = new Creator<ProfileData>() {
        @Override
        public ProfileData createFromParcel(Parcel in) {
            return new ProfileData(in);
        }

        @Override
        public ProfileData[] newArray(int size) {
            return new ProfileData[size];
        }
    };
}
