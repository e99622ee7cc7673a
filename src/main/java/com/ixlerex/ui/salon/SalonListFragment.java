/*
 * Shows salons around a latitude and longitude as a sortable list, with a card at the top for the
 * checked-in or favourite salon, and shows an error screen when the location is unknown. Each
 * resume calls loadData, which either shows a location error or restarts loader 0
 * (SalonListLoader). Its result removes the card's salon from the list, feeds the reused adapter,
 * applies the chosen sort and draws the card; an empty result falls back to loader 1, which shows
 * a single nearest salon. The parent SalonLocatorFragment is used throughout for distances, search
 * text and detail navigation. Event bus messages about favourites and check-ins ask it to set a
 * new search location, and the isFromSalonDetail flag makes the next setLocation reload even when
 * the coordinates are unchanged.
 */
package com.ixlerex.ui.salon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.adapter.ListSortToggleAdapter;
import com.ixlerex.adapter.SalonDetailListAdapter;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.event.CheckInConfirmed;
import com.ixlerex.event.CheckinCanceled;
import com.ixlerex.event.FavSalonChanged;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.NearestSalonDetailInfoLoader;
import com.ixlerex.task.SalonListLoader;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.listeners.SalonLocatorInteractionListener;
import com.ixlerex.ui.map.SalonLocatorFragment;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.ui.view.HomeScreenFavouritePopupFragment;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.LocationUtils;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.SalonDisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * fragment for salon list view in the app
 */
public class SalonListFragment extends BaseFragment implements CustomDialogFragment.CustomDialogListener, HomeScreenFavouritePopupFragment.PopUpClickListener {

	/**
	 * Request code for the location permission prompt; onRequestPermissionsResult handles only
	 * this code.
	 */
	private final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 111;
	/**
	 * Request codes given to CustomDialogFragment and read back in yesSelected, where 0 means the
	 * signed-in unfavourite dialog and any other code is treated as favouriting.
	 */
	private static final int REQUEST_SIGNED_IN_UN_FAVOURITING = 0;
	private static final int REQUEST_SIGNED_IN_FAVOURITING = 1;
	/**
	 * Current search coordinates. They come from arguments or saved state, are replaced by
	 * setLocation, are read by both loaders' onCreateLoader and are compared with the nearest
	 * loader's result.
	 */
	public double latitude;
	public double longitude;
	/**
	 * Used as keys both in the creation arguments and in the saved instance state.
	 */
	private static final String LATITUDE_KEY = "com.ixlerex.latitudekey";
	private static final String LONGITUDE_KEY = "com.ixlerex.longitudekey";
	StoreDetail currentSelection;
	private View mNearestContainer;
	private View mSalonListContainer;
	private View favSalonView;
	private ProgressBar mProgressBar;
	/**
	 * Fallback coordinates; loadData treats a position equal to these at two decimals as "location
	 * unknown".
	 */
	private static final double DEFAULT_LAT = 39.50;
	private static final double DEFAULT_LONG = -98.35;
	private View listHeader;
	private View cardFavButtonView;
	private RecyclerView recyclerView;
	/**
	 * Created on the first non-empty list result and reused afterwards, so later loads only swap
	 * its data.
	 */
	SalonDetailListAdapter adapter;
	/**
	 * Request code for the system location settings screen, checked in onActivityResult.
	 */
	private static final int REQUEST_CODE_ENABLE_LOCATION = 100;
	private static final String LOCATION_DIALOG_TEXT = "locationDialog";
	/**
	 * Self reference so anonymous callbacks can hand this fragment to the adapter.
	 */
	SalonListFragment salonListFragment = this;
	/**
	 * Set by loadData when the location is unknown; they choose the error text and what the retry
	 * button does. The first is cleared only when permission is granted, the second only when GPS
	 * is found enabled after the settings screen.
	 */
	boolean isPermissionDenied = false;
	boolean isLocationDisabled = false;
	/**
	 * Whether the list result should draw the top card; the list callback resets it after drawing,
	 * and an empty nearest result clears it.
	 */
	boolean showSalonCard = false;
	/**
	 * Sort order applied after each list load; distance by default.
	 */
	boolean isSortedByDistance = true;
	/**
	 * Forces one reload in setLocation even if the coordinates did not change; set by the
	 * favourite-changed and check-in-canceled events.
	 */
	boolean isFromSalonDetail = false;
	/**
	 * Lets the anonymous favourite-button listener register this fragment as the dialog listener.
	 */
	CustomDialogFragment.CustomDialogListener dialoglistener = this;
	/**
	 * The parent fragment, cast in onAttached; asked to repeat the location search after
	 * permission is granted or GPS is enabled.
	 */
	SalonLocatorInteractionListener listener;
	/**
	 * Name used in the favouriting prompt when the checked-in salon has neither a title nor a
	 * store name.
	 */
	private static final String THIS_STORE = "this store";

	/**
	 * Stores the coordinates in the arguments so they survive recreation; onCreate reads them only
	 * when there is no saved state.
	 */
	public static SalonListFragment newInstance(double latitude, double longitude) {
		SalonListFragment salonListFragment = new SalonListFragment();
		Bundle args = new Bundle();
		args.putDouble(LATITUDE_KEY, latitude);
		args.putDouble(LONGITUDE_KEY, longitude);
		salonListFragment.setArguments(args);
		return salonListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over arguments, so coordinates changed later through setLocation are
		// kept across recreation.
		if (savedInstanceState != null) {
			latitude = savedInstanceState.getDouble(LATITUDE_KEY);
			longitude = savedInstanceState.getDouble(LONGITUDE_KEY);
		} else {
			latitude = getArguments().getDouble(LATITUDE_KEY);
			longitude = getArguments().getDouble(LONGITUDE_KEY);
		}
		// The parent fragment must implement SalonLocatorInteractionListener; otherwise the cast
		// throws a ClassCastException.
		onAttached(getParentFragment());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.salon_list_fragment, container, false);
		v.findViewById(R.id.error_retry_button).setOnClickListener(new RetryClickListener());
		mSalonListContainer = v.findViewById(R.id.salon_list_container);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
		mNearestContainer = v.findViewById(R.id.nearestSalon);
		recyclerView = (RecyclerView) v.findViewById(R.id.list);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setNestedScrollingEnabled(false);
		mNearestContainer.findViewById(R.id.nearestSalonRow).setBackgroundColor(getResources().getColor(R.color.listItemBackgroundDark));
		// Must run after the views are found, since the header text depends on the parent's search
		// state.
		setupListHeader(v);
		// The checked-in salon takes priority for the card; the favourite is shown only while the
		// parent reports that the user has not searched.
		if (RegisPreferences.getCheckedInSalon() != null) {
			showSalonCard = true;
			updateSalonDetailUI(RegisPreferences.getCheckedInSalon());
		} else if (RegisPreferences.getFavStoreDetailsPref() != null && !((SalonLocatorFragment) getParentFragment()).isHasUserPerformedSearch()) {
			showSalonCard = true;
			updateSalonDetailUI(RegisPreferences.getFavStoreDetailsPref());
		}

		return v;
	}

	@Override
	public void onStart() {

		super.onStart();
		// Registered in onStart and unregistered in onStop, so the @Subscribe handlers run only
		// while the fragment is started; the two calls must stay paired.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {

		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putDouble(LATITUDE_KEY, latitude);
		outState.putDouble(LONGITUDE_KEY, longitude);
	}

	@Override
	public void onResume() {

		super.onResume();
		// Reloads on every resume, so returning from another screen refreshes the list with the
		// current coordinates.
		loadData(getView());
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// favSalonView is cleared so that updateSalonDetailUI looks the card up again in the new
		// view hierarchy instead of reusing a detached view.
		mSalonListContainer = null;
		favSalonView = null;
		listHeader = null;
		mProgressBar = null;
		mNearestContainer = null;
	}

	/**
	 * Fills the sort spinner from the string array and sets the header. Example: with no near-me
	 * state, a search query of "Main St, Springfield" gives the near_text string plus " Main St",
	 * upper-cased.
	 */
	private void setupListHeader(View view) {

		listHeader = view.findViewById(R.id.listHeader);
		Spinner toggleSpinner = (Spinner) listHeader.findViewById(R.id.sortCriterionToggleSpinner);
		List<String> spinnerList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.list_toggle_adapter_content)));
		ListSortToggleAdapter adapter = new ListSortToggleAdapter(getContext(), 0, spinnerList);
		LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		toggleSpinner.setAdapter(adapter);
		TextView headerText = (TextView) listHeader.findViewById(R.id.nearbySalonText);

		// Near-me text is used only when the parent says so and the GPS provider is enabled.
		if (((SalonLocatorFragment) getParentFragment()).isListHeaderNearMe() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			headerText.setText(getString(R.string.near_me_text));
		} else {
			String nearMeText = getString(R.string.near_text);
			String address = "";
			// Address source in order: the parent's search query, then the checked-in salon, then
			// the favourite, each preferring subtitle over address.
			if (!TextUtils.isEmpty(((SalonLocatorFragment) getParentFragment()).getSearchQueryLocatorFragment())) {
				// The current-location dropdown entry maps to near-me text, and address stays
				// empty so the block below does not overwrite it.
				if (((SalonLocatorFragment) getParentFragment()).getSearchQueryLocatorFragment().equalsIgnoreCase(getString(R.string.current_location_dropdown_text))) {
					headerText.setText(getString(R.string.near_me_text));
				} else {
					address = ((SalonLocatorFragment) getParentFragment()).getSearchQueryLocatorFragment();
				}
			} else if (RegisPreferences.getCheckedInSalon() != null) {
				if (RegisPreferences.getCheckedInSalon().getSubtitle() != null) {
					address = RegisPreferences.getCheckedInSalon().getSubtitle();
				} else if (RegisPreferences.getCheckedInSalon().getAddress() != null) {
					address = RegisPreferences.getCheckedInSalon().getAddress();
				}
			} else if (RegisPreferences.getFavStoreDetailsPref() != null) {
				if (RegisPreferences.getFavStoreDetailsPref().getSubtitle() != null) {
					address = RegisPreferences.getFavStoreDetailsPref().getSubtitle();
				} else if (RegisPreferences.getFavStoreDetailsPref().getAddress() != null) {
					address = RegisPreferences.getFavStoreDetailsPref().getAddress();
				}
			}
			// With no address the header keeps its layout default; only the part before the first
			// comma is shown.
			if (!TextUtils.isEmpty(address)) {
				if (address.contains(",")) {
					address = address.substring(0, address.indexOf(","));
				}
				headerText.setText((nearMeText + " " + address).toUpperCase());
			}
		}

		toggleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

				// The adapter is null until the first non-empty list load, so a selection before
				// then is ignored.
				SalonDetailListAdapter salonDetailListAdapter = (SalonDetailListAdapter) getRecyclerViewAdapter();

				if (salonDetailListAdapter != null) {
					// Position 0 sorts by distance and 1 by wait time; any other position does
					// nothing.
					if (position == 0) {
						salonDetailListAdapter.sortByDistance();
					} else if (position == 1) {
						salonDetailListAdapter.sortByWaitTime();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

	}

	/**
	 * Fills the top card for the given salon. The card view is looked up once and cached, and the
	 * method returns early when there is no view to look it up in. Its view holder is kept in the
	 * view tag so repeated calls reuse it.
	 */
	public void updateSalonDetailUI(final StoreDetail salon) {

		View view = getView();
		if (favSalonView == null) {
			if (view == null) {
				return;
			}
			favSalonView = view.findViewById(R.id.fav_salon_view_container);
		}
		SalonDisplayUtil.SalonDetailViewHolder holder = (SalonDisplayUtil.SalonDetailViewHolder) favSalonView.getTag();
		if (holder == null) {
			holder = new SalonDisplayUtil.SalonDetailViewHolder(favSalonView);
			favSalonView.setTag(holder);
		}

		final StoreDetail store = salon;
		// Distance is computed by the parent relative to its reference point.
		float distance = ((SalonLocatorFragment) getParentFragment()).getReferenceDistance(salon);
		// A NullPointerException from the display helper is only logged, so the card is still made
		// visible with whatever was set.
		try {
			SalonDisplayUtil.updateView(holder, salon, distance, false);
		} catch (NullPointerException e) {
			LogUtils.LOGD("SalonListFragment", "Holder or salon passed as null");
		}

		TextView textOpenTil = (TextView) view.findViewById(R.id.textOpenTil);
		// Open-until text is set only when the salon has store hours and a non-empty string;
		// otherwise the previous text stays.
		if (textOpenTil != null && salon != null && salon.getStoreHours() != null && salon.getStoreHours().size() > 0
				&& !TextUtils.isEmpty(salon.getOpenTilString())) {
			textOpenTil.setText(salon.getOpenTilString());
		}
		favSalonView.setVisibility(View.VISIBLE);
		// Signed out: shows the register or sign-in popup. Selected button: asks before sending
		// the user to the account screen. Otherwise: asks to favourite the checked-in salon. The
		// request codes route the answer to yesSelected.
		favSalonView.findViewById(R.id.fav_salon_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Kept so yesSelected can update this button's favourite icon.
				cardFavButtonView = view;
				if (RegisPreferences.getProfileId() == null) {
					setUpDialog();
				} else if (view.isSelected()) {
					final CustomDialogFragment dialog = CustomDialogFragment.newInstance(getString(R.string.fav_salon_popup_logged_changing_fav), getString(R.string.fav_salon_popup_account), getString(R.string.fav_salon_popup_cancel), REQUEST_SIGNED_IN_UN_FAVOURITING);
					dialog.setListener(dialoglistener);
					dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragmentUnFavourite");
				} else {
					// Name preference: checked-in salon title, then store name, then the fixed
					// fallback.
					String name = THIS_STORE;
					StoreDetail storeDetail = RegisPreferences.getCheckedInSalon();
					if (storeDetail.getTitle() != null) {
						name = storeDetail.getTitle();
					} else if (storeDetail.getStoreName() != null) {
						name = storeDetail.getStoreName();
					}
					final CustomDialogFragment dialog = CustomDialogFragment.newInstance(String.format(getString(R.string.fav_salon_pop_up_message), name), getActivity().getString(R.string.fa_salon_pop_up_positive_btn_text), getActivity().getString(R.string.fav_salon_pop_up_negative_btn_text), REQUEST_SIGNED_IN_FAVOURITING);
					dialog.setListener(dialoglistener);
					dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragmentFavourite");
				}


			}
		});

		// Opens details for the salon passed to this call, which was captured in store.
		favSalonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				((SalonLocatorFragment) getParentFragment()).showSalonDetails(store, "ListView");
			}
		});
	}

	/**
	 * Sets the header from a search text. Example: "Dallas, TX" gives the near_text string plus "
	 * Dallas", upper-cased; the current-location entry or empty text gives the near-me text. Any
	 * exception is caught and ignored, so the header stays as it was.
	 */
	public void setHeaderText(String text) {

		LocationManager systemService = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		try {
			String nearText = getString(R.string.near_text);
			if (getView() != null) {
				TextView headerText = (TextView) getView().findViewById(R.id.nearbySalonText);
				if (!TextUtils.isEmpty(text)) {
					if (text.equalsIgnoreCase(getString(R.string.current_location_dropdown_text))) {
						nearText = getString(R.string.near_me_text);
					} else {
						if (text.contains(",")) {
							nearText = nearText + " " + text.substring(0, text.indexOf(","));
						} else {
							nearText = nearText + " " + text;
						}
					}
					headerText.setText(nearText.toUpperCase());
				} else {
					headerText.setText(getString(R.string.near_me_text).toUpperCase());
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns an empty string when there is no view.
	 */
	public String getHeaderText() {

		String s = "";
		if (getView() != null) {
			TextView headerText = (TextView) getView().findViewById(R.id.nearbySalonText);
			s = headerText.getText().toString();
		}
		return s;
	}

	/**
	 * Reloads only when either coordinate differs exactly or isFromSalonDetail is set, and then
	 * clears that flag.
	 */
	public void setLocation(double latitude, double longitude) {

		if (latitude != this.latitude || longitude != this.longitude || isFromSalonDetail) {
			this.latitude = latitude;
			this.longitude = longitude;
			loadData(getView());
			isFromSalonDetail = false;
		}
	}

	/**
	 * Replaces the list, header, card and progress with the error panel. A no-network code also
	 * shows the settings hint; an unexpected HTTP status and any other error hide it and use their
	 * own messages.
	 */
	private void displayError(HttpError error) {

		mProgressBar.setVisibility(View.GONE);
		View root = getView();
		if (root == null) {
			return;
		}
		if (favSalonView != null) {
			favSalonView.setVisibility(View.GONE);
		}
		listHeader.setVisibility(View.GONE);
		root.findViewById(R.id.salon_list_container).setVisibility(View.GONE);
		root.findViewById(R.id.progress).setVisibility(View.GONE);
		root.findViewById(R.id.salon_detail_error_msg).setVisibility(View.VISIBLE);
		String message;
		if (HttpErrorCode.NO_NETWORK == error.getCode()) {
			message = getString(R.string.error_network);
			getView().findViewById(R.id.errorNetworkSettingsText).setVisibility(View.VISIBLE);
		} else if (HttpErrorCode.UNEXPECTED_HTTP_RESPONSE_STATUS == error.getCode()) {
			message = getString(R.string.error_unexpected_generic);
			getView().findViewById(R.id.errorNetworkSettingsText).setVisibility(View.GONE);
		} else {
			message = getString(R.string.error_loader_buildEmptyResult);
			getView().findViewById(R.id.errorNetworkSettingsText).setVisibility(View.GONE);
		}

		((TextView) getView().findViewById(R.id.errorText)).setText(message);
		root.findViewById(R.id.salon_detail_error_msg).setVisibility(View.VISIBLE);

	}

	/**
	 * A denied permission takes precedence over disabled GPS. Each case sets the heading, hint and
	 * retry button label that RetryClickListener acts on through the same flags.
	 */
	private void displayErrorForLocation(View root) {

		mProgressBar.setVisibility(View.GONE);
		if (favSalonView != null) {
			favSalonView.setVisibility(View.GONE);
		}
		listHeader.setVisibility(View.GONE);
		root.findViewById(R.id.salon_list_container).setVisibility(View.GONE);
		root.findViewById(R.id.salon_detail_error_msg).setVisibility(View.VISIBLE);
		if (isPermissionDenied) {
			((TextView) root.findViewById(R.id.errorText)).setText(R.string.location_denied_heading);
			root.findViewById(R.id.errorNetworkSettingsText).setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.errorNetworkSettingsText)).setText(R.string.location_denied_text);
			((TextView) root.findViewById(R.id.error_retry_button)).setText(R.string.location_denied_button);
		} else if (isLocationDisabled) {
			((TextView) root.findViewById(R.id.errorText)).setText(R.string.no_nearby_salons);
			root.findViewById(R.id.errorNetworkSettingsText).setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.errorNetworkSettingsText)).setText(R.string.click_to_search);
			((TextView) root.findViewById(R.id.error_retry_button)).setText(R.string.find_salon_button);
		}
	}

	/**
	 * Puts the screen into the loading state, then either shows a location error or starts a fresh
	 * list load. Does nothing without a root view.
	 */
	private void loadData(View root) {

		if (root == null) {
			return;
		}
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		View errorView = root.findViewById(R.id.salon_detail_error_msg);
		errorView.setVisibility(View.GONE);
		mNearestContainer.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mSalonListContainer.setVisibility(View.GONE);

		// Still at the default coordinates: the location could not be determined
		if (!LocationUtils.getLocationPermissionGranted(getActivity()) && String.format("%.2f", latitude).equals(String.format("%.2f", DEFAULT_LAT)) && String.format("%.2f", longitude).equals(String.format("%.2f", DEFAULT_LONG))) {
			isPermissionDenied = true;
			displayErrorForLocation(root);
		} else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && String.format("%.2f", latitude).equals(String.format("%.2f", DEFAULT_LAT)) && String.format("%.2f", longitude).equals(String.format("%.2f", DEFAULT_LONG))) {

			isLocationDisabled = true;
			displayErrorForLocation(root);

		} else {
			// The card is hidden while loading; the list result redraws it when needed.
			if (favSalonView != null) {
				favSalonView.setVisibility(View.GONE);
			}
			// restartLoader discards loader 0's previous instance, so a new SalonListLoader is
			// built with the current coordinates.
			getLoaderManager().restartLoader(0, null, mListLoaderCallbacks);
		}
	}

	public boolean isSortedByDistance() {

		return isSortedByDistance;
	}

	public void setSortedByDistance(boolean sortedByDistance) {

		this.isSortedByDistance = sortedByDistance;
	}

	/**
	 * Loader 1, started only when the list comes back empty; it asks for the nearest salon, and
	 * the same 200 appears in the no-result message.
	 */
	private LoaderManager.LoaderCallbacks<LoaderResult<List<StoreDetail>>> mNearestLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<List<StoreDetail>>>() {

		@Override
		public Loader<LoaderResult<List<StoreDetail>>> onCreateLoader(int id, Bundle args) {

			return new NearestSalonDetailInfoLoader(getActivity(), latitude, longitude, 200, 1);
		}

		@Override
		public void onLoadFinished(Loader<LoaderResult<List<StoreDetail>>> loader, LoaderResult<List<StoreDetail>> data) {

			if (getView() != null) {
				NearestSalonDetailInfoLoader salonLoader = (NearestSalonDetailInfoLoader) loader;
				// Ignore results for a location that is no longer current
				if (salonLoader.getLatitude() != latitude || salonLoader.getLongitude() != longitude) {
					return;
				}
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				if (data.getError() != null) {
					displayError(data.getError());
				} else {
					mNearestContainer.setVisibility(View.VISIBLE);
					// The first salon is shown as the nearest row, and it is stored in the row and
					// button tags for their click listeners.
					if (data.getData() != null) {
						mNearestContainer.findViewById(R.id.nearestSalonRow).setVisibility(View.VISIBLE);
						((TextView) mNearestContainer.findViewById(R.id.nearestSalonText)).setText(R.string.nearestLocation);

						SalonDisplayUtil.SalonDetailViewHolder holder = (SalonDisplayUtil.SalonDetailViewHolder) mNearestContainer.getTag();
						if (holder == null) {
							holder = new SalonDisplayUtil.SalonDetailViewHolder(mNearestContainer);
							mNearestContainer.setTag(holder);
						}
						StoreDetail salon = data.getData().get(0);
						float distance = ((SalonLocatorFragment) getParentFragment()).getReferenceDistance(salon);
						try {
							SalonDisplayUtil.updateView(holder, salon, distance, false);
						} catch (NullPointerException e) {
							LogUtils.LOGD("ListFragment", "Holder or salon passed as null");
						}
						((TextView) mNearestContainer.findViewById(R.id.textOpenTil)).setText(salon.getOpenTilString());
						mNearestContainer.findViewById(R.id.nearestSalonRow).setTag(salon);
						mNearestContainer.findViewById(R.id.nearestSalonRow).setOnClickListener(new SalonRowClickListener());
						mNearestContainer.findViewById(R.id.fav_salon_btn).setTag(salon);
						mNearestContainer.findViewById(R.id.fav_salon_btn).setOnClickListener(new FavoriteClickListener());
					} else {
						// No nearest salon: shows the message with 200, hides the row, card and
						// header, and clears showSalonCard.
						String message = getString(R.string.nothingInXMiles, 200);
						((TextView) mNearestContainer.findViewById(R.id.nearestSalonText)).setText(message);
						mNearestContainer.findViewById(R.id.nearestSalonRow).setVisibility(View.GONE);
						if (favSalonView != null) {
							favSalonView.setVisibility(View.GONE);
						}
						listHeader.setVisibility(View.GONE);
						showSalonCard = false;
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<LoaderResult<List<StoreDetail>>> loader) {

		}
	};

	/**
	 * Reads the salon from the clicked view's tag, which loader 1's result sets on the nearest
	 * row.
	 */
	private final class SalonRowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			StoreDetail detail = (StoreDetail) v.getTag();

			((SalonLocatorFragment) getParentFragment()).showSalonDetails(detail, "ListView");
		}
	}

	/**
	 * Loader 0: salons around the current coordinates, passed to the loader as strings.
	 */
	private LoaderManager.LoaderCallbacks<LoaderResult<List<StoreDetail>>> mListLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<List<StoreDetail>>>() {

		@Override
		public Loader<LoaderResult<List<StoreDetail>>> onCreateLoader(int id, Bundle args) {

			return new SalonListLoader(getActivity(), Double.toString(latitude), Double.toString(longitude), false);
		}

		@Override
		public void onLoadFinished(Loader<LoaderResult<List<StoreDetail>>> storeDetailLoader, LoaderResult<List<StoreDetail>> data) {

			if (data.getError() != null) {
				displayError(data.getError());
			} else {
				if (data.getData() != null && getView() != null) {
					List<StoreDetail> salonDetailList = data.getData();
					if (!salonDetailList.isEmpty()) {
						// A checked-in salon always forces the card.
						if (showSalonCard == false) {
							if (RegisPreferences.getCheckedInSalon() != null) {
								showSalonCard = true;
							}
						}
						// The favourite or checked-in salon is shown on the card, not in the list
						for (StoreDetail storeDetail : salonDetailList) {
							// The favourite preference id is parsed as an int. Example: with
							// favourite "42", store 42 is removed and the card is shown. Only the
							// first match is removed, and the break also stops the for-each loop
							// right after the list is modified.
							if ((RegisPreferences.getFavStoreIDPref() != null && storeDetail.getStoreID().intValue() == Integer.valueOf(RegisPreferences.getFavStoreIDPref()).intValue()) ||
									(RegisPreferences.getCheckedInSalon() != null && (storeDetail.getStoreID().intValue() == RegisPreferences.getCheckedInSalon().getStoreID().intValue()))) {
								salonDetailList.remove(storeDetail);
								showSalonCard = true;
								break;
							}
						}
						// Reuses the adapter, reattaching it if the RecyclerView holds a different
						// one.
						if (adapter == null) {
							adapter = new SalonDetailListAdapter(salonDetailList, (SalonLocatorFragment) getParentFragment(), (RegisMainActivity) getActivity(), salonListFragment);
							recyclerView.setAdapter(adapter);
						} else {
							adapter.setSalonList(salonDetailList);
							if (recyclerView.getAdapter() != adapter) {
								recyclerView.setAdapter(adapter);
							}
						}
						// The card shows the checked-in salon if there is one, else the favourite;
						// showSalonCard is then reset so the next load decides again.
						if (showSalonCard == false) {
							if (favSalonView != null) {
								favSalonView.setVisibility(View.GONE);
							}
						} else {
							StoreDetail salonToDisplay;
							if (RegisPreferences.getCheckedInSalon() != null) {
								salonToDisplay = RegisPreferences.getCheckedInSalon();
							} else {
								salonToDisplay = RegisPreferences.getFavStoreDetailsPref();
							}
							updateSalonDetailUI(salonToDisplay);
							showSalonCard = false;
						}
						// The sort is applied again on each load because setSalonList replaces the
						// data.
						if (isSortedByDistance()) {
							adapter.sortByDistance();
						} else {
							adapter.sortByWaitTime();
						}
						adapter.notifyDataSetChanged();
						mProgressBar.setVisibility(View.GONE);
						mSalonListContainer.setVisibility(View.VISIBLE);
						listHeader.setVisibility(View.VISIBLE);
					} else {
						// An empty list falls back to the nearest search; the progress bar stays
						// visible until that callback hides it.
						getLoaderManager().restartLoader(1, null, mNearestLoaderCallbacks);
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<LoaderResult<List<StoreDetail>>> loader) {

		}
	};

	/**
	 * With a denied permission it asks for fine location, with GPS disabled it opens the settings
	 * dialog, and otherwise it simply reloads.
	 */
	private class RetryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (isPermissionDenied) {
				requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
			} else if (isLocationDisabled) {
				Log.d("PROMPT", String.valueOf(RegisPreferences.getShowLocationPrompt()));
				// The show-location-prompt preference is cleared before the dialog is shown.
				RegisPreferences.setShowLocationPrompt(false);
				LocationSettingsDialogFragment locationDialog = new LocationSettingsDialogFragment();
				locationDialog.show(SalonListFragment.this.getFragmentManager(), LOCATION_DIALOG_TEXT);
			} else {
				loadData(getView());
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_CODE_ASK_LOCATION_PERMISSIONS:
				// An empty result array, as when the request is interrupted, counts as not
				// granted.
				boolean isGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
				if (isGranted) {
					isPermissionDenied = false;
					listener.setSearchLocationForList();
				} else {
					// On denial only the preference is recorded; isPermissionDenied stays set and
					// the error screen remains.
					RegisPreferences.setPermissionDeny(true);
				}
				break;
			default:
				break;
		}
	}

	private void onAttached(Fragment fragment) {

		listener = (SalonLocatorInteractionListener) fragment;
	}

	/**
	 * A static nested class, so the framework can recreate the dialog without a reference to the
	 * enclosing fragment. "Yes" opens location settings, "not now" just closes, and "never"
	 * records a preference.
	 */
	public static class LocationSettingsDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_location_error, null)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// The result goes to the dialog's parent fragment with
					// REQUEST_CODE_ENABLE_LOCATION.
					getParentFragment().startActivityForResult(i, REQUEST_CODE_ENABLE_LOCATION);
					LocationSettingsDialogFragment.this.dismiss();
				}
			}).setNeutralButton(R.string.notNow, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					LocationSettingsDialogFragment.this.dismiss();
				}
			}).setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {

				@Override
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

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ENABLE_LOCATION) {
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			// The flag is cleared and the search repeated only if GPS is now on; otherwise the
			// location error stays.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				isLocationDisabled = false;
				listener.setSearchLocationForList();
			}
		}
	}

	@Override
	public void yesSelected(int requestCode) {

		// Unfavourite confirmation switches the main activity to tab 4. Any other code favourites
		// the checked-in salon through the saved button, shows the my-salon label and records the
		// new favourite in the adapter.
		if (requestCode == REQUEST_SIGNED_IN_UN_FAVOURITING) {
			((RegisMainActivity) getActivity()).switchTab(4);
		} else {
			if (RegisPreferences.getCheckedInSalon() != null) {
				((RegisMainActivity) getActivity()).updateFavoriteIcon(cardFavButtonView, RegisPreferences.getCheckedInSalon(), AnalyticsTracker.Source.SALON_DETAIL);
			}
			if (favSalonView != null) {
				favSalonView.findViewById(R.id.mySalonLabel).setVisibility(View.VISIBLE);
			}
			adapter.setPrevFavouriteSalon(RegisPreferences.getFavStoreDetailsPref());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void noSelected(int requestCode) {

	}


	/**
	 * Without a check-in it sets isFromSalonDetail and asks the parent to set the search location
	 * at the current coordinates. With no query and GPS off, the favourite's subtitle or address
	 * is used as the query. With a check-in it updates the card's favourite state and refreshes
	 * the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FavSalonChanged fav) {
		if (isAdded()) {
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			SalonLocatorFragment locatorFragment = (SalonLocatorFragment) getParentFragment();
			if (getView() != null) {
				if (RegisPreferences.getCheckedInSalon() == null) {
					isFromSalonDetail = true;
					if (TextUtils.isEmpty(locatorFragment.getSearchQueryLocatorFragment()) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						String address = "";
						if (RegisPreferences.getFavStoreDetailsPref().getSubtitle() != null) {
							address = RegisPreferences.getFavStoreDetailsPref().getSubtitle();
						} else if (RegisPreferences.getFavStoreDetailsPref().getAddress() != null) {
							address = RegisPreferences.getFavStoreDetailsPref().getAddress();
						}
						locatorFragment.setSearchLocation(address, latitude, longitude);
					} else {
						locatorFragment.setSearchLocation(locatorFragment.getSearchQueryLocatorFragment(), latitude, longitude);
					}
				} else {
					// If the checked-in salon was the previous favourite, the card loses its
					// favourite marking.
					if (adapter != null && adapter.getPrevFavouriteSalon() != null && RegisPreferences.getCheckedInSalon().getStoreID() != null
							&& RegisPreferences.getCheckedInSalon().getStoreID().intValue() == adapter.getPrevFavouriteSalon().getStoreID().intValue()) {
						unFavouriteSalonCard();
					}
					// If the checked-in salon is the new favourite, the card shows the label and a
					// selected button.
					if (favSalonView != null && RegisPreferences.getFavStoreDetailsPref().getStoreID() != null && RegisPreferences.getCheckedInSalon().getStoreID() != null &&
							RegisPreferences.getCheckedInSalon().getStoreID().intValue() == RegisPreferences.getFavStoreDetailsPref().getStoreID().intValue()) {
						favSalonView.findViewById(R.id.mySalonLabel).setVisibility(View.VISIBLE);
						favSalonView.findViewById(R.id.fav_salon_btn).setSelected(true);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			// Done last because the comparison above needs the previous favourite; it then becomes
			// the baseline for the next change.
			if (adapter != null) {
				adapter.setPrevFavouriteSalon(RegisPreferences.getFavStoreDetailsPref());
			}
		}
	}

	/**
	 * This fragment is the popup's listener, so register and sign-in taps come back to
	 * registerClicked and signInClicked.
	 */
	public void setUpDialog() {

		HomeScreenFavouritePopupFragment dialog = HomeScreenFavouritePopupFragment.newInstance();
		dialog.setListener(this);
		dialog.show(getActivity().getFragmentManager().beginTransaction(), "FavouriteIconPopup");
	}

	/**
	 * Always tracks the tap, but opens registration only when both a checked-in salon and
	 * unregistered check-in data exist.
	 */
	@Override
	public void registerClicked(int requestID) {
		Map<String, Object> contextData = new HashMap<String, Object>();
		contextData.put("registeredFrom", "ListView");
		AnalyticsTracker.trackAction("regis.registerButtonTapped", contextData);
		if (RegisPreferences.getCheckedInSalon() != null) {
			if (RegisPreferences.getUnregisteredCheckInData() != null) {
				((RegisMainActivity) getActivity()).openRegistration(RegisPreferences.getUnregisteredCheckInData(), RegisPreferences.getCheckedInSalon(), "ListView");
			}
		}
	}

	@Override
	public void signInClicked(int requestID) {
		RegisMainActivity activity = (RegisMainActivity) getActivity();
		activity.openSignIn("ListView");

	}

	@Override
	public void cancelClicked(int requestID) {

	}


	/**
	 * The my-salon label follows the selection state of the given view; this needs the fragment's
	 * view to exist.
	 */
	public void updateMySalonString(View view) {
		if (view.isSelected()) {
			getView().findViewById(R.id.mySalonLabel).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.mySalonLabel).setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the search to the checked-in salon's coordinates, using its subtitle, else its
	 * address, as the query.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CheckInConfirmed checkInConfirmed) {
		if (isAdded()) {
			SalonLocatorFragment locatorFragment = (SalonLocatorFragment) getParentFragment();
			if (getView() != null) {
				String address = "";
				if (RegisPreferences.getCheckedInSalon().getSubtitle() != null) {
					address = RegisPreferences.getCheckedInSalon().getSubtitle();
				} else if (RegisPreferences.getCheckedInSalon().getAddress() != null) {
					address = RegisPreferences.getCheckedInSalon().getAddress();
				}
				locatorFragment.setSearchLocation(address, RegisPreferences.getCheckedInSalon().getLatitude(), RegisPreferences.getCheckedInSalon().getLongitude());
			}
		}
	}

	/**
	 * The salon comes from the tag that loader 1's result sets on the nearest row's favourite
	 * button.
	 */
	private class FavoriteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			StoreDetail detail = (StoreDetail) v.getTag();
			((RegisMainActivity) getActivity()).updateFavoriteIcon(v, detail, AnalyticsTracker.Source.LIST_SEARCH);
		}
	}

	/**
	 * Reloads at the same coordinates; isFromSalonDetail keeps setLocation from skipping the
	 * reload.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CheckinCanceled checkinCanceled) {
		if (isAdded()) {
			SalonLocatorFragment locatorFragment = (SalonLocatorFragment) getParentFragment();
			if (getView() != null) {
				isFromSalonDetail = true;
				locatorFragment.setSearchLocation(locatorFragment.getSearchQueryLocatorFragment(), latitude, longitude);
			}
		}
	}


	/**
	 * Returns null until the first non-empty list result attaches the adapter.
	 */
	public RecyclerView.Adapter getRecyclerViewAdapter() {

		return recyclerView.getAdapter();
	}

	/**
	 * Does nothing if the card view has not been looked up yet.
	 */
	public void unFavouriteSalonCard() {
		if (favSalonView != null) {
			favSalonView.findViewById(R.id.mySalonLabel).setVisibility(View.GONE);
			favSalonView.findViewById(R.id.fav_salon_btn).setSelected(false);
		}
	}
}
