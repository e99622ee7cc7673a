/*
 * Describes a stylist read from JSON and passed between components as a Parcelable, and checks
 * whether the stylist may perform a set of requested services. The allowed services arrive as one
 * comma-separated string of ids, which is split again for each check.
 */
package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Stylist implements Parcelable {

  @SerializedName("employeeID")
  private int employeeID;
  @SerializedName("name")
  private String name;
  @SerializedName("allowedServices")
  private String allowedServices;

  public Stylist() {

  }

  public String getAllowedServices() {
    return allowedServices;
  }

  /**
   * Splits on commas only, so spaces around ids remain; isValidStylistForServices trims each entry
   * before comparing it.
   */
  public String[] getAllowedServicesArray() { return allowedServices.split( "," ); }

  /**
   * Returns the int id as text, so 42 becomes "42".
   */
  public String getEmployeeID() {
    return String.valueOf(employeeID);
  }

  public String getName() {
    return name;
  }

  /**
   * An empty request list returns true. Each requested id must equal one entry of the
   * comma-separated list.
   */
  public boolean isValidStylistForServices(ArrayList<SalonService> serviceRequested) {
    boolean isValid;
    for (SalonService salonService : serviceRequested) {
      isValid = false;
      for (String allowedId : getAllowedServicesArray()) {
        // Compares the trimmed entry with the id's string form, so "12, 15" accepts ids 12 and 15.
        if (allowedId.trim().equals(salonService.getId().toString())) {
          isValid = true;
          break;
        }
      }
      if (!isValid) {
        return false;
      }
    }
    return true;
  }

  /**
   * Parcelling part
   */
  public Stylist(Parcel in) {
    employeeID = in.readInt();
    name = in.readString();
    allowedServices = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(employeeID);
    dest.writeString(name);
    dest.writeString(allowedServices);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<Stylist> CREATOR = new Parcelable.Creator<Stylist>() {
    public Stylist createFromParcel(Parcel source) {
      return new Stylist(source);
    }

    public Stylist[] newArray(int size) {
      return new Stylist[size];
    }
  };
}
