/*
 * Holds a check-in ticket read from JSON, with its store, stylist, time and service names, and
 * moves it between components as a Parcelable. Its getters format values on the way out: service
 * names are upper-cased and a leading zero is dropped from the time.
 */
package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Parcelled fields keep storeID as its int value, so getStoreId works on an instance rebuilt from a Parcel.
 */
public class Ticket implements Parcelable {

  @SerializedName("customerName")
  private String customerName;
  @SerializedName("id")
  private int id;
  @SerializedName("services")
  private ArrayList<String> salonServiceList;
  @SerializedName("storeAddress")
  private String storeAddress;
  @SerializedName("storeID")
  private Number storeID;
  @SerializedName("storeName")
  private String storeName;
  @SerializedName("storePhone")
  private String storePhone;
  @SerializedName("stylistName")
  private String stylistName;
  @SerializedName("time")
  private String time;

  /**
   * Reads in writeToParcel's order. The storeID slot is a presence byte followed by the int only
   * when that byte is non-zero, so a null storeID stays null.
   */
  protected Ticket(Parcel in) {
    customerName = in.readString();
    id = in.readInt();
    salonServiceList = in.createStringArrayList();
    storeAddress = in.readString();
    storeID = in.readByte() != 0 ? Integer.valueOf(in.readInt()) : null;
    storeName = in.readString();
    storePhone = in.readString();
    stylistName = in.readString();
    time = in.readString();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(customerName);
    dest.writeInt(id);
    dest.writeStringList(salonServiceList);
    dest.writeString(storeAddress);
    // The flag byte lets the reader tell a missing storeID from zero. Whatever Number type Gson
    // produced, only its int value is kept.
    dest.writeByte((byte) (storeID != null ? 1 : 0));
    if (storeID != null) {
      dest.writeInt(storeID.intValue());
    }
    dest.writeString(storeName);
    dest.writeString(storePhone);
    dest.writeString(stylistName);
    dest.writeString(time);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
    @Override public Ticket createFromParcel(Parcel in) {
      return new Ticket(in);
    }

    @Override public Ticket[] newArray(int size) {
      return new Ticket[size];
    }
  };

  public int getId() {
    return id;
  }

  public String getCustomerName() {
    return customerName;
  }

  /**
   * Upper-cases the stored list in place and returns that same list, so callers and later calls
   * all see the changed values.
   */
  public ArrayList<String> getSalonServiceList() {
    return replaceToUpperCase(salonServiceList);
  }

  public String getStylistName() {
    return stylistName;
  }

  public String getTime() {
    String returnString = time;
    // For example "09:15 AM" becomes "9:15 AM"; only one zero is removed.
    if (returnString.startsWith("0")) { //strip off lead zero if its there
      returnString = returnString.substring(1);
    }
    return returnString;
  }

  public String getStoreName() {
    return storeName;
  }

  public String getStorePhone() {
    return storePhone;
  }
  /**
   * Unboxes storeID, so it needs a storeID that came from JSON or from a Parcel that carried one.
   */
  public int getStoreId() { return storeID.intValue(); }

  private ArrayList<String> replaceToUpperCase(ArrayList<String> strings) {
    ListIterator<String> litr = strings.listIterator();
    while (litr.hasNext()) {
      litr.set(litr.next().toUpperCase());
    }
    return strings;
  }
}
