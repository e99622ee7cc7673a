/*
 * Hosts a salon map and an optional salon list as child fragments, and shows a detail overlay for
 * whichever salon is selected. onCreate builds a fused-location client, and onResume connects it
 * and adds the map child. onConnected then calls setupLocationCriterion, which picks a starting
 * point in this order: the checked-in salon, the device's last location, the favourite salon, or a
 * fixed default. It then either moves the map there or opens the list. A typed search flows from
 * updateSearchAddress through the geocoder loader into setSearchLocation. Picking a salon flows
 * through onSalonInfoWindowClicked into updateSalonDetail, which restarts a detail loader whose
 * callback checks that the selection has not changed. Shared state lives in currentSelection,
 * referenceLocation, lastSearchLoc and the static isFromRegistration flag, and EventBus events are
 * received only between onStart and onStop.
 */
package com.ixlerex.ui.map;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.RegisApplication;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.event.CheckInConfirmed;
import com.ixlerex.event.CheckinCanceled;
import com.ixlerex.event.FavSalonChanged;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.GeocodeAddressLoader;
import com.ixlerex.task.NonParticipatingSalonTask;
import com.ixlerex.task.SalonDetailInfoLoader;
import com.ixlerex.ui.ErrorMessageDialogFragment;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.favoritesalon.AddFavoriteActivity;
import com.ixlerex.ui.listeners.SalonListener;
import com.ixlerex.ui.listeners.SalonLocatorInteractionListener;
import com.ixlerex.ui.salon.SalonListFragment;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.ui.view.HomeScreenFavouritePopupFragment;
import com.ixlerex.ui.view.RegisClockIndicator;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.DateUtils;
import com.ixlerex.util.IntentBuilder;
import com.ixlerex.util.LocationUtils;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.NetworkUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.SalonDisplayUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives Google API client connection callbacks and fused-location updates, and also serves as
 * the listener for the favourite confirm dialog, the sign-in/register popup and the locator
 * interaction calls made by the list.
 */
public class SalonLocatorFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        CustomDialogFragment.CustomDialogListener, HomeScreenFavouritePopupFragment.PopUpClickListener,SalonLocatorInteractionListener {

    /**
     * Fallback coordinates used when no device location, checked-in salon or favourite is known;
     * getCameraPosition shows them at zoom 3.
     */
    private static final double DEFAULT_LAT = 39.50000;
    private static final double DEFAULT_LONG = -98.34999;
    /**
     * Saved-state key for the last search centre, stored as a two-element double array {latitude,
     * longitude} and read back in onCreate.
     */
    private static final String KEY_SEARCH_LATLONG = "com.ixlerex.latlong";
    /**
     * Saved-state key for the result of isListFragmentShowing, restored into isListShowing.
     */
    private static final String KEY_LIST_SHOWING = "com.ixlerex.listhidden";
    /**
     * Saved-state key for referenceLocation, stored in the same {latitude, longitude} array form
     * as the search centre.
     */
    private static final String KEY_SEARCH_REFERENCE_LOC = "com.ixlerex.reference";
    /**
     * Key of the query string inside the geocoder loader's arguments; onCreateLoader reads it to
     * build the loader, and onLoadFinished reads it again to label the result.
     */
    private static final String KEY_SEARCH_QUERY = "com.ixlerex.searchQuery";
    private static final String LOCATION_DIALOG_TEXT = "locationDialog";
    /**
     * Argument flag read by getIsShowListFromHome; when true, the list opens first and the map
     * child is added only once a starting point is chosen.
     */
    public static final String SHOWLIST = "SHOWLIST";

    private static final String TRANSLATION_Y = "translationY";

    /**
     * Child fragments are always located by these tags, so a child restored by the fragment
     * manager is found and reused rather than added twice.
     */
    private static final String MAP_FRAGMENT_TAG = "com.ixlerex.map_fragment";
    private static final String LIST_FRAGMENT_TAG = "com.ixlerex.list_fragment";
    public static final String TAG = SalonLocatorFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. updateSalonDetail sets it when the fragment was
     * opened with "AddFavorite", and onDestroy resets it. It changes which heart dialog opens,
     * adds the heart icon to the status text, and hides the hours container.
     */
    public static boolean isFromRegistration = false;
    private static final String OPENING_FROM_HOME_SEARCH = "Opening_from_home_search";
    private static final String OPENING_FROM_KEY = "Opening_from_key";
    private static final String SALON_DETAILS_BUNDLE_KEY = "SalonDetailsBundle";
    /**
     * The heart view from the last tap; yesSelected reads its selected state to show or hide the
     * "my salon" label.
     */
    View favouriteButtonView;
    private SearchView searchView;
    private MenuItem searchItem;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mLocationClient;
    private SalonListener mSalonListener;
    private Location userLocation;
    /**
     * Raised in updateSalonDetail when no favourite exists and the salon was chosen by device
     * location; it is only exposed through its getter and setter.
     */
    private boolean launchMap = false;
    /**
     * True while the starting point came from the device location (set in setupLocationCriterion);
     * updateSalonDetail clears it on the first overlay shown without a favourite.
     */
    private boolean isShowingSalonByUserLocation = false;
    /**
     * Static salon handed in through the arguments of the two-argument String factory; while it is
     * non-null, onResume skips refreshOverlayFavorite.
     */
    public static StoreDetail salonDetailFromMessages = null;

    /**
     * Request codes passed to CustomDialogFragment and switched on in yesSelected, so the single
     * yes callback knows which dialog was confirmed.
     */
    private static final int REQUEST_SIGNED_IN_UN_FAVOURITING = 0;
    private static final int REQUEST_SIGNED_IN_FAVOURITING = 1;

    /**
     * The openingFrom value is compared with "AddFavorite" in updateSalonDetail to enter the
     * favourite-picking flow.
     */
    public static SalonLocatorFragment newInstance(String openingFrom) {
        SalonLocatorFragment fragment = new SalonLocatorFragment();
        Bundle bundle = new Bundle();
        bundle.putString(OPENING_FROM_KEY, openingFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets the SHOWLIST argument read by getIsShowListFromHome.
     */
    public static SalonLocatorFragment newInstance(boolean showList){
        Bundle args = new Bundle();
        SalonLocatorFragment fragment = new SalonLocatorFragment();
        args.putBoolean(SHOWLIST, showList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Centre used when the list is opened or the map is recentred on hiding it; while it is null,
     * the list action shows an "enter search location" error.
     */
    private LatLng lastSearchLoc = null;
    /**
     * Origin for overlay distances whenever the device location is not used, and the point the map
     * moves to in showView and searchCurrentLocation.
     */
    private Location referenceLocation = null;
    /**
     * Salon shown in the overlay; hideMapOverlay sets it back to null, and both loader callbacks
     * compare results against it.
     */
    private StoreDetail currentSelection = null;
    /**
     * Cleared by the first address search, so from then on distances are measured from the
     * searched place and not from the device.
     */
    public boolean showDistanceFromUserLocation = true;
    private boolean isListHeaderNearMe = true;
    private String searchQueryLocatorFragment = "";
    private boolean hasUserPerformedSearch = false;
    /**
     * Set in onSuggestionClick and consumed by updateSearchAddress, so a clicked suggestion is
     * geocoded as given and not swapped for the next row.
     */
    private boolean suggestionClicked = false;

    /**
     * Sets the home-search flag; onCreateOptionsMenu then expands the search view at once, and
     * onPrepareOptionsMenu leaves it expanded.
     */
    public static SalonLocatorFragment newInstance(boolean fromHomeSearchIcon, int request){
        SalonLocatorFragment fragment = new SalonLocatorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(OPENING_FROM_HOME_SEARCH, fromHomeSearchIcon);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds the salon as a parcelable; onResume copies it into salonDetailFromMessages only when
     * both this key and the openingFrom key are present.
     */
    public static SalonLocatorFragment newInstance(String openingFrom, StoreDetail salonDetail) {
        SalonLocatorFragment fragment = new SalonLocatorFragment();
        Bundle bundle = new Bundle();
        bundle.putString(OPENING_FROM_KEY, openingFrom);
        bundle.putParcelable(SALON_DETAILS_BUNDLE_KEY, salonDetail);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Loader 0 fetches one salon's detail by id. The result is applied only when it matches
     * currentSelection, because the user may have picked another salon while the request was in
     * flight.
     */
    LoaderManager.LoaderCallbacks<LoaderResult<StoreDetail>> mLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResult<StoreDetail>>() {
        private Bundle args;

        @Override
        public Loader<LoaderResult<StoreDetail>> onCreateLoader(int id, Bundle args) {
            // Kept so onLoadFinished can compare the requested id with the current selection even
            // when the load fails and no data comes back.
            this.args = args;
            return new SalonDetailInfoLoader(getActivity(), args.getString("SalonId"));
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<StoreDetail>> loader,
                                   LoaderResult<StoreDetail> loaderResult) {
            View root = getView();
            if(root != null){
                if (loaderResult.getError() != null) {
                    // The error text is written only if the failed id is still the selected one,
                    // so a late failure for an older salon does not overwrite the current overlay.
                    if(currentSelection != null && args.getString("SalonId").equals(currentSelection.getStoreID().toString())) {
                        ((TextView) root.findViewById(R.id.textOpenTil)).setText(R.string.error_hours_unavailable);
                    }
                } else {
                    StoreDetail salonDetail = loaderResult.getData();
                    // Ids are compared as strings, and both sides must be non-null first; any
                    // mismatch leaves the overlay untouched.
                    if(currentSelection!=null && salonDetail!=null && (currentSelection.getStoreID() != null) && (salonDetail.getStoreID() != null) && salonDetail.getStoreID().toString().equals(currentSelection.getStoreID().toString())) {
                        ((TextView)root.findViewById(R.id.textOpenTil)).setVisibility(View.VISIBLE);
                        ((TextView) root.findViewById(R.id.textOpenTil)).setText(salonDetail.getOpenTilString());
                        // Without a valid wait time, the status line explains why check-in is
                        // missing: non-participating, opening later, or simply unavailable.
                        // Check-in unavailable is the default until a more specific case matches.
                        if(!salonDetail.hasValidWaitTime()) {
                            ((TextView) root.findViewById(R.id.salon_status)).setVisibility(View.VISIBLE);
                            ((TextView) root.findViewById(R.id.salon_status)).setText(getActivity().getString(R.string.check_in_unavailable));

                            // The stored list may mix '|' and ':' separators; both become ':'
                            // before splitting, so "12|34: 56" yields "12", "34" and "56" after
                            // trimming. An empty or missing value leaves the list empty.
                            ArrayList<String> npSalonList = new ArrayList<>();
                            String data = RegisPreferences.getNonParticipantSalons();
                            if (!TextUtils.isEmpty(data)){
                                String npslons = data.replace("|",":");
                                String[] separated = npslons.split(":");
                                for(int i=0;i < separated.length;i++) {
                                    npSalonList.add(separated[i].trim());
                                }
                            }

                            // The trimmed store id must match an entry exactly; a salon in the
                            // list is reported as non-participating before its hours are
                            // considered.
                            if(npSalonList!=null && npSalonList.size() > 0 && npSalonList.contains(salonDetail.getStoreID().toString().trim())) {
                                ((TextView) root.findViewById(R.id.salon_status)).setText(getActivity().getString(R.string.non_participating_salon));
                            } else if(salonDetail.getStoreHours()!=null && salonDetail.getStoreHours().size()>0){
                                // A string such as "HOURS: 9:00 AM - 7:00 PM" loses its prefix and
                                // splits on '-' into "9:00 AM" and "7:00 PM". With fewer than two
                                // parts, both times stay null and the status keeps check-in
                                // unavailable.
                                String openTil = salonDetail.getOpenTilString().toString();
                                String replace = openTil.replace("HOURS:","");
                                String[] separated = replace.split("-");
                                String salonStartTime = null;
                                String salonCloseTime = null;

                                if (separated.length >= 2){
                                    salonStartTime = separated[0].trim();
                                    salonCloseTime = separated[1].trim();
                                }

                                // The current time is rendered in 24-hour form, e.g. "14:05:00",
                                // to match the converted salon times.
                                Calendar calendar = Calendar.getInstance();
                                SimpleDateFormat mdformat = new SimpleDateFormat("HH:mm:ss");
                                String currentTime = mdformat.format(calendar.getTime()) ;

                                try {
                                    // When any time is missing, or DateUtils.isTimeBetweenTwoTime
                                    // returns true for the converted open time, close time and
                                    // now, check-in is reported unavailable. Otherwise the start
                                    // time is shown as the opening time.
                                    if(TextUtils.isEmpty(currentTime) || TextUtils.isEmpty(salonStartTime) || TextUtils.isEmpty(salonCloseTime) || DateUtils.isTimeBetweenTwoTime(DateUtils.convert12hoursFormatTo24Hours(salonStartTime), DateUtils.convert12hoursFormatTo24Hours(salonCloseTime), currentTime)){
                                        ((TextView) root.findViewById(R.id.salon_status)).setText(getActivity().getString(R.string.check_in_unavailable));

                                    }else{
                                        ((TextView) root.findViewById(R.id.salon_status)).setText(getActivity().getString(R.string.salon_opens_at)+" "+salonStartTime);
                                    }

                                } catch (ParseException e) {
                                    // A parse failure leaves the check-in-unavailable text that
                                    // was set before the hours were examined.
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            ((TextView) root.findViewById(R.id.salon_status)).setVisibility(View.GONE);
                        }
                        // The hours container is shown only outside the favourite-picking flow,
                        // and only for a selection without a valid wait time. updateSalonDetail
                        // hides it again on every new selection.
                        if(!isFromRegistration && !currentSelection.hasValidWaitTime()){
                            root.findViewById(R.id.hoursContainer).setVisibility(View.VISIBLE);
                            SalonDisplayUtil.updateHoursContainer(salonDetail, root);
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<StoreDetail>> loaderResult) {

        }
    };

    private boolean isListShowing = false;
    /**
     * Loader 1 turns a typed address into coordinates. A result is passed to setSearchLocation; a
     * null result shows a network or generic error in the status banner.
     */
    LoaderManager.LoaderCallbacks<Location> mGeocoderCallbacks
            = new LoaderManager.LoaderCallbacks<Location>() {
        private Bundle args;

        @Override
        public Loader<Location> onCreateLoader(int id, Bundle args) {
            this.args = args;
            return new GeocodeAddressLoader(getActivity(), args.getString(KEY_SEARCH_QUERY));
        }

        @Override
        public void onLoadFinished(Loader<Location> loader, Location address) {
            View root = getView();
            if(root != null){
                if (address != null) {
                    setSearchLocation(args.getString(KEY_SEARCH_QUERY),
                            address.getLatitude(), address.getLongitude());
                } else {
                    if (!isNetworkConnected()) {
                        displayMapStatus(getString(R.string.error_network));
                    } else {
                        displayMapStatus(getString(R.string.error_generic));
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Location> loader) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the locator as active in preferences; onDestroy clears the mark.
        RegisPreferences.setIsLocatorFragment(true);
        new NonParticipatingSalonTask(getActivity()).getUrlDataAndExecute();
        // On recreation, the last search centre, the reference location and the list visibility
        // are restored before the location client exists. This lets setupLocationCriterion skip
        // choosing a new starting point when a search centre was saved.
        if (savedInstanceState != null) {
            double[] savedStateList = savedInstanceState.getDoubleArray(KEY_SEARCH_LATLONG);
            if (savedStateList != null) {
                setLastSearch(new LatLng(savedStateList[0], savedStateList[1]));
            }
            savedStateList = savedInstanceState.getDoubleArray(KEY_SEARCH_REFERENCE_LOC);
            if (savedStateList != null) {
                // The provider name is left empty because only the coordinates are used, for
                // distance and map placement.
                Location location = new Location("");
                location.setLatitude(savedStateList[0]);
                location.setLongitude(savedStateList[1]);
                setReferenceLocation(location);
            }
            isListShowing = savedInstanceState.getBoolean(KEY_LIST_SHOWING);
        }
        setHasOptionsMenu(true);
        // The client is connected in onResume and disconnected in onPause or onDestroy; a
        // successful connection arrives in onConnected.
        mLocationClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // setupLocationCriterion creates the request again before subscribing, so this one serves
        // only until the first connection.
        createLocationRequest();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.salon_locator_fragment, container, false);
        View favouriteIcon = v.findViewById(R.id.fav_salon_btn);
        // When the view is rebuilt with a salon still selected, the heart starts selected if the
        // selection's id, as a string, equals the stored favourite id.
        if(currentSelection !=null) {
            favouriteIcon.setSelected(String.valueOf(currentSelection.getStoreID()).equals(RegisPreferences.getFavStoreIDPref()));
        }
        v.findViewById(R.id.detailBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSelection != null) {
                    showSalonDetails(currentSelection, "MapView");
                }
            }
        });
        v.findViewById(R.id.buttonDirection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentBuilder.startDirectionsActivity(SalonLocatorFragment.this, currentSelection);
                AnalyticsTracker.trackDirections(currentSelection.getStoreID().toString(), AnalyticsTracker.Source.MAP,"MapView");
            }
        });


        v.findViewById(R.id.buttonCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call intent is started only on devices that NetworkUtils reports as able to
                // place calls; otherwise the tap does nothing.
                if(NetworkUtils.canMakePhoneCalls(getContext())){
                    startActivity(IntentBuilder.buildCallSalonIntent(currentSelection.getPhonenumber()));
                    AnalyticsTracker.trackCallSalon(currentSelection.getStoreID().toString(), AnalyticsTracker.Source.MAP,"MapView");
                }
            }
        });

        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A signed-out user's selection is stored in preferences before the favourite flow
                // starts, so the favourite screen can pick it up after sign-in.
                if(currentSelection != null){
                    if(RegisPreferences.getProfileId() == null)
                        RegisPreferences.setSalonForFavScreen(currentSelection);
                }

                onFavoriteIconSelected(view);
            }
        });

        return v;
    }

    @Override
    protected void onValidActivityAttached(Context context) {
        if (context instanceof SalonListener) mSalonListener = (SalonListener) context;
    }

    /**
     * Chooses which dialog follows a tap on the heart. In the favourite-picking flow an unselected
     * heart opens only the confirm dialog; otherwise signed-in users get an un-favourite or
     * favourite dialog with its request code; signed-out users get the sign-in or register popup.
     */
    private void onFavoriteIconSelected(View view) {

        // Kept for yesSelected, which reads the heart's selected state after the dialog is
        // confirmed.
        favouriteButtonView = view;

        if(isFromRegistration && !view.isSelected()){
            CustomDialogFragment dialog = CustomDialogFragment.newInstance(String.format(getString(R.string.fav_salon_pop_up_message), currentSelection.getTitle()),
                    getActivity().getString(R.string.fa_salon_pop_up_positive_btn_text), getActivity().getString(R.string.fav_salon_pop_up_negative_btn_text));
            dialog.setListener(this);
            // All these dialogs go through the activity's platform fragment manager, not this
            // fragment's support child manager.
            dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
        } else if (RegisPreferences.getProfileId() != null) {
            if(view.isSelected()){
                CustomDialogFragment dialog = CustomDialogFragment.newInstance(getString(R.string.fav_salon_popup_logged_changing_fav),
                        getString(R.string.fav_salon_popup_account), getString(R.string.fav_salon_popup_cancel), REQUEST_SIGNED_IN_UN_FAVOURITING);
                dialog.setListener(this);
                dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragmentUnFavourite");
            } else {
                CustomDialogFragment dialog = CustomDialogFragment.newInstance(String.format(getString(R.string.fav_salon_pop_up_message), currentSelection.getTitle()),
                        getActivity().getString(R.string.fa_salon_pop_up_positive_btn_text), getActivity().getString(R.string.fav_salon_pop_up_negative_btn_text), REQUEST_SIGNED_IN_FAVOURITING);
                dialog.setListener(this);
                dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragmentFavourite");
            }
        } else {
            HomeScreenFavouritePopupFragment dialog = HomeScreenFavouritePopupFragment.newInstance();
            dialog.setListener(this);
            dialog.show(getActivity().getFragmentManager().beginTransaction(), "MySalonFavPopup");
        }
    }

    /**
     * With a stored favourite that has both coordinates, the camera opens there at zoom 10.
     * Otherwise it opens on the default point at zoom 3. The favourite coordinates pass through
     * floatValue, so they are narrowed to float precision.
     */
    private CameraPosition getCameraPosition() {
        CameraPosition cameraPosition;
        String prefStoreID = RegisPreferences.getFavStoreIDPref();
        if (prefStoreID != null && RegisPreferences.getFavStoreLat() != null && RegisPreferences.getFavStoreLng() != null) {
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(RegisPreferences.getFavStoreLat().floatValue(), RegisPreferences.getFavStoreLng().floatValue()))
                    .zoom(10).build();
        } else {
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(DEFAULT_LAT, DEFAULT_LONG))
                    .zoom(3).build();
        }
        return cameraPosition;
    }

    @Override
    public void onResume() {

        super.onResume();
        // The client reconnects on every resume; onPause disconnects it only when permission is
        // granted, while onDestroy always disconnects it.
        mLocationClient.connect();
        if(getArguments() != null) {
            if (getArguments().containsKey(OPENING_FROM_KEY) && getArguments().containsKey(SALON_DETAILS_BUNDLE_KEY)) {
                salonDetailFromMessages = getArguments().getParcelable(SALON_DETAILS_BUNDLE_KEY);
            }
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        SalonListFragment listFragment = (SalonListFragment)
                fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);

        // The map child is added only if it is not already present and neither the list-from-home
        // flag nor a previously visible list applies. In those cases the map is added later in
        // showView or setupLocationCriterion. executePendingTransactions lets getMapFragment find
        // it right away.
        if (fragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG) == null) {
            if(!getIsShowListFromHome() && !isListShowing) {
                Fragment mapFragment = SalonMapFragment.newInstance(
                        new GoogleMapOptions().camera(getCameraPosition()), getIsShowListFromHome());
                getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG).commit();
                getChildFragmentManager().executePendingTransactions();
            }


        } else if (listFragment != null && ! listFragment.isHidden()) {
            if(!isListShowing) {
                getMapFragment().initilizeMapIfNeeded();
                LatLng location = getLastSearch();
                hideList(location, fragmentManager, listFragment);
            } else {
                if(listFragment.getRecyclerViewAdapter()!=null) {
                    listFragment.getRecyclerViewAdapter().notifyDataSetChanged();
                }
            }
        }

        //To refresh the Favorite flag on the main map view
        if(salonDetailFromMessages == null) {
            refreshOverlayFavorite();
        }

    }

    /**
     * Reads the live state of the list child, while isListShowing is a snapshot taken at pause or
     * restore.
     */
    public boolean isListFragmentShowing() {
        SalonListFragment listFragment = (SalonListFragment)
                getChildFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
        return listFragment != null && ! listFragment.isHidden();
    }

    /**
     * Disconnect only when permission is granted, so a permission result that arrives before
     * onResume still finds the client connected; onDestroy disconnects it in any case. The list
     * state is recorded for the next onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(LocationUtils.getLocationPermissionGranted(getActivity())) {
            mLocationClient.disconnect();
        }
        // The snapshot is taken after the location client disconnects and is read by onResume,
        // onPrepareOptionsMenu and onLocationChanged.
        isListShowing = isListFragmentShowing();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each location is saved only when present, so onCreate's null checks tell an absent value
        // apart from a real one.
        LatLng lastLoc = getLastSearch();
        if (lastLoc != null) {
            outState.putDoubleArray(KEY_SEARCH_LATLONG,
                    new double[]{lastLoc.latitude, lastLoc.longitude});
        }
        if (referenceLocation != null) {
            outState.putDoubleArray(KEY_SEARCH_REFERENCE_LOC,
                    new double[]{referenceLocation.getLatitude(), referenceLocation.getLongitude()});
        }
        outState.putBoolean(KEY_LIST_SHOWING, isListFragmentShowing());

    }

    public LatLng getLastSearch() {
        return lastSearchLoc;
    }

    public void setLastSearch(LatLng searchLocation) {
        lastSearchLoc = searchLocation;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Location work can start only once the client is connected, because every fused-location
        // call here takes the client.
        setupLocationCriterion();
    }

    /**
     * Chooses a point when none is known: first the device's last location, then the default
     * coordinates. The map is moved there. In list-from-home mode, that point becomes the search
     * centre, the map child is added, and the list opens.
     */
    private void showView() {
        //Fall back to the default location when no reference location is known
        if (referenceLocation == null) {
            getUsersCurrentLocation();
            if (referenceLocation == null) {
                Location loc = new Location("gps");
                loc.setLatitude(DEFAULT_LAT);
                loc.setLongitude(DEFAULT_LONG);
                setReferenceLocation(loc);
            }
        }
        if (!getIsShowListFromHome()) {
            getMapFragment().onPlaceChange(referenceLocation.getLatitude(),
                    referenceLocation.getLongitude());
        } else {
            // The fallback above leaves referenceLocation non-null, so the search centre normally
            // comes from the else branch.
            if (referenceLocation == null) {
                setLastSearch(new LatLng(DEFAULT_LAT, DEFAULT_LONG));
            } else {
                LatLng ll = new LatLng(referenceLocation.getLatitude(), referenceLocation.getLongitude());
                setLastSearch(ll);
            }
            Fragment mapFragment = SalonMapFragment.newInstance(new GoogleMapOptions().camera(getCameraPosition()), getIsShowListFromHome());
            getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG).commit();
            showListFragment();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public Location getReferenceLocation() {
        return referenceLocation;
    }

    private void setReferenceLocation(Location location) {
        referenceLocation = location;
    }

    /**
     * Runs a typed or chosen address search. From here on, distances are measured from the
     * searched place, and hideList stops auto-selecting the checked-in salon.
     */
    public void updateSearchAddress(String addrSearch) {
        showDistanceFromUserLocation = false;
        setHasUserPerformedSearch(true);
        getMapFragment().markUserSearch();
        // The "current location" dropdown entry skips geocoding and uses the stored device
        // location. If none is stored, the method returns with the flags already changed but no
        // search made.
        if (addrSearch.equalsIgnoreCase(getString(R.string.current_location_dropdown_text))) {
            Location location = getUserLocation();
            suggestionClicked = false;
            if((location == null)) {
                //This case comes when the current location is not available
                return;
            }
            setSearchLocation(addrSearch, location.getLatitude(), location.getLongitude());
        } else {
            // For a typed query (not a clicked suggestion), if the first suggestion row is the
            // current-location entry, the text in column 3 of the second row replaces the query.
            // For example, typing "main" with rows ["Current Location", "Main St"] searches "Main
            // St".
            if(!suggestionClicked) {
                CursorAdapter cursorAdaptor = searchView.getSuggestionsAdapter();
                if ((cursorAdaptor.getCursor() != null) && (cursorAdaptor.getCursor().moveToFirst())) {
                    if (cursorAdaptor.getCursor().getString(3).equalsIgnoreCase(getString(R.string.current_location_dropdown_text))) {
                        if (cursorAdaptor.getCursor().moveToNext())
                            addrSearch = cursorAdaptor.getCursor().getString(3);
                    }
                }
            } else {
                suggestionClicked = false;
            }
            Bundle args = new Bundle();
            args.putString(KEY_SEARCH_QUERY, addrSearch);
            // restartLoader drops any geocode still running for an earlier query, so only the
            // latest query reaches setSearchLocation.
            getLoaderManager().restartLoader(1, args, mGeocoderCallbacks);
        }
    }


    /**
     * Returns true and moves the map only when permission is granted and the fused client has a
     * last location. Otherwise it returns false and changes nothing.
     */
    public boolean searchCurrentLocation() {
        boolean z;
        if(LocationUtils.getLocationPermissionGranted(getActivity()) &&
                LocationServices.FusedLocationApi.getLastLocation(
                        mLocationClient) != null) {
            setReferenceLocation(LocationServices.FusedLocationApi
                    .getLastLocation(mLocationClient));
            getMapFragment().onPlaceChange(referenceLocation.getLatitude(),
                    referenceLocation.getLongitude());
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    /**
     * Applies geocoded coordinates. The query is written into the search view without submitting
     * it again (false), the overlay and selection are cleared, and the point becomes the new
     * reference location.
     */
    public void setSearchLocation(String query, double searchedLat,
                                  double searchedLong) {
        searchView.setQuery(query, false);
        searchView.clearFocus();
        setSearchQueryLocatorFragment(query);
        setListHeaderNearMe(false);
        hideMapOverlay();
        Location location = new Location("");
        location.setLatitude(searchedLat);
        location.setLongitude(searchedLong);
        setReferenceLocation(location);
        Map<String, Object> map = new HashMap<>();
        map.put("searchTerm", query);
        FragmentManager fragmentManager = getChildFragmentManager();

        SalonListFragment listFragment = (SalonListFragment) fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
        // If the list is visible, it is recentred and the search centre updated, and the search is
        // tracked as a list search. Otherwise only the map moves, and a hidden list just gets its
        // header, so its centre changes the next time it opens.
        if (listFragment != null && ! listFragment.isHidden()) {
            listFragment.setLocation(searchedLat, searchedLong);
            setLastSearch(new LatLng(searchedLat, searchedLong));
            // commitAllowingStateLoss avoids an exception if the state has already been saved,
            // which can happen because this runs from a loader callback.
            fragmentManager.beginTransaction().show(listFragment).commitAllowingStateLoss();
            AnalyticsTracker.trackSalonSearch(query, AnalyticsTracker.Source.LIST_SEARCH);
            listFragment.setHeaderText(getSearchQueryLocatorFragment());
        } else {
            getMapFragment().onPlaceChange(searchedLat, searchedLong);
            AnalyticsTracker.trackSalonSearch(query, AnalyticsTracker.Source.MAP);
            if ((listFragment != null) && listFragment.isHidden()) {
                listFragment.setHeaderText(getSearchQueryLocatorFragment());
            }
        }
    }

    /**
     * Never returns null. If no map child is attached, it returns a new fragment that is not
     * attached, so calls on it do not reach any visible map.
     */
    private SalonMapFragment getMapFragment() {
        SalonMapFragment mSalonMapFragment = (SalonMapFragment)
                getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        if (mSalonMapFragment == null) {
            mSalonMapFragment = SalonMapFragment.newInstance(
                    new GoogleMapOptions().camera(getCameraPosition()), getIsShowListFromHome());
        }
        return mSalonMapFragment;
    }

    public void hideMapOverlay() {
        // The selection is cleared even when there is no view, so later loader results for the old
        // salon are ignored.
        currentSelection = null;
        View root = getView();
        if (root != null) {
            getMapFragment().clearSelection();
            View mapOverlay = root.findViewById(R.id.map_overlay);
            // The slide-down plays only if the overlay is currently shown, and it is started
            // before the view is set to GONE so the animation is visible.
            if (mapOverlay.isShown()) {
                final Animation a = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.translate_down);
                mapOverlay.startAnimation(a);
                mapOverlay.setVisibility(View.GONE);
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideMapStatus() {
        View root = getView();
        if(root != null) {
            View mapStatus = root.findViewById(R.id.map_status);
            mapStatus.setTag(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ObjectAnimator animator
                        = ObjectAnimator.ofFloat(mapStatus, TRANSLATION_Y, 0, -mapStatus.getHeight());
                animator.setDuration(300);
                animator.start();
            } else {
                TranslateAnimation slide =
                        new TranslateAnimation(0, 0, 0, -mapStatus.getHeight());
                slide.setDuration(300);
                slide.setFillAfter(true);
                mapStatus.startAnimation(slide);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void displayMapStatus(String text) {
        View root = getView();
        if(root != null) {
            TextView textView = (TextView) root.findViewById(R.id.map_status);
            textView.setVisibility(View.VISIBLE);
            textView.setTag(text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (textView.getTranslationY() <= -textView.getHeight()) {
                    ObjectAnimator animator
                            = ObjectAnimator.ofFloat(textView, TRANSLATION_Y,
                            -textView.getHeight(), 0);
                    animator.setDuration(300);
                    animator.start();
                }
            } else {
                TranslateAnimation slide =
                        new TranslateAnimation(0, 0, -textView.getHeight(), 0);
                slide.setDuration(300);
                slide.setFillAfter(true);
                textView.startAnimation(slide);
            }

            // In the favourite-picking flow, the character at index 7 is replaced by a grey heart
            // image, so the text must be at least 8 characters long for the span to fit.
            if(isFromRegistration){
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_heart_grey);
                d.setBounds(7,7,d.getIntrinsicWidth(),d.getIntrinsicHeight());

                ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
                ssb.setSpan(span,7, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(ssb);

            } else {
                textView.setText(text);
            }
        }
    }

    public String getMapStatus() {
        View root = getView();
        if(root != null) {
            TextView textView = (TextView) root.findViewById(R.id.map_status);
            return (String) textView.getTag();
        } else {
            return null;
        }
    }

    /**
     * Collapses the search box and keyboard before showing the overlay, so the overlay is not
     * hidden behind them.
     */
    public void onSalonInfoWindowClicked(StoreDetail salon) {
        hideKeyboard();
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
        currentSelection = salon;
        updateSalonDetail(getReferenceDistance(salon));
    }

    /**
     * Returns miles. It measures from the device location while showDistanceFromUserLocation
     * holds, otherwise from referenceLocation, and otherwise returns 0. For example, 1609.344
     * metres × 0.000621371 ≈ 1.0 mile. A null salon also gives 0.
     */
    public float getReferenceDistance(StoreDetail salon) {
        if (salon == null) {
            return 0;
        }
        Location locationSalon = new Location("");
        locationSalon.setLatitude(salon.getLatitude());
        locationSalon.setLongitude(salon.getLongitude());
        float distance = 0;
        if(userLocation != null && showDistanceFromUserLocation) {
            final double milesPerMeter = 0.000621371192237334;
            distance = (float) (userLocation.distanceTo(locationSalon) * milesPerMeter);
        } else if (referenceLocation != null) {
            final double milesPerMeter = 0.000621371192237334;
            distance = (float) (referenceLocation.distanceTo(locationSalon) * milesPerMeter);
        } else {
            distance = 0;
        }
        return distance;
    }

    private void updateSalonDetail(float distance) {
        View root = getView();
        if(root != null) {
            View mapOverlay = root.findViewById(R.id.map_overlay);
            // The overlay slides up only when it is not already shown, so switching between salons
            // just updates its contents.
            if (!mapOverlay.isShown()) {
                final Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_up);
                mapOverlay.startAnimation(a);
                mapOverlay.setVisibility(View.VISIBLE);
            }
            // The view holder is cached in the overlay's tag and built once, on the first
            // selection.
            SalonDisplayUtil.SalonDetailViewHolder holder =
                    (SalonDisplayUtil.SalonDetailViewHolder) mapOverlay.getTag();
            if (holder == null) {
                holder = new SalonDisplayUtil.SalonDetailViewHolder(mapOverlay);
                mapOverlay.setTag(holder);
            }

            // The stored favourite id is parsed as an integer and compared with the selection's
            // id; a match marks the heart and shows the "my salon" label. Nothing here unselects
            // the heart for a non-favourite.
            if (!TextUtils.isEmpty(RegisPreferences.getFavStoreIDPref()) && currentSelection.getStoreID().intValue() == Integer.valueOf(RegisPreferences.getFavStoreIDPref()).intValue()) {
                mapOverlay.findViewById(R.id.fav_salon_btn).setSelected(true);
                mapOverlay.findViewById(R.id.mySalonLabel).setVisibility(View.VISIBLE);
            }

            // Opening from "AddFavorite" sets the static registration flag and hides the check-in
            // controls and hours, leaving only the heart and a prompt in the status banner.
            if (getArguments()!=null && getArguments().getString(OPENING_FROM_KEY) != null
                    && getArguments().getString(OPENING_FROM_KEY).equals("AddFavorite") ) {
                isFromRegistration = true;

                mapOverlay.findViewById(R.id.detailBtn).setVisibility(View.GONE);
                mapOverlay.findViewById(R.id.layoutNonWaitTime).setVisibility(View.GONE);

                root.findViewById(R.id.hoursContainer).setVisibility(View.GONE);

                displayMapStatus(getString(R.string.tap_on_heart_icon));

            } else if (currentSelection.hasActiveCheckIn()) {
                ((TextView)mapOverlay.findViewById(R.id.detailBtn)).setText(R.string.viewCheckIn);
                mapOverlay.findViewById(R.id.detailBtn).setVisibility(View.VISIBLE);
                mapOverlay.findViewById(R.id.layoutNonWaitTime).setVisibility(View.GONE);
            } else if (currentSelection.hasValidWaitTime()) {
                // If the user is checked in at a different salon (ids compared as doubles), the
                // check-in button is hidden. Otherwise the button offers check-in.
                if ((RegisPreferences.getCheckedInSalon()!=null) && (currentSelection!=null) && (currentSelection.getStoreID().doubleValue() != RegisPreferences.getCheckedInSalon().getStoreID().doubleValue())) {
                    mapOverlay.findViewById(R.id.detailBtn).setVisibility(View.GONE);
                    mapOverlay.findViewById(R.id.layoutNonWaitTime).setVisibility(View.GONE);
                } else {
                    ((TextView)mapOverlay.findViewById(R.id.detailBtn)).setText(R.string.checkMeIn);
                    mapOverlay.findViewById(R.id.detailBtn).setVisibility(View.VISIBLE);
                    mapOverlay.findViewById(R.id.layoutNonWaitTime).setVisibility(View.GONE);
                }
            } else {
                mapOverlay.findViewById(R.id.detailBtn).setVisibility(View.GONE);
                mapOverlay.findViewById(R.id.layoutNonWaitTime).setVisibility(View.VISIBLE);
            }

            // Hours stay hidden and show a loading text until loader 0 finishes; its callback may
            // show them again.
            root.findViewById(R.id.hoursContainer).setVisibility(View.GONE);

            ((TextView) root.findViewById(R.id.textOpenTil)).setText(R.string.loadingHours);

            // SalonDisplayUtil.updateView may throw NullPointerException for a missing holder or
            // salon; it is logged so the hours request below still runs.
            try {
                SalonDisplayUtil.updateView(holder, currentSelection, distance, true);
            } catch (NullPointerException e) {
                LogUtils.LOGD(TAG, "Holder or salon passed as null");
            }

            // The first overlay shown without a stored favourite, after a start from the device
            // location, ends that mode and raises launchMap.
            if((RegisPreferences.getFavStoreIDPref() == null || (RegisPreferences.getFavStoreIDPref().isEmpty()))
                    && isShowingSalonByUserLocation()) {
                setShowingSalonByUserLocation(false);
                setLaunchMap(true);
            }

            // The id sent to loader 0 is the same string the callback compares with
            // currentSelection.
            Bundle bundle = new Bundle();
            bundle.putString("SalonId", currentSelection.getStoreID().toString());
            getLoaderManager().restartLoader(0, bundle, mLoaderCallbacks);
        }
    }

    /**
     * Re-syncs the overlay heart with the stored favourite, for example after it was changed on
     * another screen. It does nothing if there is no selection, no favourite, or no cached holder
     * yet.
     */
    private void refreshOverlayFavorite() {
        View root = getView();
        if (root != null) {
            if(currentSelection != null) {
                View mapOverlay = root.findViewById(R.id.map_overlay);
                if (!(mapOverlay.getVisibility() == View.VISIBLE)) {
                }
                SalonDisplayUtil.SalonDetailViewHolder holder =
                        (SalonDisplayUtil.SalonDetailViewHolder) mapOverlay.getTag();
                if(currentSelection.getStoreID() != null && RegisPreferences.getFavStoreIDPref() != null && holder != null && holder.favouriteIcon != null) {
                    holder.favouriteIcon.setSelected(String.valueOf(currentSelection.getStoreID())
                            .equals(RegisPreferences.getFavStoreIDPref()));
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // The inherited menu is cleared before inflating, so only the search menu's items
            // remain.
            menu.clear();

            if (menu.findItem(R.id.action_logout) != null) {
                menu.findItem(R.id.action_logout).setVisible(false);
            }
        }
        inflater.inflate(R.menu.search_menu, menu);
        searchItem = menu.findItem(R.id.action_search);

        // Opening from the home search icon expands the search box at once; onPrepareOptionsMenu
        // checks the same flag so it does not collapse it again.
        if (getArguments().getBoolean(OPENING_FROM_HOME_SEARCH, false)) {
            searchItem.expandActionView();
        }

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opening the search closes the salon overlay and clears the selection first.
                hideMapOverlay();
                searchView.requestFocus();
                return true;
            }
        });

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int i) {
                // Returning false lets SearchView handle the click itself; the flag only tells
                // updateSearchAddress to keep the clicked text.
                suggestionClicked = true;
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the home search and logout items and shows the locator's own search and list
        // toggle.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (menu.findItem(R.id.action_search_home) != null) {
            menu.findItem(R.id.action_search_home).setVisible(false);
        }
        if (menu.findItem(R.id.action_logout) != null) {
            menu.findItem(R.id.action_logout).setVisible(false);
        }
        if (searchItem != null) {
            searchItem.setVisible(true);
        }

        if ((menu != null) && (menu.findItem(R.id.action_list) != null)) {
            menu.findItem(R.id.action_list).setVisible(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && (menu != null) && (searchItem != null)) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            // An expanded search box is collapsed and the keyboard hidden on each menu refresh,
            // unless the fragment was opened from the home search icon.
            if((menu.findItem(R.id.action_search) != null) && (menu.findItem(R.id.action_search).isActionViewExpanded()) && !getArguments().getBoolean(OPENING_FROM_HOME_SEARCH, false)) {
                searchItem.collapseActionView();

                searchView.clearFocus();
                InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }

            searchView.setVisibility(View.VISIBLE);
        }
        // The toggle shows a map icon while the list is, or is about to be, on screen, and the
        // list icon otherwise.
        if ((menu != null) && (menu.findItem(R.id.action_list) != null)) {
            if(getIsShowListFromHome() && !isListShowing) {
                menu.findItem(R.id.action_list).setIcon(R.drawable.actionbar_map);
            } else {
                SalonListFragment listFragment = (SalonListFragment) getChildFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
                if (listFragment != null && !listFragment.isHidden()) {
                    menu.findItem(R.id.action_list).setIcon(R.drawable.actionbar_map);
                } else {
                    menu.findItem(R.id.action_list).setIcon(R.drawable.actionbar_list_pressed);
                }
            }

        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The list toggle needs a network and a known search centre. A visible list is hidden;
     * otherwise the list is added on first use or shown and recentred on the last search. Any
     * other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z;
        if (item.getItemId() == R.id.action_list) {
            if (!NetworkUtils.isNetworkConnected(RegisApplication.getInstance())) {
                DialogFragment dialog = ErrorMessageDialogFragment.newInstance(
                        getString(R.string.no_network_error_msg));
                dialog.show(getFragmentManager(), getString(R.string.error_dialog));
            } else {
                LatLng location = getLastSearch();
                if(location != null) {
                    FragmentManager fragmentManager = getChildFragmentManager();

                    SalonListFragment listFragment = (SalonListFragment)
                            fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
                    if (listFragment != null && ! listFragment.isHidden()) {
                        item.setIcon(R.drawable.actionbar_list_pressed);
                        hideList(location, fragmentManager, listFragment);
                    }else{

                    AnalyticsTracker.trackViewListSearch();

                    if (listFragment == null) {
                        item.setIcon(R.drawable.actionbar_map);
                        listFragment = SalonListFragment.newInstance(location.latitude, location.longitude);
                        fragmentManager.beginTransaction().add(R.id.rootContainer, listFragment, LIST_FRAGMENT_TAG).commit();
                        // executePendingTransactions makes the new list child findable by tag
                        // right away.
                        fragmentManager.executePendingTransactions();
                    } else {
                        item.setIcon(R.drawable.actionbar_map);
                        listFragment.setLocation(location.latitude, location.longitude);
                        fragmentManager.beginTransaction().show(listFragment).commit();
                    }
                    }
                } else {
                    DialogFragment dialog = ErrorMessageDialogFragment.newInstance(
                            getString(R.string.enter_search_location));
                    dialog.show(getFragmentManager(), getString(R.string.error_dialog));
                }
            }
            z = true;
        } else {
            z = super.onOptionsItemSelected(item);
        }
        return z;
    }

    /**
     * Recentres the map on the last search (when known), hides the list and re-syncs the heart.
     * Before any search, a checked-in salon is selected so its overlay appears.
     */
    private void hideList(LatLng location, FragmentManager fragmentManager,
                          Fragment listFragment) {
        if (location != null) {
            getMapFragment().onPlaceChange(location.latitude, location.longitude);
        }
        fragmentManager.beginTransaction().hide(listFragment).commit();
        refreshOverlayFavorite();

        if (isHasUserPerformedSearch() == false && (RegisPreferences.getCheckedInSalon() != null)) {
            onSalonInfoWindowClicked(RegisPreferences.getCheckedInSalon());
        }
    }

    public void showSalonDetails(StoreDetail salon, String openingFrom) {
        if(salon != null) {
            currentSelection = salon;
            if (mSalonListener != null) {
                // The preference flag is set before the listener opens details; without an
                // attached SalonListener, nothing happens.
                RegisPreferences.setLocatorToDetails(true);
                mSalonListener.displaySalonDetails(currentSelection.getStoreID().toString(),
                        getReferenceDistance(currentSelection), openingFrom,false);
            }
        }
    }

    /**
     * Returns true when the back press was used to hide the list; invalidating the menu then swaps
     * the toggle icon back to the list icon.
     */
    public boolean onBackPressed() {
        boolean z;
        FragmentManager fragmentManager = getChildFragmentManager();

        SalonListFragment listFragment = (SalonListFragment)
                fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
        if (listFragment != null && ! listFragment.isHidden()) {
            LatLng location = getLastSearch();
            hideList(location, fragmentManager, listFragment);
            getActivity().supportInvalidateOptionsMenu();
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected ;
        // Treated as offline when there is no active network or it is not connected.
        if (networkInfo != null && networkInfo.isConnected()) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        return isConnected;
    }

    public boolean isListHeaderNearMe() {
        return isListHeaderNearMe;
    }

    public void setListHeaderNearMe(boolean listHeaderNearMe) {
        isListHeaderNearMe = listHeaderNearMe;
    }

    @Override
    public void onLocationChanged(Location location) {
        if(isAdded()) {
            SalonListFragment listFragment = (SalonListFragment)
                    getChildFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
            // Forwards location updates to the list only when the isListShowing snapshot is set,
            // not based on the list's live visibility.
            if (listFragment != null && isListShowing) {
                listFragment.setLocation(location.getLatitude(), location.getLongitude());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the preference mark and the static registration flag, so a later instance does
        // not inherit the favourite-picking flow.
        RegisPreferences.setIsLocatorFragment(false);
        mLocationClient.disconnect();
        isFromRegistration = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events posted while the
        // fragment is stopped are not delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void yesSelected(int requestCode) {

        // In the favourite-picking flow, the favourite is updated through AddFavoriteActivity,
        // then the "my salon" label follows the heart's state. This requires a visible overlay
        // with a cached holder.
        if(isFromRegistration && currentSelection.getStoreID() != null){

            View root = getView();
            if(root == null || currentSelection == null) {
                return;
            }

            View mapOverlay = root.findViewById(R.id.map_overlay);
            if (!(mapOverlay.getVisibility() == View.VISIBLE)) {
                return;
            }

            SalonDisplayUtil.SalonDetailViewHolder holder =
                    (SalonDisplayUtil.SalonDetailViewHolder) mapOverlay.getTag();


            ((AddFavoriteActivity) getActivity()).updateFavoriteIcon(holder.favouriteIcon, currentSelection, AnalyticsTracker.Source.MAP);

            if(favouriteButtonView.isSelected()) {
                getView().findViewById(R.id.mySalonLabel).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.mySalonLabel).setVisibility(View.GONE);
            }

        }

        // The request code then picks the follow-up. An un-favouriting confirmation passes 4 to
        // the main activity's switchTab, and a favouriting confirmation updates the heart through
        // RegisMainActivity.
        switch (requestCode) {
            case REQUEST_SIGNED_IN_UN_FAVOURITING:
                ((RegisMainActivity) getActivity()).switchTab(4);
                break;
            case REQUEST_SIGNED_IN_FAVOURITING:
                if(currentSelection.getStoreID() != null){

                    View root = getView();
                    if(root != null) {

                        if(currentSelection != null) {
                            View mapOverlay = root.findViewById(R.id.map_overlay);
                            // Returning when the overlay is hidden avoids using a holder for a
                            // salon that is no longer shown.
                            if (!(mapOverlay.getVisibility() == View.VISIBLE)) {
                                return;
                            }

                            SalonDisplayUtil.SalonDetailViewHolder holder =
                                    (SalonDisplayUtil.SalonDetailViewHolder) mapOverlay.getTag();


                            ((RegisMainActivity) getActivity()).updateFavoriteIcon(holder.favouriteIcon, currentSelection, AnalyticsTracker.Source.MAP);

                            if(favouriteButtonView.isSelected()) {
                                getView().findViewById(R.id.mySalonLabel).setVisibility(View.VISIBLE);
                            } else {
                                getView().findViewById(R.id.mySalonLabel).setVisibility(View.GONE);
                            }

                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void noSelected(int requestCode) {

    }

    @Override
    public void registerClicked(int requestID) {
        Map<String, Object> contextData = new HashMap<>();
        contextData.put("registeredFrom", "MapView");
        AnalyticsTracker.trackAction("regis.registerButtonTapped", contextData);
        // If the user checked in unregistered at this same salon (ids compared as floats),
        // registration carries that check-in data; otherwise a plain registration opens.
        if(RegisPreferences.getCheckedInSalon() != null && RegisPreferences.getUnregisteredCheckInData() != null
                && RegisPreferences.getCheckedInSalon().getStoreID().floatValue() == currentSelection.getStoreID().floatValue()) {
            ((RegisMainActivity) getActivity()).openRegistration(RegisPreferences.getUnregisteredCheckInData(), currentSelection,"MapView");
        } else {
            ((RegisMainActivity) getActivity()).openRegistration("MapView");
        }
    }

    @Override
    public void signInClicked(int requestID) {
        ((RegisMainActivity) getActivity()).openSignIn("MapView");
    }

    @Override
    public void cancelClicked(int requestID) {

    }

    public boolean isShowingSalonByUserLocation() {
        return isShowingSalonByUserLocation;
    }

    public void setShowingSalonByUserLocation(boolean showingSalonByUserLocation) {
        isShowingSalonByUserLocation = showingSalonByUserLocation;
    }

    public boolean isLaunchMap() {
        return launchMap;
    }

    public void setLaunchMap(boolean launchMap) {
        this.launchMap = launchMap;
    }

    public Location getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(Location userLocation) {
        this.userLocation = userLocation;
    }

    /**
     * Same flow as the list toggle, but without touching the icon or tracking. With a network and
     * a known search centre it hides a visible list or opens it; otherwise it shows an error
     * dialog.
     */
    public void showListFragment(){
        if (!NetworkUtils.isNetworkConnected(RegisApplication.getInstance())) {
            DialogFragment dialog = ErrorMessageDialogFragment.newInstance(
                    getString(R.string.no_network_error_msg));
            dialog.show(getFragmentManager(), getString(R.string.error_dialog));
        } else {
            LatLng location = getLastSearch();
            if(location != null) {
                FragmentManager fragmentManager = getChildFragmentManager();

                SalonListFragment listFragment = (SalonListFragment)
                        fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
                if (listFragment != null && ! listFragment.isHidden()) {
                    hideList(location, fragmentManager, listFragment);
                } else {
                    if (listFragment == null) {
                        listFragment = SalonListFragment.newInstance(location.latitude, location.longitude);
                        fragmentManager.beginTransaction().add(R.id.rootContainer, listFragment, LIST_FRAGMENT_TAG).commit();
                        fragmentManager.executePendingTransactions();
                    } else {
                        listFragment.setLocation(location.latitude, location.longitude);
                        fragmentManager.beginTransaction().show(listFragment).commit();
                    }
                }
            } else {
                DialogFragment dialog = ErrorMessageDialogFragment.newInstance(
                        getString(R.string.enter_search_location));
                dialog.show(getFragmentManager(), getString(R.string.error_dialog));
            }
        }
    }

    /**
     * False when there are no arguments or the SHOWLIST key is absent.
     */
    public boolean getIsShowListFromHome(){
        return getArguments()!=null && getArguments().containsKey(SHOWLIST) && getArguments().getBoolean(SHOWLIST);
    }

    /**
     * Leaves referenceLocation unchanged when permission is missing or the fused client has no
     * last location.
     */
    private void getUsersCurrentLocation(){
        if(LocationUtils.getLocationPermissionGranted(getActivity()) &&
                LocationServices.FusedLocationApi.getLastLocation(
                        mLocationClient) != null) {
            setReferenceLocation(LocationServices.FusedLocationApi.getLastLocation(
                    mLocationClient));
        }
    }

    /**
     * Offers three choices: open the system location settings, dismiss for now, or store a
     * preference so setupLocationCriterion no longer shows the prompt.
     */
    public static class LocationSettingsDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            builder.setView(inflater.inflate(R.layout.dialog_fragment_location_error, null))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            LocationSettingsDialogFragment.this.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.notNow, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            LocationSettingsDialogFragment.this.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            RegisPreferences.setNeverPromptLocation();
                            LocationSettingsDialogFragment.this.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the list child, if one exists, before the default handling.
        SalonListFragment listFragment = (SalonListFragment)
                getChildFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
        if(listFragment != null){
            listFragment.onActivityResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called through SalonLocatorInteractionListener. It recentres a visible list on the device's
     * last location, and only when permission is granted and a last location exists.
     */
    @Override
    public void setSearchLocationForList() {
        if(LocationUtils.getLocationPermissionGranted(getActivity()) &&
                LocationServices.FusedLocationApi.getLastLocation(
                        mLocationClient) != null) {
            Location location ;
            location = LocationServices.FusedLocationApi.getLastLocation(
                    mLocationClient);

            SalonListFragment listFragment = (SalonListFragment)
                    getChildFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
            if (listFragment != null && !listFragment.isHidden()) {
                listFragment.setLocation(location.getLatitude(), location.getLongitude());
            }
        }
    }

    public String getSearchQueryLocatorFragment() {
        return searchQueryLocatorFragment;
    }

    public void setSearchQueryLocatorFragment(String searchQueryLocatorFragment) {
        this.searchQueryLocatorFragment = searchQueryLocatorFragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(FavSalonChanged event) {

        // Selects the new favourite salon, but only while a view exists and the list is absent or
        // visible.
        if(isAdded()) {
            SalonListFragment listFragment = (SalonListFragment)
                    getChildFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
            if (getView() != null && (listFragment == null || ! listFragment.isHidden())) {
                onSalonInfoWindowClicked(event.favSalon);
            }
        }
    }

    /**
     * Subscribes to updates when permission is granted. Only if no search centre exists yet does
     * it choose a starting point in this order: checked-in salon, device location, stored
     * favourite with coordinates, then showView's default.
     */
    private void setupLocationCriterion(){
        if(LocationUtils.getLocationPermissionGranted(getActivity())) {
            createLocationRequest();
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        }
        if (getLastSearch() == null) {
            boolean isUserLocationAvailable = false;
            if(LocationUtils.getLocationPermissionGranted(getActivity())) {
                if (LocationServices.FusedLocationApi.getLastLocation(mLocationClient) != null) {

                    setUserLocation(LocationServices.FusedLocationApi.getLastLocation(mLocationClient));
                    setReferenceLocation(LocationServices.FusedLocationApi.getLastLocation(
                            mLocationClient));
                    isUserLocationAvailable = true;
                } else if (!RegisPreferences.isNeverPromptLocation() && RegisPreferences.getShowLocationPrompt()) {
                    Log.d("PROMPT", String.valueOf(RegisPreferences.getShowLocationPrompt()));
                    RegisPreferences.setShowLocationPrompt(false);
                    DialogFragment locationsettings = new SalonLocatorFragment.LocationSettingsDialogFragment();
                    locationsettings.show(getFragmentManager(), LOCATION_DIALOG_TEXT);
                }
            }
            String prefStoreID = RegisPreferences.getFavStoreIDPref();
            if (RegisPreferences.getCheckedInSalon() != null) {
                setListHeaderNearMe(false);
                Location checkedInSalonLocation = new Location("");
                checkedInSalonLocation.setLatitude(RegisPreferences.getCheckedInSalon().getLatitude());
                checkedInSalonLocation.setLongitude(RegisPreferences.getCheckedInSalon().getLongitude());
                setReferenceLocation(checkedInSalonLocation);

                // Without list-from-home, the existing map moves. In list-from-home mode, the
                // point becomes the search centre, the map child is added, and the list opens.
                if(!getIsShowListFromHome()) {
                    getMapFragment().onPlaceChange(RegisPreferences.getCheckedInSalon().getLatitude(),
                            RegisPreferences.getCheckedInSalon().getLongitude());

                } else {
                    LatLng ll = new LatLng(checkedInSalonLocation.getLatitude(), checkedInSalonLocation.getLongitude());
                    setLastSearch(ll);
                    Fragment mapFragment = SalonMapFragment.newInstance(new GoogleMapOptions().camera(getCameraPosition()), getIsShowListFromHome());
                    getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG).commit();
                    showListFragment();
                }
            } else if (isUserLocationAvailable) {

                setShowingSalonByUserLocation(true);
                showView();

            } else if (prefStoreID != null && RegisPreferences.getFavStoreLat() != null && RegisPreferences.getFavStoreLng() != null) {
                setListHeaderNearMe(false);
                Location prefStoreLocation = new Location("");
                prefStoreLocation.setLatitude(RegisPreferences.getFavStoreLat().floatValue());
                prefStoreLocation.setLongitude(RegisPreferences.getFavStoreLng().floatValue());
                setReferenceLocation(prefStoreLocation);

                if(!getIsShowListFromHome()) {
                    getMapFragment().onPlaceChange(RegisPreferences.getFavStoreLat().floatValue(),
                            RegisPreferences.getFavStoreLng().floatValue());
                } else {
                    LatLng ll = new LatLng(prefStoreLocation.getLatitude(), prefStoreLocation.getLongitude());
                    setLastSearch(ll);
                    Fragment mapFragment = SalonMapFragment.newInstance(new GoogleMapOptions().camera(getCameraPosition()), getIsShowListFromHome());
                    getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG).commit();
                    showListFragment();
                }

            } else {

                setShowingSalonByUserLocation(false);
                showView();

            }
        }
    }


    public boolean isHasUserPerformedSearch() {
        return hasUserPerformedSearch;
    }

    public void setHasUserPerformedSearch(boolean hasUserPerformedSearch) {
        this.hasUserPerformedSearch = hasUserPerformedSearch;
    }

    /**
     * Marks the selected marker as an active check-in, then refreshes the overlay for the
     * confirmed salon so its button changes. This happens only while the view exists and the list
     * is absent or visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckInConfirmed event) {
        if (isAdded()) {
            SalonListFragment listFragment = (SalonListFragment) getChildFragmentManager().findFragmentByTag(LIST_FRAGMENT_TAG);
            if (getView() != null && (listFragment == null || !listFragment.isHidden())) {
                if (getMapFragment() != null) {
                    getMapFragment().getSelectedMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_active_checkin_large));
                }
                onSalonInfoWindowClicked(event.storeDetail);
            }
        }
    }

    /**
     * Refreshes the overlay for the current selection, then redraws its marker as a clock bitmap
     * showing the wait time, sized from the large wait-time pin dimensions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckinCanceled event) {
        if (isAdded() && currentSelection != null) {
            onSalonInfoWindowClicked(currentSelection);
            if (getMapFragment() != null) {
                int width = (int) getContext().getResources().getDimension(R.dimen.wait_time_pin_large_width);
                int height = (int) getContext().getResources().getDimension(R.dimen.wait_time_pin_large_height);

                getMapFragment().getSelectedMarker().setIcon(BitmapDescriptorFactory.fromBitmap(RegisClockIndicator
                        .createBitmap(getContext(), currentSelection.getWaitTime(), width, height)));
            }

        }
    }
}
