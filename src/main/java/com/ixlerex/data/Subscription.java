/*
 * Subscription entry that Gson maps from the guest API or that callers build, passed between
 * screens through a Parcel. All three values are set once, by the constructor or the Parcel
 * constructor, and only read afterwards. optInInd stays a string rather than a boolean.
 */
package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One e-mail subscription of a guest: channel ("EM"), subscription name and "Y"/"N" opt-in.
 */
public class Subscription implements Parcelable {

    @SerializedName("ChannelCode")
    private String channelCode;
    @SerializedName("SubscriptionName")
    private String subscriptionName;
    @SerializedName("OptInInd")
    private String optInInd;

    /**
     * Nothing checks the codes; the values are stored exactly as given.
     */
    public Subscription(String channelCode, String subscriptionName, String optInInd) {
        this.channelCode = channelCode;
        this.subscriptionName = subscriptionName;
        this.optInInd = optInInd;
    }

    /**
     * Reads channel, name and opt-in in the order writeToParcel writes them.
     */
    protected Subscription(Parcel in) {
        channelCode = in.readString();
        subscriptionName = in.readString();
        optInInd = in.readString();
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public String getOptInInd() {
        return optInInd;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelCode);
        dest.writeString(subscriptionName);
        dest.writeString(optInInd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
