/*
 * Static helpers that fill salon list and detail views from a StoreDetail. updateView fills the
 * shared title and subtitle, distance, status icon and labels, phone link and favourite marker. It
 * reads the checked-in salon and the favourite store ID from RegisPreferences. The
 * R.bool.clockIndicatorStyle resource decides between two looks: a clock bitmap icon, or a static
 * icon with text labels. SalonDetailViewHolder caches the looked-up views that these helpers write
 * to.
 */
package com.ixlerex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.data.SalonService;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.StoreHours;
import com.ixlerex.ui.view.RegisClockIndicator;

import java.util.ArrayList;
import java.util.List;

public class SalonDisplayUtil {

    /**
     * Set store hours in store detail view.
     */
    public static void updateHoursContainer(StoreDetail salonDetail, View parentView) {
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        ViewGroup hoursContainer = (ViewGroup) parentView.findViewById(R.id.hoursContainer);

        // Clears rows from any earlier call so calling this again doesn't duplicate the hours
        // list.
        hoursContainer.removeAllViews();

        if (salonDetail.getStoreHours() != null) {
            for (StoreHours salonHour : salonDetail.getStoreHours()) {
                // Inflates with attachToRoot false so the row takes the container's layout params,
                // then adds it explicitly below.
                View hoursView = inflater.inflate(R.layout.store_hours, hoursContainer, false);

                ((TextView) hoursView.findViewById(R.id.daysLabel)).setText(salonHour.getDaysDisplayString(parentView.getContext().getResources()));
                // Joins the opening and closing strings with a dash, e.g. "9:00 AM" and "7:00 PM"
                // give "9:00 AM - 7:00 PM".
                String hoursString = String.format("%s - %s", salonHour.getHours().getOpen(), salonHour.getHours().getClose());
                ((TextView) hoursView.findViewById(R.id.hoursLabel)).setText(hoursString);

                hoursContainer.addView(hoursView);
            }
        }
    }

    /**
     * Update the distance, time, and icon of the appropriate views inside the view.
     *
     * @param vh                    The ViewHolder that you want to update
     * @param salon                 The salon to use for the data
     * @param distance              The distance to display
     * @param bIsShowCallPhoneIcon  Whether the salon phone number is shown
     * @throws NullPointerException If either of the salon or viewHolder is null, a NullPointerException will be thrown
     */
    public static void updateView(SalonDetailViewHolder vh, StoreDetail salon, float distance, boolean bIsShowCallPhoneIcon)
            throws NullPointerException {
        // Checked before any field access so a missing holder or salon fails right away, before
        // any view has been changed.
        if (vh == null ||
                salon == null) {
            throw new NullPointerException();
        }
        final Context context = vh.textDistance.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean smartStyleIndicator = context.getResources().getBoolean(R.bool.clockIndicatorStyle);
        updateTitleView(vh, salon, smartStyleIndicator);
        updateSubTitleView(vh, salon, smartStyleIndicator);

        // Distance is shown only when location permission is granted and GPS is enabled; otherwise
        // the view is removed from layout.
        if (LocationUtils.getLocationPermissionGranted(context) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            vh.textDistance.setText(String.format(context.getString(R.string.__miles_away), DisplayConversions.getDistanceDisplayString(distance)));
            vh.textDistance.setVisibility(View.VISIBLE);
        }
        else {
            vh.textDistance.setVisibility(View.GONE);
        }
        // Resets the label colour, label visibility and phone number to defaults first, so each
        // status branch below only changes what differs from them.
        vh.topLabel.setTextColor(ContextCompat.getColor(context, R.color.alternativeText));
        vh.bottomLabel.setVisibility(View.VISIBLE);
        vh.topLabel.setVisibility(View.VISIBLE);
        if (null != vh.textSalonPhoneNumber) {
            vh.textSalonPhoneNumber.setVisibility(View.GONE);
        }
        // Defaults to the closed icon; the branches may change it, and the non-clock style applies
        // it at the end.
        int iconId = R.drawable.ic_closed_salon_icon;
        // The salon counts as checked-in when its store ID matches the stored checked-in salon's
        // ID, compared as doubles.
        if (RegisPreferences.getCheckedInSalon() != null && salon.getStoreID().doubleValue() == RegisPreferences.getCheckedInSalon().getStoreID().doubleValue()) {
            if (bIsShowCallPhoneIcon) {
                displayPhoneNumber(salon.getPhonenumber(), vh, context);
            }
            iconId = R.drawable.map_active_checkin_large;
            if (smartStyleIndicator) {
                vh.icon.setImageResource(iconId);
            }
            else {
                vh.topLabel.setText(R.string.confirmed);
                vh.topLabel.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                vh.textWaitDot.setVisibility(View.GONE);
                vh.bottomLabel.setText(R.string.checkIn);
            }
        }
        else if (salon.hasValidWaitTime()) {
            if (smartStyleIndicator) {
                // The clock style draws the wait time into the icon bitmap instead of using the
                // text labels.
                updateEstimatedTimeSmartStyle(vh, salon, context);
            }
            else {
                if (bIsShowCallPhoneIcon) {
                    displayPhoneNumber(salon.getPhonenumber(), vh, context);
                }
                iconId = R.drawable.wait_time;
                vh.topLabel.setVisibility(View.VISIBLE);
                vh.topLabel.setText(R.string.estTime);
                vh.topLabel.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                vh.textWaitDot.setVisibility(View.VISIBLE);
                // Waits over 60 minutes are shown in hours: 135 gives a dot of "2+" and a
                // formatted "2h 15m" style label, while 120 gives "2+" and the plural hours string
                // for 2. A wait of exactly 60 falls to the minutes branch and shows "60".
                if (salon.getWaitTime() > 60) {
                    vh.textWaitDot.setText((salon.getWaitTime() / 60) + "+");
                    int mins = salon.getWaitTime() % 60;
                    int hours = salon.getWaitTime() / 60;

                    String text;
                    if (mins == 0) {
                        text = context.getResources().getQuantityString(R.plurals.__hours, hours, hours);
                    }
                    else {
                        text = String.format(context.getString(R.string.__h__m), hours, mins);
                    }
                    vh.bottomLabel.setText(text);
                }
                else {
                    vh.textWaitDot.setText(String.valueOf(salon.getWaitTime()));
                    vh.bottomLabel.setText(String.format(context.getString(R.string.__min), salon.getWaitTime()));
                }
            }
        }
        else {
            // Salons with no checked-in match and no valid wait time get the closed icon and lose
            // all three status labels.
            iconId = R.drawable.ic_closed_salon_icon;
            vh.icon.setImageResource(iconId);
            vh.topLabel.setVisibility(View.GONE);
            vh.bottomLabel.setVisibility(View.GONE);
            vh.textWaitDot.setVisibility(View.GONE);
        }

        if (!smartStyleIndicator) {
            vh.icon.setImageResource(iconId);
        }

        // Marks the salon as favourite when its store ID, turned into a string, equals the saved
        // favourite ID; the "my salon" label follows that selected state.
        vh.favouriteIcon.setSelected(String.valueOf(salon.getStoreID()).equals(RegisPreferences.getFavStoreIDPref()));

        if (vh.favouriteIcon.isSelected()) {
            vh.mySalonLabel.setVisibility(View.VISIBLE);
        }
        else {
            vh.mySalonLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the clock bitmap at the intrinsic size of the pin wait-time drawable, so the
     * generated icon matches that asset's size.
     */
    private static void updateEstimatedTimeSmartStyle(SalonDetailViewHolder vh, StoreDetail salon, Context context) {
        final Drawable clock_indicator_background = context.getResources().getDrawable(R.drawable.pin_wait_time_indicator);
        int clockIndicatorHeight = clock_indicator_background.getIntrinsicHeight();
        int clockIndicatorWidth = clock_indicator_background.getIntrinsicWidth();
        Bitmap timeIconBitmap = RegisClockIndicator.createBitmap(context, salon.getWaitTime(), clockIndicatorWidth, clockIndicatorHeight);
        vh.icon.setImageBitmap(timeIconBitmap);
    }

    /**
     * Prefers the title and falls back to the store name; when both are null the text view keeps
     * whatever it showed before.
     */
    private static void updateTitleView(SalonDetailViewHolder vh, StoreDetail salon, boolean smartStyleIconIndicator) {
        if (salon.getTitle() != null) {
            vh.textTitle.setText(DisplayConversions.toCamelCase(salon.getTitle()));
        } else if (salon.getStoreName() != null) {
            vh.textTitle.setText(DisplayConversions.toCamelCase(salon.getStoreName()));
        }
    }

    /**
     * Does nothing when the layout has no phone number view. Otherwise it shows the number
     * underlined, and tapping it starts the call intent built for that captured number.
     */
    private static void displayPhoneNumber(String phoneNumber, SalonDetailViewHolder vh, final Context context) {
        final String mPhoneNumber = phoneNumber;
        if (null != vh.textSalonPhoneNumber) {
            vh.textSalonPhoneNumber.setVisibility(View.VISIBLE);
            SalonDetailViewHolder.underlineText(vh.textSalonPhoneNumber, phoneNumber);
            vh.textSalonPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(IntentBuilder.buildCallSalonIntent(mPhoneNumber));
                }
            });
        }
    }

    private static void updateSubTitleView(SalonDetailViewHolder vh, StoreDetail salon, boolean smartStyleIconIndicator) {
        if (salon.getSubtitle() != null) {
            String subTitle = salon.getSubtitle();
            // Finds the second-to-last comma, splitting the subtitle into street and "city, state
            // zip"; e.g. "1 Main St, Springfield, IL 62701" gives "1 MAIN ST" and "SPRINGFIELD, IL
            // 62701". Fewer than two commas gives -1 and the whole subtitle goes on the first line.
            int separatorIndex = subTitle.lastIndexOf(",", (subTitle.lastIndexOf(",") - 1));
            if (separatorIndex < 0) {
                vh.textSubTitleAddressLine1.setText(subTitle.trim().toUpperCase());
                vh.textSubTitleAddressLine2.setText("");
            } else if (smartStyleIconIndicator) {
                vh.textSubTitleAddressLine1.setText(subTitle.substring(0, separatorIndex).toUpperCase());
                // Skips the comma and the space after it; trim removes any further whitespace.
                vh.textSubTitleAddressLine2.setText(subTitle.substring(separatorIndex + 2, subTitle.length()).trim().toUpperCase());
            } else {
                vh.textSubTitleAddressLine1.setText(subTitle.substring(0, separatorIndex).toUpperCase());
                vh.textSubTitleAddressLine2.setText(subTitle.substring(separatorIndex + 2, subTitle.length()).trim().toUpperCase());
            }
        } else {
            if (smartStyleIconIndicator) {
                if (salon.getAddress() != null) {
                    vh.textSubTitleAddressLine1.setText(salon.getAddress().toUpperCase());
                }
                if (salon.getCity() != null && salon.getState() != null && salon.getZip() != null) {
                    String address = String.format("%s, %s %s", salon.getCity(), salon.getState(), salon.getZip());
                    vh.textSubTitleAddressLine2.setText(address.toUpperCase());
                }
            } else {
                if (salon.getAddress() != null) {
                    vh.textSubTitleAddressLine1.setText(salon.getAddress().toUpperCase());
                }
                if (salon.getCity() != null && salon.getState() != null && salon.getZip() != null) {
                    String address = String.format("%s, %s %s", salon.getCity(), salon.getState(), salon.getZip());
                    vh.textSubTitleAddressLine2.setText(address.toUpperCase());
                }
            }
        }
    }

    /**
     * Returns service names in the input order, one per entry; the input list must not be null.
     */
    public static List<String> getServicesNamesList(List<SalonService> salonServiceList) {
        List<String> serviceList = new ArrayList<>();

        for (SalonService salonService : salonServiceList) {
            serviceList.add(salonService.getService());
        }

        return serviceList;
    }

    /**
     * A simple method to store references to views so you don't run findViewById() in getView.
     */
    public static class SalonDetailViewHolder {
        public TextView textDistance;
        public TextView textOpenTil;
        public View favouriteIcon;
        public TextView mySalonLabel;
        public ImageView icon;
        public TextView textWaitDot;
        public View llSideAction;
        public TextView textTitle;
        public TextView textSubTitleAddressLine1;
        public TextView textSubTitleAddressLine2;
        public TextView bottomLabel;
        public TextView topLabel;
        public TextView textCheckInConfirmationHeader;
        /**
         * Private but still reachable by the outer class; it may be null when the layout has no
         * salonPhoneNumber view, so callers check it first.
         */
        private TextView textSalonPhoneNumber;

        public SalonDetailViewHolder(View rootView) {
            textCheckInConfirmationHeader = (TextView) rootView.findViewById(R.id.checkinConfirmationHeader);
            textTitle = (TextView) rootView.findViewById(R.id.textTitle);
            textSubTitleAddressLine1 = (TextView) rootView.findViewById(R.id.textSubtitleAddr1);
            textSubTitleAddressLine2 = (TextView) rootView.findViewById(R.id.textSubtitleAddr2);
            textOpenTil = (TextView) rootView.findViewById(R.id.textOpenTil);
            textDistance = (TextView) rootView.findViewById(R.id.textDistance);
            bottomLabel = (TextView) rootView.findViewById(R.id.bottomLabel);
            textWaitDot = (TextView) rootView.findViewById(R.id.wait_time_dot);
            topLabel = (TextView) rootView.findViewById(R.id.topLabel);
            icon = (ImageView) rootView.findViewById(android.R.id.icon);
            llSideAction = rootView.findViewById(R.id.time_callout_container);
            mySalonLabel = (TextView) rootView.findViewById(R.id.mySalonLabel);
            favouriteIcon = rootView.findViewById(R.id.fav_salon_btn);
            textSalonPhoneNumber = (TextView) rootView.findViewById(R.id.salonPhoneNumber);
        }

        /**
         * Applies one underline span over the whole text, from 0 to its length, before setting it.
         */
        public static void underlineText(TextView textView, String text) {
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(
                    new UnderlineSpan(),
                    0,
                    spannableString.length(),
                    0
            );
            textView.setText(spannableString);
        }
    }


}
