/*
 * A person who can be checked in, built from form input with optional validation or rebuilt from a
 * Parcel. The full name is its identity: equals and hashCode both use it without regard to case.
 * So ProfileData's contains check treats "Ann Lee" and "ann lee" as one guest. Service names are
 * held as a list and shown joined by SERVICE_SEPARATOR.
 */
package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlerex.R;
import com.ixlerex.RegisApplication;

import java.util.ArrayList;

/**
 * A person who can be checked in: the user or one of the saved guests. Kept only on the device.
 */
public class Guest implements Parcelable {

    private static final String SERVICE_SEPARATOR = " & ";

    private String firstName;
    private String lastName;
    private ArrayList<String> serviceList;
    private String profilePicturePath;

    /**
     * With validate set, an empty first or last name throws IllegalArgumentException carrying a
     * message for the user. The service list is copied.
     */
    public Guest(String firstName, String lastName, ArrayList<String> serviceList,
                 String profilePicturePath, boolean validate) {
        // The first name is checked before the last name, so a form with both empty reports the
        // first-name message.
        if (validate && TextUtils.isEmpty(firstName)) {
            throw new IllegalArgumentException(
                    RegisApplication.getInstance().getString(R.string.error_profile_first_name));
        }
        if (validate && TextUtils.isEmpty(lastName)) {
            throw new IllegalArgumentException(
                    RegisApplication.getInstance().getString(R.string.error_profile_last_name));
        }
        this.firstName = firstName;
        this.lastName = lastName;
        // A null list becomes an empty one, so a guest made without services gives an empty joined
        // string.
        this.serviceList = serviceList != null ? new ArrayList<>(serviceList) : new ArrayList<String>();
        this.profilePicturePath = profilePicturePath;
    }

    /**
     * Reads in the order writeToParcel writes; no name validation runs on this path.
     */
    protected Guest(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        serviceList = in.createStringArrayList();
        profilePicturePath = in.readString();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        // A null name appears as the word "null", e.g. "Ann null"; equals and hashCode both
        // compare this string.
        return firstName + " " + lastName;
    }

    public ArrayList<String> getServiceList() {
        // Returns the held list, not a copy, so edits made through it change this guest.
        return serviceList;
    }

    /**
     * The services joined with " & ", e.g. "Haircut & Color".
     */
    public String getSelectedServiceString() {
        return TextUtils.join(SERVICE_SEPARATOR, serviceList);
    }

    public String getProfilePicturePath() {
        return profilePicturePath;
    }

    /**
     * Identity is the full name ignoring case, so one person is not listed twice.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Guest) && getFullName().equalsIgnoreCase(((Guest) o).getFullName());
    }

    @Override
    public int hashCode() {
        // Lower-cases the name to go with equalsIgnoreCase in equals, so guests that differ only
        // in case hash alike.
        return getFullName().toLowerCase().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeStringList(serviceList);
        dest.writeString(profilePicturePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Guest> CREATOR = new Creator<Guest>() {
        @Override
        public Guest createFromParcel(Parcel in) {
            return new Guest(in);
        }

        @Override
        public Guest[] newArray(int size) {
            return new Guest[size];
        }
    };
}
