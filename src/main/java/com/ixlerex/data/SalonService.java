/*
 * Service entry that Gson maps from a salon's services reply and that passes between screens
 * through a Parcel, for example inside CheckInData. Only Gson and the Parcel constructor create
 * it, since there is no public constructor. The numeric id is its identity, so lists of chosen
 * services compare by id whatever the service text.
 */
package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A service a salon offers, as listed in its services reply.
 */
public class SalonService implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("service")
    private String service;

    /**
     * Reads the id and then the name, in the order writeToParcel writes them.
     */
    protected SalonService(Parcel in) {
        id = in.readInt();
        service = in.readString();
    }

    /**
     * Returns the int id boxed, so it is never null; an id missing from the JSON gives 0.
     */
    public Integer getId() {
        return id;
    }

    public String getService() {
        return service;
    }

    /**
     * Identity is the id alone.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof SalonService) && ((SalonService) o).id == id;
    }

    @Override
    public int hashCode() {
        // Uses the id itself as the hash, which fits equals comparing only ids.
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(service);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SalonService> CREATOR = new Creator<SalonService>() {
        @Override
        public SalonService createFromParcel(Parcel in) {
            return new SalonService(in);
        }

        @Override
        public SalonService[] newArray(int size) {
            return new SalonService[size];
        }
    };
}
