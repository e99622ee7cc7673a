/*
 * Models one store as read from JSON, with its address, coordinates, hours, wait time and a
 * locally kept open-ticket count, and passes part of it between components as a Parcelable.
 * Wait-time validity, active check-in and guest check-in all come from pinname, waitTime and
 * openTickets taken together. Today's opening hours are found by putting Calendar's day and each
 * hours entry's day prefix on one scale where Sunday follows Saturday. Equality and hashing use
 * storeID only.
 */
package com.ixlerex.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;
import com.ixlerex.R;
import com.ixlerex.RegisApplication;
import com.ixlerex.util.LogUtils;

import java.util.Calendar;
import java.util.List;

public class StoreDetail extends BaseModel implements Parcelable {

  @SerializedName("pinname") private String pinname;
  @SerializedName("address") private String address;
  @SerializedName("store_hours") private List<StoreHours> store_hours;
  @SerializedName("available") private Number available;
  @SerializedName("city") private String city;
  @SerializedName("distance") private Number distance;
  @SerializedName("isOpen") private boolean isOpen;
  @SerializedName("latitude") private float latitude;
  @SerializedName("longitude") private float longitude;
  @SerializedName("nearbyLocationCount") private Number nearbyLocationCount;
  @SerializedName("openTickets") private Number openTickets;
  @SerializedName("phonenumber") private String phonenumber;
  @SerializedName("state") private String state;
  @SerializedName("storeID") private int storeID;
  @SerializedName("storeLat") private Number storeLat;
  @SerializedName("storeLon") private Number storeLon;
  @SerializedName("subtitle") private String subtitle;
  @SerializedName("title") private String title;
  @SerializedName("waitTime") private Number waitTime;
  @SerializedName("zip") private String zip;
  @SerializedName("name") private String storeName;
  @SerializedName("arrival_time") private String arrival_time;
  /**
   * Set through setFranchise and carried through the Parcel as its last byte.
   */
  private boolean isFranchise;

  private static final String SPECIFIC_TIME = "specific_time";
  /**
   * A pinname equal to this marks an active check-in in hasActiveCheckIn, which in turn makes
   * hasValidWaitTime true.
   */
  private static final String OPEN_TICKET_IMAGE = "openticket.png";
  /**
   * A pinname equal to this makes hasValidWaitTime false unless there is an active check-in.
   */
  private static final String CALL_IMAGE = "call.png";

  /**
   * Reads values in exactly the order writeToParcel writes them, and reordering either side shifts
   * every later value. Fields the Parcel does not carry (store_hours, waitTime, openTickets,
   * distance and the other Number fields) stay null in a rebuilt instance.
   */
  protected StoreDetail(Parcel in) {
    pinname = in.readString();
    address = in.readString();
    city = in.readString();
    isOpen = in.readByte() != 0;
    latitude = in.readFloat();
    longitude = in.readFloat();
    phonenumber = in.readString();
    state = in.readString();
    subtitle = in.readString();
    title = in.readString();
    zip = in.readString();

    storeName = in.readString();
    arrival_time = in.readString();
    storeID = in.readInt();
    this.isFranchise = in.readByte() !=0;
  }

  public String getAddress() {
    return address;
  }

  public String getCity() {
    return city;
  }

  public String getState() {
    return state;
  }

  public String getZip() {
    return zip;
  }

  public float getDistance() {
    return distance.floatValue();
  }

  public float getLatitude() {
    return latitude;
  }

  public float getLongitude() {
    return longitude;
  }

  public String getPhonenumber() {
    return phonenumber;
  }

  /**
   * Boxes the int storeID, so the result is never null.
   */
  public Number getStoreID() {
    return storeID;
  }

  public List<StoreHours> getStoreHours() {
    return store_hours;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Returns Integer.MAX_VALUE when there is no usable wait, so such a store compares after any
   * real wait. An active check-in alone does not help here if waitTime is null.
   */
  public int getWaitTime() {
    if(waitTime == null || !hasValidWaitTime()) {
      return Integer.MAX_VALUE;
    }
    return waitTime.intValue();
  }

  /**
   * True only when arrival_time equals "specific_time" ignoring case, so "Specific_Time" also
   * counts.
   */
  public boolean shouldTimeblocksUseHours() {
    return arrival_time.equalsIgnoreCase(SPECIFIC_TIME);
  }

  /**
   * An active check-in always counts as valid. Otherwise waitTime must be present and pinname must
   * neither start with a lowercase "o" nor equal the call image.
   */
  public boolean hasValidWaitTime() {
    return hasActiveCheckIn() || (waitTime != null && !pinname.startsWith("o") && !pinname.equals(CALL_IMAGE));
  }

  public String getStoreName() {
    return storeName;
  }

  /**
   * Counts locally: the first call turns null into 1 and later calls add one, so two calls give 2
   * and make isGuestCheckin true.
   */
  public void addOpenTicket() {
    if (openTickets == null) {
      openTickets = 1;
    } else {
      openTickets = openTickets.intValue() + 1;
    }
  }

  /**
   * Clears to null rather than zero; hasOpenTickets and isGuestCheckin treat null and zero the
   * same.
   */
  public void clearOpenTicket() {
    openTickets = null;
  }

  public boolean hasOpenTickets() {
    return (openTickets != null && openTickets.intValue() > 0);
  }

  /**
   * True from two open tickets upward, so a single ticket is not a guest check-in.
   */
  public boolean isGuestCheckin() {
    return (openTickets != null) && (openTickets.intValue() > 1);
  }

  public Spanned getOpenTilString() {
    // Calendar numbers Sunday as 1 through Saturday as 7.
    int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    if (day == 1) {
      day = 8; //Sunday sorts after Saturday, matching getStartingDayOfWeek
    }

    // Entries are taken as ordered by starting day. Each one covers from its own starting day up
    // to, but not including, the next entry's starting day. Example: Mon-Fri, Sat, Sun give the
    // ranges 2 to 6, 7 and 8, so a Wednesday (4) picks the first entry.
    if (getStoreHours() != null) {
      for (int i = 0; i < getStoreHours().size(); i++) {
        StoreHours current_hours = getStoreHours().get(i);

        String days = current_hours.getDays();
        // An unrecognised prefix gives -1, so that entry's range covers every day before the next
        // entry's start.
        int start_day = getStartingDayOfWeek(days);

        int end_day = 9; //past the last day, for the final entry
        if (i + 1 < getStoreHours().size()) {
          end_day = getStartingDayOfWeek(getStoreHours().get(i + 1).getDays());
        }

        if (day >= start_day && day < end_day) {
          String open = current_hours.getHours().getOpen();
          // For example "09:00" becomes "9:00"; only one zero is removed.
          if (open.startsWith("0")) {
            open = open.substring(1);//get rid of leading zero
          }
          String close = current_hours.getHours().getClose();
          if (close.startsWith("0")) {
            close = close.substring(1);
          }

          return Html.fromHtml(RegisApplication.getInstance()
                  .getString(R.string.text_open_until, open, close));
        }
      }
    }

    // Reached when store_hours is null or no entry covers today.
    return Html.fromHtml(RegisApplication.getInstance().getString(R.string.error_hours_unavailable));
  }

  public boolean isFranchise() {
    return isFranchise;
  }

  public void setFranchise(boolean franchise) {
    isFranchise = franchise;
  }

  /**
   * Case-sensitive prefix match giving Calendar numbers 2 (Monday) to 8 (Sunday, moved past
   * Saturday), and -1 when nothing matches. Unlike the lookup in StoreHours, lowercase names are
   * not recognised.
   */
  private int getStartingDayOfWeek(String days) {
    int returnDay = -1;
    if (days.startsWith("M")) {
      returnDay = 2;
    } else if (days.startsWith("Tu")) {
      returnDay = 3;
    } else if (days.startsWith("W")) {
      returnDay = 4;
    } else if (days.startsWith("Th")) {
      returnDay = 5;
    } else if (days.startsWith("F")) {
      returnDay = 6;
    } else if (days.startsWith("Sa")) {
      returnDay = 7;
    } else if (days.startsWith("Su")) {
      returnDay = 8;
    }
    return returnDay;
  }

  /**
   * True when pinname is the open-ticket image or the local ticket count is above zero.
   */
  public boolean hasActiveCheckIn() {
    if (pinname  != null && pinname.equals(StoreDetail.OPEN_TICKET_IMAGE)) {
      return true;
    }

    if (hasOpenTickets()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    // Identity is storeID alone, matching hashCode, so two records for one store are equal
    // whatever their other fields hold.
    if ((o instanceof StoreDetail) && (((StoreDetail) o).storeID == storeID)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return storeID;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes only some of the fields, and the order must stay in step with the Parcel constructor.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(pinname);
    dest.writeString(address);
    dest.writeString(city);
    dest.writeByte((byte) (isOpen ? 1 : 0));
    dest.writeFloat(latitude);
    dest.writeFloat(longitude);
    dest.writeString(phonenumber);
    dest.writeString(state);
    dest.writeString(subtitle);
    dest.writeString(title);
    dest.writeString(zip);

    dest.writeString(storeName);
    dest.writeString(arrival_time);
    dest.writeInt(storeID);
    dest.writeByte((byte) ( isFranchise ? 1 : 0 ));
  }

  public static final Creator<StoreDetail> CREATOR = new Creator<StoreDetail>() {
    @Override public StoreDetail createFromParcel(Parcel in) {
      return new StoreDetail(in);
    }

    @Override public StoreDetail[] newArray(int size) {
      return new StoreDetail[size];
    }
  };

  @Override public String toString() {
    // Any exception while building the text is logged, and an empty string is returned instead.
    try {
      return "StoreDetail{" +
              "store_hours=" + store_hours +
              ", pinname='" + pinname + '\'' +
              ", address='" + address + '\'' +
              ", available=" + available +
              ", city='" + city + '\'' +
              ", distance=" + distance +
              ", isOpen=" + isOpen +
              ", latitude=" + latitude +
              ", longitude=" + longitude +
              ", nearbyLocationCount=" + nearbyLocationCount +
              ", openTickets=" + openTickets +
              ", phonenumber='" + phonenumber + '\'' +
              ", state='" + state + '\'' +
              ", storeID=" + storeID +
              ", storeLat=" + storeLat +
              ", storeLon=" + storeLon +
              ", subtitle='" + subtitle + '\'' +
              ", title='" + title + '\'' +
              ", waitTime=" + waitTime +
              ", zip='" + zip + '\'' +
              ", storeName='" + storeName + '\'' +
              ", arrival_time='" + arrival_time + '\'' +
              ", isFranchise=" + isFranchise +
              '}';
    } catch (Exception e) {
      LogUtils.LOGD( "StoreDetails", "Exception while printing salon details" );
      e.printStackTrace();
    }
    return "";
  }
}
