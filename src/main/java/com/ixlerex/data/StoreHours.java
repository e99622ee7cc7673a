/*
 * Holds one store-hours entry, a day or a day range plus its Hours, and turns the day text into
 * localized day names from string resources.
 */
package com.ixlerex.data;

import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;
import com.ixlerex.R;

public class StoreHours {

  @SerializedName("days")
  private String days;
  @SerializedName("hours")
  private Hours hours;

  public String getDays() {
    return days;
  }


  /*
  Making the weekdays show up like:
    "Monday - Friday"
    or
    "Saturday"
    but never 'Monday - Tuesday - Wednesday - Thursday - Friday'
   */
  public String getDaysDisplayString(Resources res) {
    // Only the first two parts are used, so "Mon - Wed - Fri" shows the Monday and Wednesday
    // strings joined by " - ". Trimming makes "Mon-Fri" and "Mon - Fri" give the same parts.
    String[] days_split = days.split("-");
    for (int i = 0; i < days_split.length; i++) {
      days_split[i] = days_split[i].trim();
    }
    if (days_split.length == 1){
      return getDayDisplayString(res, days_split[0]);
    }else{
      return getDayDisplayString(res, days_split[0]) + " - " + getDayDisplayString(res, days_split[1]);
    }
  }

  /**
   * Matches on the same prefixes as StoreDetail's day lookup but ignores case. Anything else gives
   * an empty string, which leaves a blank beside the separator.
   */
  private String getDayDisplayString( Resources res, String day ){
    String lower = day.toLowerCase();
    if( lower.startsWith("m")){
      return res.getString( R.string.store_hours_mon );
    }else if( lower.startsWith("tu")){
      return res.getString( R.string.store_hours_tue );
    }else if( lower.startsWith("w")){
      return res.getString( R.string.store_hours_wed );
    }else if( lower.startsWith("th")){
      return res.getString( R.string.store_hours_thu );
    }else if( lower.startsWith("f")){
      return res.getString( R.string.store_hours_fri );
    }else if( lower.startsWith("sa")){
      return res.getString( R.string.store_hours_sat );
    }else if( lower.startsWith("su")){
      return res.getString( R.string.store_hours_sun );
    }else{
      return "";
    }
  }

  public Hours getHours() {
    return hours;
  }
}
