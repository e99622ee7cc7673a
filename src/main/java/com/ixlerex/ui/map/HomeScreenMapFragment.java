/*
 * Shows the saved favourite salon as a single pin on a home-screen map whose zoom controls and
 * gestures are switched off. initialiseMap runs on create and on every resume; while no GoogleMap
 * is held it requests one asynchronously and runs itself again when the map arrives. With a map in
 * hand it reads the favourite from preferences and either rebuilds the pin through buildMarkers or
 * removes the old one, and building the pin also moves the camera onto it.
 */
package com.ixlerex.ui.map;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.util.RegisPreferences;

public class HomeScreenMapFragment extends SupportMapFragment {

    private GoogleMap map;
    private static final int DEFAULT_ZOOM = 10;
    private float currentZoom = (float)DEFAULT_ZOOM;
    Marker key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialiseMap();
    }

    @Override
    public void onResume(){
        super.onResume();
        initialiseMap();
    }

    public void initialiseMap() {
        if (map != null) {
            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);
            map.getUiSettings().setScrollGesturesEnabled(false);


            if(RegisPreferences.getFavStoreDetailsPref() != null) {
                buildMarkers(RegisPreferences.getFavStoreDetailsPref(), RegisPreferences.getFavStoreIDPref());

            } else if (key != null) {
                key.remove();
                key = null;
            }


        } else {
            // Map not ready yet: request it and initialise once it arrives
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;

                    initialiseMap();
                }
            });

        }


    }

    public void buildMarkers(StoreDetail salon, String preferredStore) {

        // Only one pin is kept: the previous favourite's marker is removed before the new one is
        // added.
        if (key != null) {
            key.remove();
        }
        if (map != null) {
            float currentZ = map.getCameraPosition().zoom;
            key = map.addMarker(createMarkerOptions(salon, currentZ));
        }
    }

    private MarkerOptions createMarkerOptions(StoreDetail salon, float currentZoom) {
        // The camera centre is moved south of the salon by this many degrees of latitude so the
        // pin sits above centre, e.g. a salon at latitude 40.0 without a check-in centres the
        // camera at 39.92, with one at 39.9908.
        float offset;
        if (salon.hasActiveCheckIn()) {
            offset = .0092f;
        } else {
            offset = 0.08f;
        }

        MarkerOptions options = new MarkerOptions().icon(MapUtil.createBitmapForHome(salon, currentZoom, salon)).anchor(.5f, .5f)
                .position(new LatLng(salon.getLatitude(), salon.getLongitude()));
        // Every pin build moves the camera here at a fixed zoom of 10.5, whatever zoom the map
        // had.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(salon.getLatitude() - offset, salon.getLongitude()), 10.5f));

        return options;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


}
