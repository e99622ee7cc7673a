package com.ixlerex.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.ixlerex.R;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.NearestSalonDetailInfoLoader;
import com.ixlerex.task.SalonListLoader;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.LocationUtils;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that handles the map appearance and caput the camera changing for update the salon
 * if it's needed
 */
public class SalonMapFragment extends SupportMapFragment {
    private static final String TAG = SalonMapFragment.class.getSimpleName();

    //DEFAULT valures to use for US coordinates
    private static final double DEFAULT_LONG = -98.34999;
    private static final double DEFAULT_LAT = 39.50000;
    private static final int DEFAULT_ZOOM = 10;

    /**
     * Keys values for argument keys
     */
    private static final String MAP_OPTIONS = "MapOptions";
    private static final String ARG_LATITUDE_KEY = "latitudeKey";
    private static final String ARG_LONGITUDE_KEY = "longitudeKey";
    private static final String ARG_DETAIL_SEARCH_KEY = "detailSearchKey";
    private static final String ARG_FORCE_UPDATE_KEY = "forceUpdateKey";

    /**
     * Analytics props for the location search
     */
    private static final String ARG_PROPS = "&&props";
    private static final String ARG_PROP9 = "prop9:";
    private static final String ARG_PROP10 = ",prop10:";

    private static final String ARG_ACTION = "action";

    /**
     * Instance from GoogleMaps class to interact with map
     */
    private GoogleMap map;
    //If search is from user or not
    private boolean userSearch = false;
    //For know if should launch map
    private boolean launchMap = true;

    /**
     * Mapping markers and salon from map view
     */
    private HashMap<Marker, StoreDetail> storeMarkerMap = new HashMap<Marker, StoreDetail>();
    private List<Marker> dotMarkers = new ArrayList<Marker>();

    /**
     * The last selected marker, and other info in order to calculate the center in new camera
     */
    private Marker selectedMarker = null;
    private Location selectedMarkerLocation = null;
    private StoreDetail selectedMarkerStore = null;

    /**
     * Listener to check when an {@link Marker} is clicked
     */
    GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            // The previous selection is cleared first so its icon reverts even if this click ends
            // up unhandled.
            clearSelection();

            // If we are showing dot markers just return false to handle by
            // the map clicklistener on the map fragment.
            CameraPosition camPos = map.getCameraPosition();
            // At dot-pin zoom, false lets the map apply its default marker behaviour instead of
            // selecting a salon.
            if (MapUtil.showDotPins(camPos.zoom)) {
                return false;
            }

            // If the mapping doesn't contain the marker, leave the event unhandled.
            if (!storeMarkerMap.containsKey(marker)) {
                return false;
            }

            // Load the store and check if the marker was already selected.
            StoreDetail store = storeMarkerMap.get(marker);
            // Stores are compared by id rather than by object, because rebuilt markers carry new
            // StoreDetail instances for the same salon. Since clearSelection has already nulled
            // selectedMarkerStore, this branch is only reached when the listener is invoked with a
            // selection still set.
            if (selectedMarkerStore != null && selectedMarkerStore.getStoreID().intValue() == store.getStoreID().intValue()) {
                // If the marker is already selected do nothing.
            } else {
                selectedMarker = marker;
                selectedMarkerStore = store;

                // Handle clicking on the overlay of the marker we selected.
                ((SalonLocatorFragment) getParentFragment()).onSalonInfoWindowClicked(selectedMarkerStore);

                // Update the icon of the marker selected.
                selectedMarker.setIcon(MapUtil.createBitmap(selectedMarkerStore, getMap().getCameraPosition().zoom, selectedMarkerStore));

                // Move map down and set the selected location so we can ignore
                // camera changes that happen due to selection.
                LatLng northwest = getMap().getProjection().fromScreenLocation(new Point(0, 0));
                // The marker is pushed down by a fraction of the view height so the info overlay
                // above it stays visible. The offset is a fifth of the height when a wait time is
                // shown and a quarter otherwise. For example, on a 1000 px tall view the store
                // sits 200 px or 250 px below the new centre.
                int sizeDivisor = selectedMarkerStore.hasValidWaitTime() ? 5 : 4;
                if (getView() != null) {
                    LatLng followMarkerPos = getMap().getProjection().fromScreenLocation(new Point(0,
                            (getView().getHeight() / sizeDivisor)));

                    // This is the latitude span from the top edge to that pixel row. Adding it to
                    // the store latitude moves the camera target north, so the store appears lower
                    // on screen.
                    double latDifference = followMarkerPos.latitude - northwest.latitude;
                    selectedMarkerLocation = new Location("");
                    selectedMarkerLocation.setLatitude(selectedMarkerStore.getLatitude() + latDifference);
                    selectedMarkerLocation.setLongitude(selectedMarkerStore.getLongitude());
                    LatLng mapCenterTarget = new LatLng(selectedMarkerLocation.getLatitude(),
                            selectedMarkerLocation.getLongitude());

                    getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(mapCenterTarget,
                                    getMap().getCameraPosition().zoom), 300,
                            null);
                }
            }
            // True consumes the click, so the map does not also centre on the marker or open its
            // default info window.
            return true;
        }
    };
    private float currentZoom = 10;

    /**
     * Listener that handle the loader data of salon and check for different cases in order
     * to load the correct information
     */
    LoaderManager.LoaderCallbacks<LoaderResult<List<StoreDetail>>> mLoaderCallbacks = new LoaderManager
            .LoaderCallbacks<LoaderResult<List<StoreDetail>>>() {

        //Compare the zoom to select between dot salons or salonlist
        @Override
        public Loader<LoaderResult<List<StoreDetail>>> onCreateLoader(int id, Bundle args) {
            boolean isDetailSearch = args.getBoolean(ARG_DETAIL_SEARCH_KEY, false);

            // Detail searches use SalonListLoader, which takes its coordinates as strings. Other
            // searches use the nearest-salon loader with the fixed arguments 200 and 1000. Which
            // one is used is decided in doSearch from the zoom.
            if (isDetailSearch) {
                String lat = Double.toString(args.getDouble(ARG_LATITUDE_KEY));
                String lng = Double.toString(args.getDouble(ARG_LONGITUDE_KEY));
                boolean force = args.getBoolean(ARG_FORCE_UPDATE_KEY, false);
                return new SalonListLoader(getActivity(), lat, lng, force);
            } else {
                double lat = args.getDouble(ARG_LATITUDE_KEY);
                double lng = args.getDouble(ARG_LONGITUDE_KEY);

                return new NearestSalonDetailInfoLoader(getActivity(), lat, lng, 200, 1000);
            }
        }

        //After the salon list is loaded, handle inle with the error an restore the last
        // selected salon information
        @Override
        public void onLoadFinished(Loader<LoaderResult<List<StoreDetail>>> loader, LoaderResult<List<StoreDetail>> result) {
            String selectedSaloonId = null;
            if (result != null) {
                SalonLocatorFragment locator = ((SalonLocatorFragment) getParentFragment());

                if (result.getError() != null) {
                    if (HttpErrorCode.NO_NETWORK == result.getError().getCode()) {
                        locator.displayMapStatus(getString(R.string.error_network));
                    } else if (HttpErrorCode.UNEXPECTED_HTTP_RESPONSE_STATUS == result.getError().getCode()) {
                        locator.displayMapStatus(getString(R.string.error_unexpected_generic));
                    } else {
                        locator.displayMapStatus(getString(R.string.error_generic));
                    }
                } else {
                    List<StoreDetail> salonDetailList = result.getData();

                    //On first map launch, select the first salon of the list, or the one opened from messages
                    if (RegisPreferences.getFirstMapLaunch() && currentZoom > 9 && salonDetailList != null && salonDetailList.size() > 0) {
                        selectedMarkerStore = salonDetailList.get(0);
                        if (selectedMarkerStore != null) {
                            if (SalonLocatorFragment.salonDetailFromMessages != null) {
                                selectedMarkerStore = SalonLocatorFragment.salonDetailFromMessages;
                            }
                            ((SalonLocatorFragment) getParentFragment()).onSalonInfoWindowClicked(selectedMarkerStore);
                        }
                    }

                    //In this case loads the full data from salon list
                    boolean markersVisable = false;
                    if (salonDetailList != null && salonDetailList.size() > 0) {
                        if (loader instanceof SalonListLoader) {
                            //If the update is forced and there is a selected store, rebuild the markers keeping the selected salon
                            if (((SalonListLoader) loader).isForceUpdate() && selectedMarkerStore != null) {
                                Log.e(TAG, "storename " + selectedMarkerStore.getTitle());
                                if (selectedMarkerStore != null) {
                                    selectedSaloonId = selectedMarkerStore.getStoreID().toString();
                                }
                                markersVisable = rebuildAllMarkers(salonDetailList, selectedSaloonId);
                            } else {
                                markersVisable = buildMarkers(salonDetailList, true, null);
                            }
                        }
                    }
                    //In this case loads the dot list
                    if (loader instanceof NearestSalonDetailInfoLoader) {
                        NearestSalonDetailInfoLoader mCurrentLocationLoader = (NearestSalonDetailInfoLoader) loader;
                        markersVisable = buildDotMarkers(result.getData(), mCurrentLocationLoader.getLatitude(), mCurrentLocationLoader.getLongitude());
                    }

                    //Checking if is needed to show a message alert with the results

                    {
                        // The no-result message is suppressed while the map is being launched from
                        // registration.
                        if (!(SalonLocatorFragment.isFromRegistration && locator.isLaunchMap())) {
                            if (markersVisable) {
                                locator.hideMapStatus();
                            } else {
                                //var for checking if is needed to show the no location found or the enable gps
                                //message
                                if (!LocationUtils.getLocationPermissionGranted(getContext())) {
                                    locator.displayMapStatus(getString(R.string.enable_gps));
                                } else {
                                    locator.displayMapStatus(getString(R.string.user_warning_no_salon_found));
                                }

                                //used to indicate that the current list is not refer to user
                                // location
                                locator.setShowingSalonByUserLocation(false);
                            }
                        }
                    }

                }
            } else {
                // A null result only shows an error when there is a reference location to search
                // around.
                if (((SalonLocatorFragment) getParentFragment()).getReferenceLocation() != null) {
                    ((SalonLocatorFragment) getParentFragment()).displayMapStatus(getString(R.string.error_generic));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<List<StoreDetail>>> loader) {
        }
    };

    /**
     * Factory method
     *
     * @param options map initialization options
     * @return new {@link SalonMapFragment} instance
     */
    public static SalonMapFragment newInstance(final GoogleMapOptions options, boolean isShowList) {
        final SalonMapFragment fragment = new SalonMapFragment();
        final Bundle args = new Bundle();
        args.putParcelable(MAP_OPTIONS, options);
        args.putBoolean("SHOWLIST", isShowList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new fragment instance starts as a first launch. createMarkerOptions clears this
        // flag after its first marker.
        RegisPreferences.setFirstMapLaunch(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        initilizeMapIfNeeded();

        //Check if user is doing and sets to false again
        if (userSearch) {
            userSearch = false;
            //Check if the list is get showing, when is not, reloads the salon info resultn on current location
        } else {
            SalonLocatorFragment locator = (SalonLocatorFragment) getParentFragment();
            LatLng lastSearch = locator.getLastSearch();

            // The last search is only reloaded in detail mode, with the list hidden and the map
            // ready.
            if (!locator.isListFragmentShowing() && lastSearch != null && map != null && !MapUtil.showDotPins(map.getCameraPosition().zoom)) {
                doSearch(lastSearch.latitude, lastSearch.longitude, map.getCameraPosition().zoom, true);
            }
        }
    }

    /**
     * Sets up the map listeners, requesting the map asynchronously first if it is not ready yet
     */
    @SuppressLint("MissingPermission")
    public void initilizeMapIfNeeded() {
        if (map == null) {
            // The map arrives asynchronously. The callback stores it and calls this method again
            // to take the setup branch.
            getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap amap) {
                    map = amap;
                    initilizeMapIfNeeded();
                }

            });
        } else {
            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setOnMarkerClickListener(markerClickListener);
            map.setOnCameraChangeListener(cameraChangeListener);

            //Check if the permission for gps is already granted or not
            if (LocationUtils.getLocationPermissionGranted(getActivity())) {
                map.setMyLocationEnabled(true);
            }

            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

                @Override
                public boolean onMyLocationButtonClick() {
                    return ((SalonLocatorFragment) getParentFragment()).searchCurrentLocation();
                }
            });

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                //When the map is clicked, hide the keyboard
                @Override
                public void onMapClick(LatLng latLng) {
                    // Hiding the keyboard is best effort. It fails if the view or activity is
                    // gone, and the exception is only logged so the overlay still hides.
                    try {
                        View view = getView();
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, e.getMessage(), e);
                    }
                    ((SalonLocatorFragment) getParentFragment()).hideMapOverlay();
                }
            });
        }
    }

    /**
     * Run the search when the user input a search location and move the map to show the new
     * location
     *
     * @param lat user input location for latitude
     * @param lng user input location for longitude
     */
    public void onPlaceChange(double lat, double lng) {
        // The search is started before the camera moves. This makes the camera change that follows
        // find the last search already set.
        doSearch(lat, lng, currentZoom, true);

        //Check if the permission from location is not granted and there is a search by region
        // and then forces the camera position to the ceneral usa
        if (!LocationUtils.getLocationPermissionGranted(getContext()) && (lat == DEFAULT_LAT && lng == DEFAULT_LONG)) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 3f));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), currentZoom));
        }
    }

    /**
     * We can use this method to completely recalcuate all our markers. We do this by clearing
     * our marking map and rebuilding the markers.
     *
     * @param salonDetailList The list of the salons.
     */
    private void rebuildAllMarkers(final Collection<StoreDetail> salonDetailList) {
        rebuildAllMarkers(salonDetailList, null);
    }

    /**
     * We can use this method to completely recalcuate all our markers. We do this by clearing
     * our marking map and rebuilding the markers.
     *
     * @param salonDetailList The list of the salons.
     */
    private boolean rebuildAllMarkers(final Collection<StoreDetail> salonDetailList, String storeId) {
        //remove all the markers
        map.clear();
        // The values are copied before storeMarkerMap is cleared, because callers pass
        // storeMarkerMap.values(), a live view that would otherwise become empty.
        final Collection<StoreDetail> detailLists = new ArrayList<StoreDetail>(salonDetailList);

        //clear the salon map info
        storeMarkerMap.clear();

        //build new markers with the salon list
        return buildMarkers(detailLists, false, storeId);
    }

    /**
     * Process the list of salons to create the markers on the map view and save them into
     * storeMarkerMap
     *
     * @param detailLists         salon list
     * @param selectFirstOnCreate variable for select and forces the first salon select,
     *                            usually used for the closest salon to a location
     * @return if some marker is added on map view
     */
    private boolean buildMarkers(final Collection<StoreDetail> detailLists, boolean selectFirstOnCreate, String selectedId) {
        //clear old dot markers
        dotMarkers.clear();

        //Check the zoom from the map view
        float currZoom = map.getCameraPosition().zoom;

        boolean isMarkersVisable = true;

        //get the curren bounds
        final int width = getView().getWidth();
        final int height = getView().getHeight();

        //create new markers for each salon on list
        Marker markerToSelect = null;
        for (final StoreDetail salonDetail : detailLists) {

            //If we have a pin on the map already skip adding it to the store map again.
            if (!storeMarkerMap.containsValue(salonDetail)) {
                Marker marker = map.addMarker(createMarkerOptions(salonDetail, currZoom));
                if (selectedId != null) {
                    if (salonDetail.getStoreID().toString().equals(selectedId)) {
                        markerToSelect = marker;
                    }
                } else if (selectFirstOnCreate && storeMarkerMap.isEmpty()) {
                    markerToSelect = marker;
                }
                storeMarkerMap.put(marker, salonDetail);
            }

            //if there was not any marker visiable, the flag switch to false in order to launch
            // the needed message
            if (isMarkersVisable) {
                LatLng pos = new LatLng(salonDetail.getLatitude(), salonDetail.getLongitude());
                final Point p = map.getProjection().toScreenLocation(pos);

                if (p.x > 0 && p.x < width) {
                    if (p.y > 0 && p.y < height) {
                        isMarkersVisable = false;
                    }
                }
            }
        }

        // The selection goes through the click listener so the camera offset and parent
        // notification match a real tap.
        if (markerToSelect != null) {
            markerClickListener.onMarkerClick(markerToSelect);
        }

        return !isMarkersVisable;
    }

    /**
     * Creates a marker for each {@link StoreDetail} that is returned to us
     * for the given location, after clearing the map and masking the area outside the search.
     *
     * @param salonDotList The list of salons to build markers from.
     * @param latitude     The latitude component to build the displayed area.
     * @param longitude    The longitude component to build the displayed area.
     * @return True if at least one marker is on screen.
     */
    private boolean buildDotMarkers(List<StoreDetail> salonDotList, final double latitude, final double longitude) {
        // Clear all markers that are at this point so any user selections
        // are also wiped out.
        map.clear();
        storeMarkerMap.clear();
        dotMarkers.clear();

        // Shade the map outside the searched area and outline it with a circle.
        map.addPolygon(new PolygonOptions()
                .add(new LatLng(-75.0, -180.0), new LatLng(75.0, -180.0), new LatLng(75.0, 0.0), new LatLng(-75.0, 0.0))
                .addHole(MapUtil.makeCircle(new LatLng(latitude, longitude), 205.0)).fillColor(857874978))
                .setStrokeWidth(0.0F);
        // The radius is in meters: 328,000 m is about 204 miles.
        map.addCircle(new CircleOptions().center(new LatLng(latitude, longitude)).radius(328000.0).strokeColor(-3355444));

        final int width = getView().getWidth();
        final int height = getView().getHeight();
        boolean shouldShowMsg = true;

        if (salonDotList != null) {
            for (StoreDetail cafe : salonDotList) {
                final MarkerOptions options = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_dot))
                        .position(new LatLng(cafe.getLatitude(), cafe.getLongitude()));
                dotMarkers.add(map.addMarker(options));

                if (shouldShowMsg) {
                    final Point p = map.getProjection().toScreenLocation(options.getPosition());

                    if (p.x > 0 && p.x < width) {
                        if (p.y > 0 && p.y < height) {
                            shouldShowMsg = false;
                        }
                    }
                }
            }
        }

        return !shouldShowMsg;
    }

    /**
     * Checks to see if any of the markers are visible within the bounds of the screen. Used
     * to determine when a message from no local salon found should be sent to the user.
     *
     * @param coll The list of markers to look for visibility.
     * @return True if the user is currently viewing one or more markers.
     */
    private boolean areAnyMarkersVisible(Collection<Marker> coll) {
        boolean areMarkersVisible = false;

        final int width = getView().getWidth();
        final int height = getView().getHeight();

        for (Marker marker : coll) {
            LatLng pos = marker.getPosition();
            final Point p = map.getProjection().toScreenLocation(pos);

            if (p.x > 0 && p.x < width) {
                if (p.y > 0 && p.y < height) {
                    areMarkersVisible = true;
                    break;
                }
            }
        }

        return areMarkersVisible;
    }

    /**
     * When need to create a new marker on map view, will create an
     *
     * @link MarkerOptions and process the markers acording to is selected or not
     * @param salonDetail
     * @param zoom
     * @return
     */
    private MarkerOptions createMarkerOptions(final StoreDetail salonDetail, final float zoom) {
        StoreDetail salonDetailTmp = salonDetail;
        // Only the first marker built after a launch is checked against the selection, the
        // checked-in salon and the favourite salon. In those cases the selected store's data
        // replaces the list entry. The flag is then cleared, so later markers use their own data.
        if (RegisPreferences.getFirstMapLaunch()) {
            if (selectedMarkerStore != null && salonDetail.hasActiveCheckIn()) {
                salonDetailTmp = selectedMarkerStore;
            } else if (selectedMarkerStore != null && !TextUtils.isEmpty(RegisPreferences.getFavStoreIDPref())
                    && RegisPreferences.getFavStoreLat() != null && RegisPreferences.getFavStoreLng() != null &&
                    salonDetail.getStoreID().toString().equalsIgnoreCase(RegisPreferences.getFavStoreIDPref())) {
                salonDetailTmp = selectedMarkerStore;
            } else if (selectedMarkerStore != null &&
                    salonDetail.getStoreID().toString().equalsIgnoreCase(selectedMarkerStore.getStoreID().toString())) {
                salonDetailTmp = selectedMarkerStore;
            }
            RegisPreferences.setFirstMapLaunch(false);
        }

        final MarkerOptions markerOpts = new MarkerOptions()
                .icon(MapUtil.createBitmap(salonDetailTmp, zoom, selectedMarkerStore)).anchor(.5f, 1f)
                .position(new LatLng(salonDetailTmp.getLatitude(), salonDetailTmp.getLongitude()));
        return markerOpts;
    }

    /**
     * Clears the variables that are holding on to the selected salon.
     */
    public void clearSelection() {
        Marker oldMarker = selectedMarker;
        StoreDetail oldMarkerStore = selectedMarkerStore;
        selectedMarker = null;
        selectedMarkerLocation = null;
        selectedMarkerStore = null;

        // Update the icon of the marker that was previously selected.
        if (oldMarker != null && storeMarkerMap.containsKey(oldMarker)) {
            // The selection fields are nulled first, so the old marker is redrawn as unselected.
            // It is only redrawn if it is still on the map.
            oldMarker.setIcon(MapUtil.createBitmap(oldMarkerStore, map.getCameraPosition().zoom, selectedMarkerStore));
        }
    }

    /**
     * Main method for sent the salon search
     *
     * @param lat
     * @param lng
     * @param zoom
     */
    private void doSearch(double lat, double lng, float zoom, boolean forceUpdate) {
        SalonLocatorFragment locator = ((SalonLocatorFragment) getParentFragment());

        if (locator != null) {
            if (!SalonLocatorFragment.isFromRegistration && isAdded()) {
                locator.displayMapStatus(getString(R.string.searching));
            }
            locator.setLastSearch(new LatLng(lat, lng));
        }

        Bundle args = new Bundle();
        // At dot-pin zoom the detail flag is left out, and onCreateLoader then picks the
        // nearest-salon loader. forceUpdate only applies to detail searches.
        if (!MapUtil.showDotPins(zoom)) {
            args.putBoolean(ARG_FORCE_UPDATE_KEY, forceUpdate);
            args.putBoolean(ARG_DETAIL_SEARCH_KEY, true);
        }

        args.putDouble(ARG_LATITUDE_KEY, lat);
        args.putDouble(ARG_LONGITUDE_KEY, lng);

        if (isAdded()) {
            // Loader id 0 is restarted every time, so a newer search replaces one still running
            // and only the latest result reaches onLoadFinished.
            getLoaderManager().restartLoader(0, args, mLoaderCallbacks);
        }

        // Track the map search.
        AnalyticsTracker.trackMapSearch(lat, lng, zoom);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(ARG_PROPS, ARG_PROP9 + lat + ARG_PROP10 + lng);
    }

    //mark the current click to a search by a user
    public void markUserSearch() {
        userSearch = true;
    }

    //Return current selected marker
    public Marker getSelectedMarker() {
        return selectedMarker;
    }

    //Return current map instance
    public GoogleMap getMap() {
        return map;
    }


    /**
     * Listener to check when the map camera changes
     */
    GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {

        private boolean firstLoad = true;

        @Override
        public void onCameraChange(CameraPosition position) {
            Location cemaraLocation = new Location("");
            cemaraLocation.setLatitude(position.target.latitude);
            cemaraLocation.setLongitude(position.target.longitude);

            //Check the new center and hide the overlay if this has changed
            if (selectedMarkerLocation != null) {
                // Selecting a marker animates the camera to selectedMarkerLocation. Small drifts
                // under 100 m are caused by that animation and keep the overlay open. Larger moves
                // come from the user and close it.
                if (cemaraLocation.distanceTo(selectedMarkerLocation) > 100) {
                    ((SalonLocatorFragment) getParentFragment()).hideMapOverlay();
                }
            }

            //Avoid load twice, when there is no previous reference
            SalonLocatorFragment salonLocator = ((SalonLocatorFragment) getParentFragment());
            // The very first camera event with no reference location is ignored. Otherwise the
            // initial camera placement would start a second load next to the one already
            // requested.
            if (salonLocator.getReferenceLocation() == null && firstLoad) {
                firstLoad = false;
            } else {
                //Case of change the zoom, update the current one at least from salon list
                float lastZoom = currentZoom;
                // currentZoom is only tracked while location permission is granted and the last
                // search is not the default US centre. In the default case the camera sits at zoom
                // 3, and that value must not become the search zoom. Before any search the camera
                // may still sit there, so a missing last search is not tracked either.
                if (LocationUtils.getLocationPermissionGranted(getContext()) && salonLocator.getLastSearch() != null && (salonLocator.getLastSearch().latitude != DEFAULT_LAT && salonLocator.getLastSearch().longitude != DEFAULT_LONG)) {
                    currentZoom = position.zoom;
                }

                //When shown from home on first launch, search the last location (at default zoom) or the camera target
                if (salonLocator.getIsShowListFromHome() && RegisPreferences.getFirstMapLaunch()) {
                    if (salonLocator.getLastSearch() != null) {
                        currentZoom = DEFAULT_ZOOM;
                        doSearch(salonLocator.getLastSearch().latitude, salonLocator.getLastSearch().longitude, currentZoom, true);
                    } else {
                        doSearch(position.target.latitude, position.target.longitude, currentZoom, true);
                    }
                } else if (lastZoom < 11 && currentZoom >= 11) {  //In case of zoom is more than 11, just rebuilds the markers
                    rebuildAllMarkers(storeMarkerMap.values());
                } else if (lastZoom >= 11 && currentZoom < 11) { //In case of zoom less than 11, just rebuilds the markers
                    rebuildAllMarkers(storeMarkerMap.values());
                } else if (MapUtil.showDotPins(lastZoom) != MapUtil.showDotPins(currentZoom)) { // Case to pass to dot salons list
                    doSearch(position.target.latitude, position.target.longitude, currentZoom, true);
                    return;
                } else if (salonLocator.getLastSearch() == null) { //Handle case of without last search, this forces the search when is from a lotation
                    doSearch(position.target.latitude, position.target.longitude, currentZoom, true);
                    return;
                } else {
                    double distance;
                    Location lastSearchLocation = new Location("");
                    lastSearchLocation.setLatitude(salonLocator.getLastSearch().latitude);
                    lastSearchLocation.setLongitude(salonLocator.getLastSearch().longitude);

                    //Distance in miles; dot pins need a larger move before searching again
                    distance = lastSearchLocation.distanceTo(cemaraLocation) * 0.000621371192237334;

                    if (MapUtil.showDotPins(currentZoom)) {
                        // Dot pins cover a far wider area, so the camera must move more than 66
                        // miles from the last search before a new dot search runs. Detail pins
                        // need only 8 miles. Both of these searches pass forceUpdate false, so
                        // existing markers are kept and extended rather than rebuilt.
                        if (distance > 66.0) {
                            doSearch(position.target.latitude, position.target.longitude, currentZoom, false);
                            return;
                        }
                    } else if (distance > 8) {
                        doSearch(position.target.latitude, position.target.longitude, currentZoom, false);
                        return;
                    }
                }
                // A salon opened from a message is searched once and becomes the selection. The
                // static field and the stored message id are then cleared so the next camera event
                // does not repeat the search.
                if (SalonLocatorFragment.salonDetailFromMessages != null) {
                    Log.e(TAG, "salonDetailFromMessages " + SalonLocatorFragment.salonDetailFromMessages.getTitle());
                    doSearch(SalonLocatorFragment.salonDetailFromMessages.getLatitude(),
                            SalonLocatorFragment.salonDetailFromMessages.getLongitude(), currentZoom, true);

                    selectedMarkerStore = SalonLocatorFragment.salonDetailFromMessages;

                    //clear the salon id in message
                    SalonLocatorFragment.salonDetailFromMessages = null;
                    RegisPreferences.setMessageSalonID(null);
                }

                //controlling if the panel with the no location found is get hiden
                if (isAdded() && !SalonLocatorFragment.isFromRegistration) {
                    //hide the search message if is a maker is get displayed
                    if (getString(R.string.user_warning_no_salon_found).equals(salonLocator.getMapStatus())) {
                        if (areAnyMarkersVisible(storeMarkerMap.keySet()) || areAnyMarkersVisible(dotMarkers)) {
                            if (!salonLocator.isLaunchMap())
                                salonLocator.hideMapStatus();
                        }
                    }
                }
                // From here on, camera events are no longer treated as part of the map launch.
                salonLocator.setLaunchMap(false);
            }
        }
    };
}
