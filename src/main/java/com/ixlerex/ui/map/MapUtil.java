/*
 * Chooses marker icons for salons on the maps and builds a circle outline as points. createBitmap
 * picks a pin from check-in state, wait time, selection and zoom, drawing a clock bitmap sized
 * from dimension resources when the wait time is valid. createBitmapForHome picks one of three
 * fixed home-screen pins. The two zoom thresholds split zoom into dot, middle and large-pin
 * ranges.
 */
package com.ixlerex.ui.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.ixlerex.R;
import com.ixlerex.RegisApplication;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.ui.view.RegisClockIndicator;
import com.ixlerex.util.RegisPreferences;

import java.util.ArrayList;

public class MapUtil {

    public final static float ZOOM_LEVEL_TIGHT = 11.0f;
    public final static float ZOOM_LEVEL_DOT = 9.0f;


    public static BitmapDescriptor createBitmap(StoreDetail salon, float currentZoom, StoreDetail selected) {
        BitmapDescriptor bmp;
        // Checked-in salons use a drawable: the large one when selected or when zoom is at least
        // ZOOM_LEVEL_TIGHT, otherwise the small one.
        if (salon.hasActiveCheckIn()) {
            bmp = BitmapDescriptorFactory.fromResource((salon.equals(selected) || showLargePins(currentZoom)) ? R.drawable.map_active_checkin_large : R.drawable.pin_checked_in);
        } else {
            int height;
            int width;
            RegisApplication context = RegisApplication.getInstance();
            if (salon.hasValidWaitTime()) {
                // Only selection changes the clock size: an unselected salon gets the standard
                // dimensions at any zoom, while a selected one has them overwritten with the large
                // dimensions.
                if (showLargePins(currentZoom) || salon.equals(selected)) {
                    width = (int) (context.getResources().getDimension(R.dimen.wait_time_pin_width));
                    height = (int) (context.getResources().getDimension(R.dimen.wait_time_pin_height));
                    if (salon.equals(selected)) {
                        width = (int) (context.getResources().getDimension(R.dimen.wait_time_pin_large_width));
                        height = (int) (context.getResources().getDimension(R.dimen.wait_time_pin_large_height));
                    }
                    bmp = BitmapDescriptorFactory.fromBitmap(RegisClockIndicator.createBitmap(context, salon.getWaitTime(), width, height));

                } else {
                    width = (int) (context.getResources().getDimension(R.dimen.wait_time_pin_width));
                    height = (int) (context.getResources().getDimension(R.dimen.wait_time_pin_height));
                    bmp = BitmapDescriptorFactory.fromBitmap(RegisClockIndicator.createBitmap(context, salon.getWaitTime(), width, height));

                }

            } else {
                bmp = BitmapDescriptorFactory.fromResource((salon.equals(selected)) ? R.drawable.ic_closed_salon_icon : R.drawable.closed_salon_map_pin_small);
            }
        }
        return bmp;
    }

    public static BitmapDescriptor createBitmapForHome(StoreDetail salon, float currentZoom, StoreDetail selected)
    {   BitmapDescriptor bmp;
        // Store IDs are compared as double values, so the check-in pin marks the salon the user is
        // currently checked into.
        if(RegisPreferences.getCheckedInSalon() != null && salon.getStoreID().doubleValue() == RegisPreferences.getCheckedInSalon().getStoreID().doubleValue()) {
            bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_home_checkin_map_pin);
        }
        else {

            if (salon.hasValidWaitTime()) {
                bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_home_salon_open_map_pin);
            } else {
                bmp = BitmapDescriptorFactory.fromResource(R.drawable.ic_home_closed_map_pin);
            }
        }
        return bmp;
    }


    // Builds points approximating a circle of the given radius (in miles) around origin
    public static ArrayList<LatLng> makeCircle(LatLng origin, double radius) {
        final double EARTH_RADIUS = 6378100.0;
        // Miles times 1600 gives metres, divided by the earth radius gives radians, times 180/π
        // gives degrees; e.g. 1 mile is 1600 / 6378100 ≈ 0.000251 rad ≈ 0.0144 degrees.
        radius = 1600.0 * radius * (180 / Math.PI) / EARTH_RADIUS;
        double lat1 = origin.latitude * Math.PI / 180.0;

        ArrayList<LatLng> circleCoordinates = new ArrayList<>();
        // Steps of 0.1 rad from 0 to 6.2 give 63 points; the last angle stops short of 2π, so the
        // ring's end does not meet its start.
        for (double dg = 0; dg <= 2*Math.PI; dg +=.1 )
        {
            double lat = radius*Math.sin(dg);
            // A degree of longitude shrinks by cos(latitude), so the east-west offset is divided
            // by it to keep the ring round on the ground.
            double lng = Math.cos(dg)*radius/Math.cos(lat1);

            lat += origin.latitude;
            lng += origin.longitude;
            circleCoordinates.add(new LatLng(lat,lng));

        }

        return circleCoordinates;
    }

    private static boolean showLargePins(float currentZoom)
    {
      return  (currentZoom >= ZOOM_LEVEL_TIGHT);
    }

    public static boolean showDotPins(float currentZoom)
    {
        // Zoom 9 and below shows dots, 11 and above large pins; zooms between the two get neither.
        return (currentZoom <= ZOOM_LEVEL_DOT);
    }






}
