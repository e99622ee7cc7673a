/*
 * Code/value pair that Gson maps from the guest API and that passes between screens through a
 * Parcel. Equality and hash depend only on the code. So list calls such as contains, indexOf or
 * remove find an entry by its code, whatever its value.
 */
package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One code/value pair of a guest's preferences, e.g. PREF_SALON or CI_SERV_1.
 */
public class Preference implements Parcelable {

    @SerializedName("PreferenceCode")
    private String preferenceCode;
    @SerializedName("PreferenceValue")
    private String preferenceValue;

    public Preference() {

    }

    /**
     * Reads the code and then the value, in the order writeToParcel writes them.
     */
    protected Preference(Parcel in) {
        preferenceCode = in.readString();
        preferenceValue = in.readString();
    }

    public String getPreferenceCode() {
        return preferenceCode;
    }

    /**
     * The code is the object's identity, so change it only while the object is outside any hashed
     * collection; afterwards the object would no longer be found there.
     */
    public void setPreferenceCode(String preferenceCode) {
        this.preferenceCode = preferenceCode;
    }

    public String getPreferenceValue() {
        return preferenceValue;
    }

    public void setPreferenceValue(String preferenceValue) {
        this.preferenceValue = preferenceValue;
    }

    /**
     * Identity is the code alone, so a list holds at most one value per code.
     */
    @Override
    public boolean equals(Object o) {
        // The code must be non-null before anything is compared, so a preference with a null code
        // matches no other preference.
        return (o instanceof Preference) && preferenceCode != null
                && preferenceCode.equals(((Preference) o).preferenceCode);
    }

    @Override
    public int hashCode() {
        // The same code gives the same hash whatever the value; a null code hashes to 0.
        return preferenceCode != null ? preferenceCode.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(preferenceCode);
        dest.writeString(preferenceValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Preference> CREATOR = new Creator<Preference>() {
        @Override
        public Preference createFromParcel(Parcel in) {
            return new Preference(in);
        }

        @Override
        public Preference[] newArray(int size) {
            return new Preference[size];
        }
    };
}
