/*
 * Lets the user choose a favourite salon from a list of nearby salons, then saves that choice
 * through a chain of network loaders. The reference point for the list comes from the fused
 * location client, from a preselected salon or from a geocoded search address. The salon list
 * loader is restarted from that point, its result fills a FavListAdapter, and the adapter reports
 * the pick back through favSalonSelected. In the registration flow a pick runs guest add, then
 * authentication create, then hands off to the email opt-in screen; from the account page or for a
 * closed salon it runs a preference update instead. The preference, guest add and authentication
 * loaders all reuse loader id 0, the same id as the salon list, so starting one replaces whatever
 * loader held that id.
 */
package com.ixlerex.ui.favoritesalon;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.adapter.FavListAdapter;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.UserDetailBody;
import com.ixlerex.data.UserDetails;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.AuthenticationCreateLoader;
import com.ixlerex.task.GeocodeAddressLoader;
import com.ixlerex.task.GuestAddLoader;
import com.ixlerex.task.NearestSalonDetailInfoLoader;
import com.ixlerex.task.PreferencesUpdateLoader;
import com.ixlerex.task.SalonListLoader;
import com.ixlerex.task.helpers.SalonHelper;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.LocationUtils;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.NetworkUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisResponseMessageUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own location client callback, location listener and the adapter's selection
 * listener. The host activity must implement AddFavouriteInteractionListener, or the cast on
 * attach throws ClassCastException; setAdapter also casts it to AddFavoriteActivity.
 */
public class AddFavoriteSalonFragment extends BaseFragment
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener, FavListAdapter.SalonSelectedListener {

	/**
	 * Callbacks the host activity handles once the salon choice is settled. openEmailOptInScreen
	 * is reached after a successful preference update, after a successful authentication create,
	 * or straight from favSalonSelected when authentication create was already done.
	 * openSignInWithEmail runs when the user confirms the dialog shown for an email that is
	 * already present.
	 */
	public interface AddFavouriteInteractionListener {
		public void openEmailOptInScreen(StoreDetail data,
				UserDetailBody userDetailBody);

		public void openSignInWithEmail(String email);
	}

	/**
	 * Bundle key for the password given to newInstance. It is forwarded to
	 * AuthenticationCreateLoader and stored with RegisPreferences.setPassword after guest add and
	 * after authentication create succeed.
	 */
	public static final String ARG_ENCRYPTED_PASSWORD = "encryptedPassword";

	public static final String TAG = AddFavoriteSalonFragment.class
			.getSimpleName();

	/**
	 * Request code for general error dialogs; customDialogListener takes no action for it.
	 */
	private static int ERROR_REQUEST_CODE = 1001;
	/**
	 * Request code chosen when authentication create reports the email is already present;
	 * confirming that dialog opens sign-in with the lowercased email.
	 */
	private static int ERROR_REQUEST_PROFILE_EXISIT_CODE = 1004;
	/**
	 * Request code for which customDialogListener posts an empty runnable to the main looper.
	 */
	private static int SUCCESS_REQUEST_CODE_FOR_GUEST_UPDATE = 1002;

	/**
	 * Set in onCreateOptionsMenu. updateSearchAddress and setSearchLocation use it without a null
	 * check, so they need the options menu to exist first.
	 */
	private SearchView searchView;

	/**
	 * Result of the last successful guest add. The authentication create callback reads its first
	 * body entry; that callback is only started from the guest add success path or from its own
	 * retry, so the field is set by then.
	 */
	private UserDetails guestAddResult;

	// The id of the loader used to geocode a search query.
	private static final int LOADER_ID_GEODECODE = 1;

	// The id of the search loader used when showing the list of salon detail
	private static final int LOADER_ID_SALON_LOADER = 0;

	/**
	 * Bundle key that carries the address text from updateSearchAddress to the geocode loader;
	 * onLoadFinished reads it back to fill the search box.
	 */
	private static final String KEY_SEARCH_QUERY = "com.ixlerex.searchQuery";
	/* The key used to store the last query location in the fragment state. */
	private static final String KEY_SEARCH_LATLONG = "com.ixlerex.latlong";
	/* The key used to store a Reference location in the fragment state */
	private static final String KEY_SEARCH_REFERENCE_LOC = "com.ixlerex.reference";

	/**
	 * Fragment tag for every LocationSettingsDialogFragment shown from this screen.
	 */
	private static final String LOCATION_DIALOG_TEXT = "locationDialog";

	/**
	 * A preselected salon becomes the reference location in onCreate and is marked favourite once
	 * in setAdapter. The confirmation flag is also passed to the adapter as its isFromCheckin
	 * value.
	 */
	public static final String ARG_PRESELECTED_SALON = "preSelectedSalon";
	public static final String ARG_SHOW_CONFIRMATION_POP_UP = "showConfimrationPopUp";
	public static final String ARG_OPENING_FROM = "openingfrom";
	public static final String ARG_USER_DETAILS = "userDetailBody";
	public static final String ARG_SALON_CLOSED_PERMENENTLY = "salonClosedPermenently";
	public static final String ARG_SALON_ID = "salonId";
	/**
	 * Keys of the salon list loader bundle. ARG_FORCE_UPDATE_KEY is read with a default of false,
	 * and no bundle built in this class sets it.
	 */
	private static final String ARG_LATITUDE_KEY = "latitudeKey";
	private static final String ARG_LONGITUDE_KEY = "longitudeKey";
	private static final String ARG_DETAIL_SEARCH_KEY = "detailSearchKey";
	private static final String ARG_FORCE_UPDATE_KEY = "forceUpdateKey";

	/**
	 * The same object as this, passed to FavListAdapter as a separate constructor argument.
	 */
	private AddFavoriteSalonFragment addFavoriteSalonFragment = this;

	private AddFavouriteInteractionListener addFavouriteInteractionListener;

	/* From Favorite Selected */
	private static StoreDetail storeDetail;

	/**
	 * Email and contact details for the registration flow, copied from the arguments in
	 * favSalonSelected. It stays null on the account-page and closed-salon paths unless an earlier
	 * pick set it, and the guest add retry, authentication create and opt-in hand-off all read it.
	 */
	private UserDetailBody mUserDetailBody;

	/**
	 * Coordinates of the last list request made through setLocation or through the first
	 * location-driven load. loadData uses them whenever mIsFirstLoad is false, and setLocation
	 * compares new coordinates against them.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Built in onCreate or onResume only while location permission is granted; connected in
	 * onResume and disconnected in onPause.
	 */
	private GoogleApiClient mLocationClient;
	private Location mlocation = null;
	private LocationRequest mLocationRequest;
	/**
	 * True from onCreate until the first load from the reference location. Restoring a saved
	 * reference location clears it, so the location callback does not start that load a second
	 * time.
	 */
	private boolean mIsFirstLoad = false;
	/**
	 * Cleared by updateSearchAddress. After that, getReferenceDistance measures from the searched
	 * location rather than from the device.
	 */
	private boolean showDistanceFromUserLocation = true;

	/**
	 * Makes sure the preselected salon is passed to the adapter only once per fragment instance,
	 * even though each list result rebuilds the adapter.
	 */
	private boolean mIsPopUpAlreadyShown = false;
	/**
	 * Set once a request has been repeated after a processing error, so it is not repeated again.
	 */
	private boolean mRequestRetried = false;

	/**
	 * View holder created in onViewCreated; most callbacks dereference it, so they rely on the
	 * view having been created.
	 */
	private Views viewAddFavoriteSalon;

	/**
	 * Callbacks for the preference update that saves the chosen salon as favourite, started by
	 * callForPreferencesLoader under loader id 0.
	 */
	LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>> mLoaderPreferenceUpdateCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>>() {
		private Bundle args;

		@Override
		public Loader<LoaderResult<BaseModel>> onCreateLoader(int id,
				Bundle args) {
			this.args = args;
			// The salon id arrives as a string under "favSalonId", put there by
			// callForPreferencesLoader.
			return new PreferencesUpdateLoader(getActivity(),
					args.getString("favSalonId"), null);
		}

		@Override
		public void onLoadFinished(Loader<LoaderResult<BaseModel>> loader,
				LoaderResult<BaseModel> loaderResult) {
			View view = getView();
			// Results that arrive after the view is destroyed are ignored.
			if (view != null) {
				if (loaderResult.getError() != null) {
					// This exact error description makes the request repeat once with the same
					// salon, restarting loader 0.
					if (loaderResult.getError().getDescription()
							.equals("Error processing request") && !mRequestRetried) {
						mRequestRetried = true;
						callForPreferencesLoader();
					} else {
						String messageToDisplay;

						// Registration screens and the account page map the same error to
						// different message texts.
						if (!isOpenedFromAccount()) {
							messageToDisplay = RegisResponseMessageUtils
									.getErrorMessageForRegistrationFlow(
											getContext(),
											loaderResult.getError(),
											"PreferenceUpdate");
						} else {
							messageToDisplay = RegisResponseMessageUtils
									.getErrorMessageForNonRegistrationFlow(
											getContext(),
											loaderResult.getError(),
											"PreferenceUpdate");
						}

						// Uses request code 101. This overload also hides the progress bar, clears
						// the untouchable flag and calls customDialogListener.yesSelected with the
						// code straight away.
						showCustomDialogFragment(
								messageToDisplay,
								getActivity()
										.getString(
												R.string.dialog_sign_in_alert_okay),
								"", "CustomDialogFragment",
								101);
						// Tells the adapter to clear its favourite salon once the update has
						// failed for good.
						FavListAdapter favListAdapter = (FavListAdapter) viewAddFavoriteSalon.listView
								.getAdapter();
						favListAdapter.clearFavSalon();
					}
				} else {
					BaseModel baseModel = loaderResult.getData();
					// Success needs both a non-null token and response code "000", compared
					// case-insensitively; any other response shows the message mapped from the
					// model.
					if (baseModel.getToken() != null
							&& baseModel.getResponseCode().equalsIgnoreCase(
									"000")) {
						// On success the new token replaces the stored one, and the chosen salon's
						// details, id and coordinates become the stored favourite, with the
						// favourite store type cleared. storeDetail is static, so it holds the
						// salon from the last favSalonSelected call on any instance.
						RegisPreferences
								.setRegistrationPreferenceUpdateTagDone();
						RegisPreferences.setUpdatedToken(baseModel.getToken());

						viewAddFavoriteSalon.progressBar
								.setVisibility(View.GONE);
						getActivity()
								.getWindow()
								.clearFlags(
										WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

						LogUtils.LOGFLOWCHECK("Setting of FavSalon: from AddFavoriteSalonFragment:mLoaderPreferenceUpdateCallbacks:onLoadFinished");

						RegisPreferences.setFavStoreDetailsPref(storeDetail);
						RegisPreferences.setFavStoreIDPref(String
								.valueOf(storeDetail.getStoreID()));
						RegisPreferences.setFavStoreLat(storeDetail
								.getLatitude());
						RegisPreferences.setFavStoreLng(storeDetail
								.getLongitude());
						RegisPreferences
								.clearFavStoreTypePref();
						// Hands the saved salon and the registration details to the host.
						addFavouriteInteractionListener.openEmailOptInScreen(
								storeDetail, mUserDetailBody);

					} else {
						showCustomDialogFragment(
								RegisResponseMessageUtils
										.getResponseMessageForPreferenceUpdate(
												getContext(), baseModel),
								getActivity().getString(
										R.string.dialog_sign_in_alert_okay),
								"", "CustomDialogFragment",
								0);
						FavListAdapter favListAdapter = (FavListAdapter) viewAddFavoriteSalon.listView
								.getAdapter();
						favListAdapter.clearFavSalon();
					}
					// Runs after both the success branch and the non-success response, so the
					// spinner and the touch lock end either way.
					viewAddFavoriteSalon.progressBar.setVisibility(View.GONE);
					getActivity()
							.getWindow()
							.clearFlags(
									WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

				}
			}

		}

		@Override
		public void onLoaderReset(Loader<LoaderResult<BaseModel>> loaderResult) {
		}
	};

	/**
	 * Reacts to the positive choice of a dialog according to its request code. The dialog helpers
	 * below also call yesSelected themselves right after showing a dialog, not only when the user
	 * taps.
	 */
	public CustomDialogFragment.CustomDialogListener customDialogListener = new CustomDialogFragment.CustomDialogListener() {
		@Override
		public void yesSelected(int requestCode) {
			if (requestCode == ERROR_REQUEST_CODE) {

			} else if (requestCode == SUCCESS_REQUEST_CODE_FOR_GUEST_UPDATE) {

				// Posting to the main looper runs the action on a later pass of the UI thread
				// rather than inside the dialog callback.
				Handler mainHandler = new Handler(
						getActivity().getMainLooper());

				Runnable showConfirmationSuccessDialog = new Runnable() {
					@Override
					public void run() {
					}
				};
				mainHandler.post(showConfirmationSuccessDialog);

			} else if (requestCode == ERROR_REQUEST_PROFILE_EXISIT_CODE) {

				Handler mainHandler = new Handler(
						getActivity().getMainLooper());

				Runnable showConfirmationSuccessDialog = new Runnable() {
					@Override
					public void run() {
						// The email is lowercased, as it is wherever this class stores or sends
						// the user name.
						addFavouriteInteractionListener
								.openSignInWithEmail(mUserDetailBody
										.getEmailAddress().toLowerCase());
					}
				};
				mainHandler.post(showConfirmationSuccessDialog);

			}
		}

		@Override
		public void noSelected(int requestCode) {

		}
	};
	/**
	 * Last searched coordinates, saved and restored through the instance state.
	 */
	private LatLng lastSearchLoc = null;
	/* The last known location of the searching user. */
	private Location currentLocation = null;
	/* The location that salon distances are measured from. */
	private Location referenceLocation = null;

	/**
	 * Creates the fragment with no arguments, so every argument check below falls back to its
	 * default.
	 */
	public static AddFavoriteSalonFragment newInstance() {
		AddFavoriteSalonFragment addFavoriteSalonFragment = new AddFavoriteSalonFragment();

		return addFavoriteSalonFragment;
	}

	/**
	 * Registration entry point that stores the password, the origin and the user details. A
	 * non-null salon is also preselected and turns on the confirmation pop-up.
	 */
	public static AddFavoriteSalonFragment newInstance(String openingFrom,
			UserDetailBody userDetailBody, String password,
			@Nullable StoreDetail storeData) {
		AddFavoriteSalonFragment addFavoriteSalonFragment = new AddFavoriteSalonFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ENCRYPTED_PASSWORD, password);
		args.putString(ARG_OPENING_FROM, openingFrom);
		args.putParcelable(ARG_USER_DETAILS, userDetailBody);
		if (storeData != null) {
			args.putParcelable(ARG_PRESELECTED_SALON, storeData);
			args.putBoolean(ARG_SHOW_CONFIRMATION_POP_UP, true);
		}
		addFavoriteSalonFragment.setArguments(args);
		return addFavoriteSalonFragment;
	}

	/**
	 * Preselects a salon with an explicit confirmation flag and origin, without user details or
	 * password.
	 */
	public static AddFavoriteSalonFragment newInstance(StoreDetail data,
			boolean showConfirmationPopUp, String openingFrom) {
		AddFavoriteSalonFragment addFavoriteSalonFragment = new AddFavoriteSalonFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_PRESELECTED_SALON, data);
		args.putBoolean(ARG_SHOW_CONFIRMATION_POP_UP, showConfirmationPopUp);
		args.putString(ARG_OPENING_FROM, openingFrom);
		addFavoriteSalonFragment.setArguments(args);
		return addFavoriteSalonFragment;
	}

	/**
	 * Marks the current favourite as permanently closed. The screen then shows the closed message,
	 * and a pick goes through the preference update instead of guest add.
	 */
	public static AddFavoriteSalonFragment newInstanceFavSalonClosedPermenently(
			String openingFrom) {
		AddFavoriteSalonFragment addFavoriteSalonFragment = new AddFavoriteSalonFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_SALON_CLOSED_PERMENENTLY, true);
		args.putString(ARG_OPENING_FROM, openingFrom);
		addFavoriteSalonFragment.setArguments(args);
		return addFavoriteSalonFragment;
	}

	private StoreDetail getPreselectedSalonDetails() {
		if (isPreSelectedSalonAvailable()) {
			return (StoreDetail) getArguments().getParcelable(
					ARG_PRESELECTED_SALON);
		}
		return null;
	}

	/**
	 * True only when arguments exist and hold a non-null salon under the key.
	 */
	private boolean isPreSelectedSalonAvailable() {
		return getArguments() != null
				&& getArguments().containsKey(ARG_PRESELECTED_SALON)
				&& getArguments().getParcelable(ARG_PRESELECTED_SALON) != null;
	}

	private boolean isToShowConfirmationPopUP() {
		return getArguments() != null ? getArguments().getBoolean(
				ARG_SHOW_CONFIRMATION_POP_UP) : false;
	}

	private boolean isFavSalonPermenentlyClosed() {
		return getArguments() != null ? getArguments().getBoolean(
				ARG_SALON_CLOSED_PERMENENTLY) : false;
	}

	/**
	 * Compares the origin case-insensitively with "AccountPage"; any other origin, or none, counts
	 * as the registration flow.
	 */
	private boolean isOpenedFromAccount() {
		return getArguments() != null
				&& getArguments().containsKey(ARG_OPENING_FROM)
				&& getArguments().getString(ARG_OPENING_FROM).equalsIgnoreCase(
						"AccountPage");
	}

	/**
	 * Shows a dialog whose positive choice reaches customDialogListener with requestCode. When the
	 * message equals the general guest add error, the dialog gets a call button and an uppercased
	 * cancel label instead of the single okay button.
	 */
	private void showCustomDialogFragment(final String message,
			final int requestCode) {
		CustomDialogFragment mDialog;
		if (message.equalsIgnoreCase(getString(R.string.general_guest_add_error))) {
			String positiveBtnText = getActivity().getString(
					R.string.button_text_call);
			mDialog = CustomDialogFragment.newInstance((String) message,
					positiveBtnText, (String) getString(R.string.cancel_label)
							.toUpperCase(), requestCode);
		} else {
			mDialog = CustomDialogFragment.newInstance(message,
					getActivity()
							.getString(R.string.dialog_sign_in_alert_okay),
					requestCode);
		}
		mDialog.setListener(customDialogListener);
		mDialog.show(getActivity().getFragmentManager().beginTransaction(),
				"CustomDialogFragment");
		// View.findViewById also matches the view itself, so this finds the progress bar by its
		// own id and hides it.
		viewAddFavoriteSalon.progressBar.findViewById(R.id.progress)
				.setVisibility(View.GONE);
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * Like the overload above but without a request code; after showing the dialog it calls
	 * yesSelected with ERROR_REQUEST_CODE directly.
	 */
	private void showCustomDialogFragment(final String message) {
		CustomDialogFragment mDialog;
		if (message.equalsIgnoreCase(getString(R.string.general_guest_add_error))) {
			String positiveBtnText = getActivity().getString(
					R.string.button_text_call);
			mDialog = CustomDialogFragment.newInstance((String) message,
					getString(R.string.cancel_label).toUpperCase(),
					positiveBtnText);
		} else {
			mDialog = CustomDialogFragment.newInstance(message, getActivity()
					.getString(R.string.dialog_sign_in_alert_okay));
		}
		mDialog.setListener(customDialogListener);
		mDialog.show(getActivity().getFragmentManager().beginTransaction(),
				"CustomDialogFragment");
		viewAddFavoriteSalon.progressBar.findViewById(R.id.progress)
				.setVisibility(View.GONE);
		// For calling customDialogListener.yesSelected()
		customDialogListener.yesSelected(ERROR_REQUEST_CODE);
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Override
	protected void onValidActivityAttached(Context context) {
		super.onValidActivityAttached(context);
		addFavouriteInteractionListener = (AddFavouriteInteractionListener) context;
	}

	/**
	 * Used for geocoding failures. It shows a single okay button, calls yesSelected with 101 at
	 * once, then hides the spinner and clears the touch lock.
	 */
	private void showCustomDialog(String textMessage) {
		CustomDialogFragment mDialog = CustomDialogFragment.newInstance(
				textMessage,
				getActivity().getString(R.string.dialog_sign_in_alert_okay));

		mDialog.setListener(customDialogListener);
		mDialog.show(getActivity().getFragmentManager().beginTransaction(),
				"CustomDialogFragment");
		// For calling customDialogListener.yesSelected()
		customDialogListener
				.yesSelected(101);
		viewAddFavoriteSalon.progressBar.setVisibility(View.GONE);
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * Used by the loaders' error paths. The positive label and the fragment tag are passed in, and
	 * errorCode is handed straight to yesSelected after the dialog is shown.
	 */
	private void showCustomDialogFragment(final String message,
			final String positiveBtnTxt, final String negativeBtnText,
			final String dialogTxt, final int errorCode) {
		CustomDialogFragment mDialog;
		if (message.equalsIgnoreCase(getString(R.string.general_guest_add_error))) {
			String positiveBtnText = getActivity().getString(
					R.string.button_text_call);
			mDialog = CustomDialogFragment.newInstance((String) message,
					getString(R.string.cancel_label).toUpperCase(),
					positiveBtnText);
		} else {
			mDialog = CustomDialogFragment.newInstance(message, positiveBtnTxt);
		}
		mDialog.setListener(customDialogListener);
		mDialog.show(getActivity().getFragmentManager().beginTransaction(),
				dialogTxt);
		viewAddFavoriteSalon.progressBar.findViewById(R.id.progress)
				.setVisibility(View.GONE);
		customDialogListener.yesSelected(errorCode);
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * Builds a new adapter for each list result. isFromCheckin is the confirmation pop-up
	 * argument, and it is false when that argument is absent.
	 */
	private void setAdapter(List<StoreDetail> data) {
		boolean isFromCheckin = false;
		if (getArguments() != null
				&& getArguments().containsKey(ARG_SHOW_CONFIRMATION_POP_UP)) {
			isFromCheckin = getArguments().getBoolean(
					ARG_SHOW_CONFIRMATION_POP_UP);
		}

		FavListAdapter adapter = new FavListAdapter(this, getActivity(), data,
				(AddFavoriteActivity) getActivity(), addFavoriteSalonFragment,
				isFromCheckin, isOpenedFromAccount());

		// Sorts by distance first, then applies the favourite-at-top step to the sorted list.
		adapter.sortByDistance();
		adapter.favSalonAtTop();
		// The preselected salon is passed with the confirmation flag, and mIsPopUpAlreadyShown
		// keeps later reloads from repeating it.
		if (isPreSelectedSalonAvailable() && !mIsPopUpAlreadyShown) {
			adapter.onFavoriteIconSelected(getPreselectedSalonDetails(),
					isToShowConfirmationPopUP());
			mIsPopUpAlreadyShown = true;
		}
		// A salon stored for this screen is marked favourite, with confirmation, only when no
		// preselected salon was given.
		if (RegisPreferences.getSalonForFavScreen() != null
				&& !isPreSelectedSalonAvailable()) {
			adapter.onFavoriteIconSelected(
					RegisPreferences.getSalonForFavScreen(), true);
		}
		viewAddFavoriteSalon.listView.setAdapter(adapter);
	}

	/**
	 * Shows the spinner and blocks touch before restarting loader 0 with the selected salon's id.
	 * storeDetail must already be set by favSalonSelected.
	 */
	private void callForPreferencesLoader() {
		viewAddFavoriteSalon.progressBar.setVisibility(View.VISIBLE);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		Bundle bundle = new Bundle();
		bundle.putString("favSalonId", storeDetail.getStoreID().toString());
		getLoaderManager().restartLoader(0,
				bundle, mLoaderPreferenceUpdateCallbacks);
	}

	/**
	 * Sends the lowercased email and the password argument to authentication create under loader
	 * id 0. The guest add callback calls this after saving the profile.
	 */
	private void callAuthenticationCreateLoader() {
		Bundle bundle = new Bundle();
		bundle.putString("userName", mUserDetailBody.getEmailAddress()
				.toLowerCase());
		bundle.putString("password", getArguments().getString(
				ARG_ENCRYPTED_PASSWORD));
		viewAddFavoriteSalon.progressBar.findViewById(R.id.progress)
				.setVisibility(View.VISIBLE);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		getLoaderManager().restartLoader(
				0, bundle,
				mAuthenticationCreateLoaderCallback);
	}

	/**
	 * Returns the distance in miles from the device location. It uses the reference location
	 * instead once a search has turned device distances off, or when there is no device fix.
	 * Example: a salon 1609 m away gives 1609 × 0.000621371 ≈ 1.0. Returns 0 when neither location
	 * is known.
	 */
	public float getReferenceDistance(StoreDetail salon) {
		Location locationSalon = new Location("");
		locationSalon.setLatitude(salon.getLatitude());
		locationSalon.setLongitude(salon.getLongitude());

		/*
		 * Use the last user location if available, to provide more
		 * relevant distances in the result list. Distances are in miles.
		 */
		if (currentLocation != null && showDistanceFromUserLocation) {
			return (float) (currentLocation.distanceTo(locationSalon) * 0.000621371192237334);
		} else if (referenceLocation != null) {
			return (float) (referenceLocation.distanceTo(locationSalon) * 0.000621371192237334);
		}
		return 0;
	}

	/**
	 * Fills the error panel. A no-network code shows the network text with the settings hint; any
	 * other code shows the list loading error without the hint.
	 */
	private void displayError(HttpError error) {
		viewAddFavoriteSalon.progressBar.setVisibility(View.GONE);
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		View view = getView();

		if (HttpErrorCode.NO_NETWORK == error.getCode()) {
			((TextView) getView().findViewById(R.id.errorText))
					.setText(R.string.error_network);
			getView().findViewById(R.id.errorNetworkSettingsText).setVisibility(
					View.VISIBLE);

		} else {
			((TextView) getView().findViewById(R.id.errorText))
					.setText(R.string.error_loading_salon_list);
			getView().findViewById(R.id.errorNetworkSettingsText).setVisibility(
					View.GONE);


		}
		view.findViewById(R.id.salon_detail_error_msg).setVisibility(
				View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fav_salon_list, container,
				false);
	}

	/**
	 * Shows the error panel instead of the list while location permission is missing; the retry
	 * button then offers the location settings dialog.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		viewAddFavoriteSalon = new Views(view);
		view.findViewById(R.id.error_retry_button).setOnClickListener(
				new RetryClickListener());

		if (!LocationUtils.getLocationPermissionGranted(getActivity())) {
			viewAddFavoriteSalon.mSalonDetailErrorMsgContainer
					.setVisibility(View.VISIBLE);
			viewAddFavoriteSalon.listView.setVisibility(View.GONE);
			viewAddFavoriteSalon.progressBar.setVisibility(View.GONE);
		} else {
			viewAddFavoriteSalon.listView.setVisibility(View.VISIBLE);
			viewAddFavoriteSalon.mSalonDetailErrorMsgContainer
					.setVisibility(View.GONE);
		}

		// Replaces the status text when the screen is opened for a permanently closed favourite.
		if (isFavSalonPermenentlyClosed()) {
			viewAddFavoriteSalon.mStatusMsg
					.setText(R.string.fav_salon_closed_completely_message);
		}

	}

	/**
	 * When the client connects, this prompts for location settings if GPS is off and starts
	 * balanced-power location updates if permission is granted. This path does not check the
	 * never-prompt preference before showing the dialog.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {

		final LocationManager manager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		if (!manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.d("PROMPT", String.valueOf(RegisPreferences.getShowLocationPrompt()));
			RegisPreferences.setShowLocationPrompt(false);
			LocationSettingsDialogFragment newFragmentRateDialog = new LocationSettingsDialogFragment();
			newFragmentRateDialog.show(this.getFragmentManager(), LOCATION_DIALOG_TEXT);

			// With GPS off no fix may arrive, so a preselected salon's list loads at once from the
			// reference location set in onCreate.
			if (isPreSelectedSalonAvailable()) {
				loadData(getView());
			}
		}

		// createLocationRequest runs again here, replacing the request built in onCreate or
		// onResume with an equal one.
		if (LocationUtils.getLocationPermissionGranted(getActivity())) {
			createLocationRequest();
			LocationServices.FusedLocationApi.requestLocationUpdates(
					mLocationClient, mLocationRequest, this);
		}
		if (getLastSearch() != null) {
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * Records each fix as the current location, and also as the reference location unless a
	 * preselected salon already set it.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mlocation = location;
		if (LocationUtils.getLocationPermissionGranted(getActivity())) {
			if (mlocation != null) {
				setCurrentLocation(mlocation);
				if (!isPreSelectedSalonAvailable()) {
					setReferenceLocation(mlocation);
				}
			} else if (!RegisPreferences.isNeverPromptLocation() &&
					RegisPreferences.getShowLocationPrompt()) {
				Log.d("PROMPT", String.valueOf(RegisPreferences.getShowLocationPrompt()));
				RegisPreferences.setShowLocationPrompt(false);
				LocationSettingsDialogFragment newFragmentRateDialog = new LocationSettingsDialogFragment();
				newFragmentRateDialog.show(this.getFragmentManager(), LOCATION_DIALOG_TEXT);
			}

		}

		// The first usable reference location triggers one list load and records its coordinates.
		// A later setLocation call with the same values therefore does not reload.
		if (getReferenceLocation() != null && mIsFirstLoad) {
			mIsFirstLoad = false;
			Bundle bundle = new Bundle();
			bundle.putDouble(ARG_LATITUDE_KEY, getReferenceLocation().getLatitude());
			bundle.putDouble(ARG_LONGITUDE_KEY, getReferenceLocation().getLongitude());
			bundle.putBoolean(ARG_DETAIL_SEARCH_KEY, true);
			latitude = getReferenceLocation().getLatitude();
			longitude = getReferenceLocation().getLongitude();

			getLoaderManager().restartLoader(LOADER_ID_SALON_LOADER, bundle,
					mListLoaderCallbacks);


		}


	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	/**
	 * The client is built here when permission was granted after onCreate. Connecting on each
	 * resume restarts updates after onPause disconnected them.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Connects and disconnects only with permission. The client is built here if permission
		// was granted after onCreate.
		if (LocationUtils.getLocationPermissionGranted(getActivity())) {
			if (mLocationClient == null) {
				mLocationClient = new GoogleApiClient.Builder(getActivity())
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(LocationServices.API).build();
				createLocationRequest();
			}
			mLocationClient.connect();
		}

	}

	/**
	 * mIsFirstLoad is set before state is restored, so a restored reference location can turn it
	 * off.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsFirstLoad = true;

		if (savedInstanceState != null) {
			// Both saved locations are two-element arrays holding latitude then longitude, written
			// by onSaveInstanceState.
			double[] searchLocationArray = savedInstanceState
					.getDoubleArray(KEY_SEARCH_LATLONG);
			if (searchLocationArray != null) {
				setLastSearch(new LatLng(searchLocationArray[0],
						searchLocationArray[1]));
			}

			searchLocationArray = savedInstanceState
					.getDoubleArray(KEY_SEARCH_REFERENCE_LOC);
			if (searchLocationArray != null) {
				Location mLocation = new Location("");
				mLocation.setLatitude(searchLocationArray[0]);
				mLocation.setLongitude(searchLocationArray[1]);
				setReferenceLocation(mLocation);
				mIsFirstLoad = false;
			}
		}

		// Display this fragment's option menu
		setHasOptionsMenu(true);

		// A preselected salon's coordinates become the reference location, overriding any restored
		// one, so the first load lists salons around that salon.
		if (isPreSelectedSalonAvailable()) {
			StoreDetail storeDetailNew = getPreselectedSalonDetails();
			Location mLocation = new Location("");
			mLocation.setLatitude(storeDetailNew.getLatitude());
			mLocation.setLongitude(storeDetailNew.getLongitude());
			setReferenceLocation(mLocation);
		}

		// Location Service
		if (LocationUtils.getLocationPermissionGranted(getActivity())) {
			mLocationClient = new GoogleApiClient.Builder(getActivity())
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
			createLocationRequest();
		}


	}

	/**
	 * Only the priority is set on the request here; no update interval is given.
	 */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	/**
	 * Saves the last search and the reference location as latitude/longitude pairs for onCreate to
	 * restore.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LatLng lastLoc = getLastSearch();
		if (lastLoc != null) {
			outState.putDoubleArray(KEY_SEARCH_LATLONG, new double[]{
					lastLoc.latitude, lastLoc.longitude});
		}
		if (referenceLocation != null) {
			outState.putDoubleArray(KEY_SEARCH_REFERENCE_LOC,
					new double[]{referenceLocation.getLatitude(),
							referenceLocation.getLongitude()});
		}
	}

	/**
	 * @return the lastSearch
	 */
	public LatLng getLastSearch() {
		return lastSearchLoc;
	}

	/**
	 * @param searchLocation the lastSearch to set
	 */
	public void setLastSearch(LatLng searchLocation) {
		this.lastSearchLoc = searchLocation;
	}

	/**
	 * @return the referenceLocation
	 */
	public Location getReferenceLocation() {
		return referenceLocation;
	}

	/**
	 * @param location the referenceLocation to set
	 */
	private void setReferenceLocation(Location location) {
		this.referenceLocation = location;
	}

	/**
	 * @return the currentLocation
	 */
	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * @param location the currentLocation to set
	 */
	private void setCurrentLocation(Location location) {
		currentLocation = location;
	}

	/**
	 * Uses the same permission check as onResume, which built and connected the client.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (LocationUtils.getLocationPermissionGranted(getActivity())) {
			mLocationClient.disconnect();
		}

	}

	/**
	 * Turns off device-based distances, then geocodes the address text on loader 1; the result
	 * arrives in mGeocoderCallbacks.
	 */
	public void updateSearchAddress(String addrSearch) {
		showDistanceFromUserLocation = false;

		// Disable the search view
		searchView.clearFocus();

		Bundle bundle = new Bundle();
		bundle.putString(KEY_SEARCH_QUERY, addrSearch);
		getLoaderManager().restartLoader(LOADER_ID_GEODECODE, bundle,
				mGeocoderCallbacks);
	}

	/**
	 * Hides the error panel and the list, shows the spinner and blocks touch, then restarts the
	 * salon list loader. Before the first load the reference location supplies the coordinates;
	 * after it, the stored latitude and longitude do. Nothing happens when root is null.
	 */
	private void loadData(View root) {
		if (root != null) {
			getArguments();
			if (searchView != null) {
				// Disable the search view
				searchView.clearFocus();
			}
			root.findViewById(R.id.salon_detail_error_msg).setVisibility(
					View.GONE);
			viewAddFavoriteSalon.progressBar.setVisibility(View.VISIBLE);
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			viewAddFavoriteSalon.listView.setVisibility(View.GONE);
			viewAddFavoriteSalon.mSalonDetailErrorMsgContainer
					.setVisibility(View.GONE);

			if (!mIsFirstLoad) {
				Bundle bundle = new Bundle();
				bundle.putDouble(ARG_LATITUDE_KEY, latitude);
				bundle.putDouble(ARG_LONGITUDE_KEY, longitude);
				bundle.putBoolean(ARG_DETAIL_SEARCH_KEY, true);

				getLoaderManager().restartLoader(LOADER_ID_SALON_LOADER,
						bundle, mListLoaderCallbacks);
			} else {
				// This branch reads the reference location, so one must already be set when the
				// first load comes through here.
				Bundle bundle = new Bundle();
				bundle.putDouble(ARG_LATITUDE_KEY, getReferenceLocation()
						.getLatitude());
				bundle.putDouble(ARG_LONGITUDE_KEY, getReferenceLocation()
						.getLongitude());
				bundle.putBoolean(ARG_DETAIL_SEARCH_KEY, true);

				getLoaderManager().restartLoader(LOADER_ID_SALON_LOADER,
						bundle, mListLoaderCallbacks);
			}
		}
	}

	/**
	 * Callbacks for the salon list, which runs on loader id 0.
	 */
	private LoaderManager.LoaderCallbacks<LoaderResult<List<StoreDetail>>> mListLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<List<StoreDetail>>>() {

		@Override
		public Loader<LoaderResult<List<StoreDetail>>> onCreateLoader(
				int loaderId, Bundle args) {

			// Every bundle built in this class sets the detail flag to true, so SalonListLoader is
			// created, with the coordinates passed as strings.
			boolean doDetailSearch = args.getBoolean(ARG_DETAIL_SEARCH_KEY,
					false);
			Loader<LoaderResult<List<StoreDetail>>> loader;
			if (doDetailSearch) {
				loader = new SalonListLoader(
						getActivity(), Double.toString(args
						.getDouble(ARG_LATITUDE_KEY)), Double
						.toString(args.getDouble(ARG_LONGITUDE_KEY)), args
						.getBoolean(ARG_FORCE_UPDATE_KEY, false));
			} else {
				loader = new NearestSalonDetailInfoLoader(
						getActivity(),
						args.getDouble(ARG_LATITUDE_KEY),
						args.getDouble(ARG_LONGITUDE_KEY),
						200,
						1000);
			}

			return loader;
		}

		@Override
		public void onLoadFinished(
				Loader<LoaderResult<List<StoreDetail>>> loader,
				LoaderResult<List<StoreDetail>> loaderResult) {
			String messageToDisplay;
			// A failed load shows a dialog, using the same message mapping as the preference
			// update, and leaves the current list as it was.
			if (loaderResult.getError() != null) {

				if (!isOpenedFromAccount()) {
					messageToDisplay = RegisResponseMessageUtils
							.getErrorMessageForRegistrationFlow(
									getContext(),
									loaderResult.getError(), "PreferenceUpdate");
				} else {
					messageToDisplay = RegisResponseMessageUtils
							.getErrorMessageForNonRegistrationFlow(
									getContext(),
									loaderResult.getError(), "PreferenceUpdate");
				}
				showCustomDialogFragment(
						messageToDisplay,
						getActivity()
								.getString(
										R.string.dialog_sign_in_alert_okay),
						"", "CustomDialogFragment",
						0);
				return;
			}

			// setAdapter runs even for an empty list; the empty case then swaps the list for the
			// error panel.
			if (loaderResult.getData() != null && getView() != null) {

				List<StoreDetail> salonDetailList = loaderResult.getData();

				setAdapter(salonDetailList);

				if (salonDetailList.size() <= 0) {
					viewAddFavoriteSalon.mSalonDetailErrorMsgContainer
							.setVisibility(View.VISIBLE);
					viewAddFavoriteSalon.listView.setVisibility(View.GONE);
				} else {
					viewAddFavoriteSalon.listView.setVisibility(View.VISIBLE);
					viewAddFavoriteSalon.mSalonDetailErrorMsgContainer
							.setVisibility(View.GONE);
				}
				viewAddFavoriteSalon.progressBar.setVisibility(View.GONE);
				getActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			}

		}

		@Override
		public void onLoaderReset(
				Loader<LoaderResult<List<StoreDetail>>> loader) {

		}

	};

	/**
	 * Called when a salon is picked as favorite in the list.
	 */
	@Override
	public void favSalonSelected(StoreDetail currentSelectionStore) {
		// Each new pick gets one fresh retry for its request chain.
		mRequestRetried = false;
		// storeDetail is static, so the pick stays visible to every instance and to the later
		// loader callbacks.
		storeDetail = currentSelectionStore;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("salonId", currentSelectionStore.getStoreID());
		// In the registration flow, guest add runs with the user details from the arguments when
		// authentication create is not done yet; nothing happens if those details are absent. When
		// it is already done, the opt-in screen opens directly. The account page and the
		// closed-salon case record an analytics action and update the preference instead.
		if (!isOpenedFromAccount() && !isFavSalonPermenentlyClosed()) {
			if (!RegisPreferences.getAuthenticationCreateTagStatus()) {

				Bundle bundle = getArguments();
				if (bundle != null &&
						bundle.containsKey(ARG_USER_DETAILS)) {
					mUserDetailBody = bundle.getParcelable(ARG_USER_DETAILS);
					callGuestAddLoader(mUserDetailBody, storeDetail.getStoreID().intValue());
				}
			} else {
				addFavouriteInteractionListener.openEmailOptInScreen(storeDetail, mUserDetailBody);
			}
		} else {
			AnalyticsTracker.trackAction("regis.preferredSalonUpdate",
					params);
			callForPreferencesLoader();
		}
	}

	/**
	 * Called with the geocoded result. It fills the search box without submitting, makes the
	 * searched point the reference location and reloads through setLocation.
	 */
	public void setSearchLocation(String query, double searchedLat,
								  double searchedLong) {

		// Place the search query in the search text box.
		searchView.setQuery(query, false);
		searchView.clearFocus();

		Location mLocation = new Location("");
		mLocation.setLatitude(searchedLat);
		mLocation.setLongitude(searchedLong);
		setReferenceLocation(mLocation);
		setLocation(searchedLat, searchedLong);
		searchView.clearFocus();
		AnalyticsTracker.trackSalonSearch(query,
				AnalyticsTracker.Source.LIST_SEARCH);
	}

	/**
	 * Reloads only when either coordinate has changed, so searching the same point twice leaves
	 * the current list in place.
	 */
	public void setLocation(double latitude, double longitude) {
		if (latitude != this.latitude || longitude != this.longitude) {
			this.latitude = latitude;
			this.longitude = longitude;

			// Once we know our location, we can load the list of nearby salons.
			loadData(getView());
		}

	}

	/*** Guest Add Call */
	private void callGuestAddLoader(UserDetailBody userDetailBody, int salonId) {
		// Restarts loader 0 with the user details and the salon id, then shows the spinner and
		// blocks touch.
		Bundle bundle = new Bundle();
		bundle.putParcelable(ARG_USER_DETAILS, userDetailBody);
		bundle.putInt(ARG_SALON_ID, salonId);
		getLoaderManager().restartLoader(0,
				bundle, mGuestAddLoaderCallback);
		viewAddFavoriteSalon.progressBar.setVisibility(View.VISIBLE);
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * Callbacks for guest add, the first network step of the registration flow.
	 */
	LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>> mGuestAddLoaderCallback = new LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>>() {
		private Bundle args;

		@Override
		public Loader<LoaderResult<UserDetails>> onCreateLoader(int id,
																Bundle args) {
			this.args = args;
			UserDetailBody userDetailBody = args
					.getParcelable(ARG_USER_DETAILS);
			int salonId = args.getInt(ARG_SALON_ID);
			return new GuestAddLoader(getActivity(), userDetailBody, salonId);
		}

		@Override
		public void onLoadFinished(
				Loader<LoaderResult<UserDetails>> loader,
				LoaderResult<UserDetails> loaderResult) {
			View view = getView();
			if (view != null) {
				if (loaderResult.getError() != null) {
					// This error description repeats the guest add once with the same body and salon.
					if (loaderResult.getError().getDescription().equals("Error processing request") && !mRequestRetried) {
						mRequestRetried = true;
						callGuestAddLoader(mUserDetailBody, storeDetail.getStoreID().intValue());
						getActivity()
								.getWindow()
								.clearFlags(
										WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					} else {
						showCustomDialogFragment(RegisResponseMessageUtils
								.getErrorMessageForRegistrationFlow(getContext(),
										loaderResult.getError(), "GuestAddLoader"));
					}
				} else {
					boolean toShowDialog = true;
					if (loaderResult.getData() != null) {
						guestAddResult = loaderResult.getData();

						// Success needs response code "000" or an email that is already present,
						// plus a non-empty body whose first profile id is neither empty nor "0".
						// In that case the token, profile id, user name and password are stored,
						// and authentication create starts.
						if ((guestAddResult != null &&
								(guestAddResult.getResponseCode().equals(
										"000") || RegisResponseMessageUtils.isEmailAlreadyPresent(guestAddResult))
								&& guestAddResult
								.getBody() != null
								&& guestAddResult.getBody()
								.size() > 0
								&& !TextUtils
								.isEmpty(guestAddResult
										.getBody().get(0)
										.getProfileID())
								&& !TextUtils.equals(guestAddResult.getBody().get(0).getProfileID(), "0"))) {

							toShowDialog = false;
							RegisPreferences.setUpdatedToken(guestAddResult.getToken());
							RegisPreferences.setProfileId(guestAddResult.getBody()
									.get(0).getProfileID());

							RegisPreferences.setUserName(mUserDetailBody.getEmailAddress().toLowerCase());

							getActivity()
									.getWindow()
									.clearFlags(
											WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
							Bundle bundle = getArguments();
							if (bundle != null && bundle.containsKey(ARG_ENCRYPTED_PASSWORD)) {
								RegisPreferences.setPassword(bundle.getString(ARG_ENCRYPTED_PASSWORD));
							}
							// Resetting the retry flag gives authentication create its own single
							// retry.
							mRequestRetried = false;
							callAuthenticationCreateLoader();
						}

					}
					// Any other outcome, including a null result, shows the message mapped from
					// the guest add code with ERROR_REQUEST_CODE.
					if (toShowDialog) {
						getActivity()
								.getWindow()
								.clearFlags(
										WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						showCustomDialogFragment(RegisResponseMessageUtils
								.getResponseMessageForGuestAddAPICode(getContext(),
										loaderResult.getData()), ERROR_REQUEST_CODE);
					}
				}
			}

		}

		@Override
		public void onLoaderReset(Loader<LoaderResult<UserDetails>> loader) {
			LogUtils.LOGD(TAG, "onLoaderReset: " + loader.toString());

		}
	};

	/**
	 * Callbacks for authentication create, which is started only after guest add has succeeded.
	 */
	LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>> mAuthenticationCreateLoaderCallback = new LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>>() {
		private Bundle args;

		@Override
		public Loader<LoaderResult<BaseModel>> onCreateLoader(int id,
															  Bundle args) {
			this.args = args;
			return new AuthenticationCreateLoader(getActivity(), args
					.getString("userName"), args.getString("password"));
		}

		@Override
		public void onLoadFinished(
				Loader<LoaderResult<BaseModel>> loader,
				LoaderResult<BaseModel> loaderResult) {
			View view = getView();
			if (view != null) {

				if (loaderResult.getError() != null) {
					if (loaderResult.getError().getDescription().equals("Error processing request") && !mRequestRetried) {
						mRequestRetried = true;
						callAuthenticationCreateLoader();
					} else {
						showCustomDialogFragment(RegisResponseMessageUtils
								.getErrorMessageForRegistrationFlow(getContext(),
										loaderResult.getError(),
										"mAuthenticationCreateLoaderCallback"));
					}
				} else {

					// Success marks authentication create as done and stores the new token before
					// the guest add data is written to preferences.
					if (loaderResult.getData() != null
							&& RegisResponseMessageUtils
							.isResponseSuccess(loaderResult.getData())) {
						RegisPreferences
								.setAuthenticationCreateTagDone();
						RegisPreferences.setUpdatedToken(loaderResult.getData().getToken());
						// When the first profile has primary contact details, they are replaced
						// with the ones held in mUserDetailBody.
						if (guestAddResult.getBody().get(0).getPrimaryContactDetails() != null) {
							guestAddResult.getBody().get(0).setPrimaryContactDetails(mUserDetailBody.getPrimaryContactDetails());
						}
						// User name and password are stored, and cached favourite details cleared,
						// only when SalonHelper reports that the data was saved; the opt-in screen
						// opens either way.
						if (SalonHelper.setDataInPreferences(getContext(), guestAddResult)) {
							RegisPreferences.setUserName(mUserDetailBody.getEmailAddress().toLowerCase());
							RegisPreferences.clearFavStoreDetails(); // Clearing previous cached data
							Bundle bundle = getArguments();
							if (bundle != null && bundle.containsKey(ARG_ENCRYPTED_PASSWORD)) {
								RegisPreferences.setPassword(bundle.getString(ARG_ENCRYPTED_PASSWORD));
							}
						}
						getActivity()
								.getWindow()
								.clearFlags(
										WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						addFavouriteInteractionListener
								.openEmailOptInScreen(storeDetail, mUserDetailBody);
					} else {
						// Failure clears the saved registration and favourite data. An email that
						// is already present gets the request code whose confirmation opens
						// sign-in.
						RegisPreferences.clearRegistrationDetails();
						RegisPreferences.clearFavStoreDetails(); // Clearing previous cached data
						showCustomDialogFragment(
								RegisResponseMessageUtils
										.getResponseMessageForAuthenticationCreateCode(
												getContext(), loaderResult.getData()),
								RegisResponseMessageUtils.isEmailAlreadyPresent(loaderResult.getData()) ?
										ERROR_REQUEST_PROFILE_EXISIT_CODE : ERROR_REQUEST_CODE);
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<LoaderResult<BaseModel>> loaderResult) {
			LogUtils.LOGD(TAG, "onLoaderReset: " + loaderResult.toString());
		}
	};

	/**
	 * Callbacks that turn the search text into a location on loader 1. args keeps the bundle so
	 * the query can be written back into the search box.
	 */
	LoaderManager.LoaderCallbacks<Location> mGeocoderCallbacks = new LoaderManager.LoaderCallbacks<Location>() {
		private Bundle args;

		@Override
		public Loader<Location> onCreateLoader(int id, Bundle args) {
			this.args = args;
			return new GeocodeAddressLoader(getActivity(),
					args.getString(KEY_SEARCH_QUERY));
		}

		@Override
		public void onLoadFinished(Loader<Location> loader, Location address) {
			View view = getView();
			if (view != null) {
				// A null location shows the network error when offline and the generic error
				// otherwise.
				if (address != null) {
					setSearchLocation(args.getString(KEY_SEARCH_QUERY),
							address.getLatitude(), address.getLongitude());
				} else if (!NetworkUtils.isNetworkConnected(getContext())) {
					showCustomDialog(getString(R.string.error_network));
				} else {
					showCustomDialog(getString(R.string.error_generic));
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Location> loader) {
		}
	};

	/**
	 * Links the search view to the activity's searchable configuration through SearchManager.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu items for use after Custom Base Action Bar is set.
		inflater.inflate(R.menu.search_menu, menu);

		// Associate searchable configuration with searchView
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		final SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Shows search and hides the list action. Each time the menu is prepared, an expanded search
	 * view is collapsed and the keyboard is hidden.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchItem.setVisible(true);
		MenuItem listItem = menu.findItem(R.id.action_list);
		listItem.setVisible(false);
		if (Build.VERSION.SDK_INT >= 14) {
			SearchView searchView = (SearchView) searchItem.getActionView();
			if (menu.findItem(R.id.action_search).isActionViewExpanded()) {
				searchItem.collapseActionView();
				searchView.clearFocus();
				InputMethodManager mInputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(
						searchView.getWindowToken(), 0);
			}
			searchView.setVisibility(View.VISIBLE);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Retry reloads the list when permission is granted; otherwise it offers the location settings
	 * dialog.
	 */
	private class RetryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (LocationUtils.getLocationPermissionGranted(getActivity())) {
				loadData(getView());
			} else {
				LocationSettingsDialogFragment newFragmentRateDialog = new LocationSettingsDialogFragment();
				newFragmentRateDialog.show(AddFavoriteSalonFragment.this.getFragmentManager(),
						LOCATION_DIALOG_TEXT);
			}
		}
	}

	/**
	 * Holds the views of fragment_fav_salon_list, looked up once when the view is created.
	 */
	static class Views {
		ProgressBar progressBar;
		private View mSalonListContainer;
		private View mSalonDetailErrorMsgContainer;
		private TextView mErrorTextTitle;
		private TextView mErrorMessage;
		private TextView mStatusMsg;

		private ListView listView;

		public Views(View view) {
			progressBar = (ProgressBar) view.findViewById(R.id.progress);
			mSalonListContainer = view.findViewById(R.id.salon_list_container);
			mSalonDetailErrorMsgContainer = view
					.findViewById(R.id.salon_detail_error_msg);
			mErrorTextTitle = (TextView) view.findViewById(R.id.errorText);
			mErrorMessage = (TextView) view
					.findViewById(R.id.errorNetworkSettingsText);
			// Default texts for the error panel, which displayError replaces.
			String message = mErrorMessage.getContext().getString(
					R.string.noSalonFound);
			mErrorMessage.setText(message);
			mErrorTextTitle.setText(mErrorTextTitle.getContext().getString(
					R.string.currentlocation));

			mStatusMsg = (TextView) view
					.findViewById(R.id.status_text);

			listView = (ListView) view.findViewById(android.R.id.list);

		}

	}

	/**
	 * Location settings prompt. Yes opens the system location source settings, not now only
	 * dismisses the dialog, and never stores the preference that onLocationChanged checks before
	 * prompting again.
	 */
	public static class LocationSettingsDialogFragment extends DialogFragment{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_location_error, null))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
							startActivity(myIntent);
							dismiss();
						}
					})
					.setNeutralButton(R.string.notNow, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dismiss();
						}
					})
					.setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							RegisPreferences.setNeverPromptLocation();
							dismiss();
						}
					});

			return builder.create();
		}
	}

}
