/*
 * Drives the account screen. It shows either a register and sign-in view or a profile view with
 * the favorite salon row and its check-in or call buttons. loadUI holds the screen rules and
 * reruns after view creation, on resume, on EventBus events, after logout and after guest details
 * load. Two loaders fill in missing data: id 0 fetches guest details and id 1 fetches the favorite
 * salon's details. While either runs, a progress bar shows and the activity window ignores
 * touches, and each result path clears that again. Taps are forwarded to the host activity through
 * RegisAccountListener, and logout goes through an options-menu confirmation dialog that wipes
 * stored profile and salon state.
 */
package com.ixlerex.ui.account;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.UserDetails;
import com.ixlerex.event.AccountInfoUpdated;
import com.ixlerex.event.CheckinCanceled;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.service.MobilePushHelper;
import com.ixlerex.task.GuestDetailLoader;
import com.ixlerex.task.SalonDetailInfoLoader;
import com.ixlerex.task.helpers.SalonHelper;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.LocationUtils;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.MenuUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisProfileManager;
import com.ixlerex.util.RegisUserProfileManager;
import com.ixlerex.util.SalonDisplayUtil;
import com.ixlerex.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own row taps via onClick and gets salon updates from LocationUtils through
 * refreshLocation.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener, LocationUtils.LocationUpdateListener {


    public final static String TAG = AccountFragment.class.getSimpleName();

    /**
     * Saved in onCreateOptionsMenu, so it stays null until the menu is first built; the logout
     * handler and onResume read it.
     */
    Menu optionsMenu;
    /**
     * One listener serves both the logout confirmation and the salon loader's error dialog.
     * isLogoutClicked tells them apart, so "yes" on the error dialog finds the flag false and does
     * nothing.
     */
    public CustomDialogFragment.CustomDialogListener customDialogListener = new CustomDialogFragment.CustomDialogListener() {
        @Override
        public void yesSelected(int requestCode) {
            if (isLogoutClicked) {
                RegisPreferences.clearFavStoreDetails();
                RegisPreferences.clearFavStore();
                RegisPreferences.clearRegistrationDetails();
                RegisPreferences.setBannerData(null);
                RegisProfileManager.clearProfile();
                RegisProfileManager.clearTempProfileData();
                RegisProfileManager.setTempUserProfile(null);
                RegisProfileManager.setUserProfile(null);
                RegisUserProfileManager.setUserProfile(null);
                // Runs after every preference and profile reset above it in this block.
                MobilePushHelper.addMobilePushAttributes();
                RegisPreferences.clearSalonForFavScreen();
                mRegisAccountListener.updateMessageBadge();
                // Hides logout at once rather than waiting for the next menu pass. The null checks
                // cover a menu not yet created, and a menu built without a profile id, which never
                // inflates the logout item.
                if (optionsMenu != null && optionsMenu.findItem(R.id.action_logout) != null && optionsMenu.findItem(R.id.action_logout).isVisible()) {
                    optionsMenu.findItem(R.id.action_logout).setVisible(false);
                }
                // With the profile id now cleared, loadUI takes its register-view branch.
                loadUI();
                // Reset so a later dialog's "yes", such as the load-error dialog, is not treated
                // as a logout.
                isLogoutClicked = false;
            }
        }

        @Override
        public void noSelected(int requestCode) {
            // Cancelling logout only drops the flag and leaves all stored state as it was.
            isLogoutClicked = false;
        }
    };

    /**
     * Binds a StoreDetail to the salon_row view and ends any loading state first by hiding the
     * progress bar and re-enabling touches. Callers are loadUI with cached details, the salon
     * loader on success, and refreshLocation.
     */
    private void updateSalonDetails(StoreDetail storeDetail) {
        mViewAccount.progressBarAccount.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


        View salonView = getView().findViewById(R.id.salon_row);
        // The holder is cached in the row's tag, so its child views are looked up only the first
        // time this row is bound.
        SalonDisplayUtil.SalonDetailViewHolder salonDetailViewHolder = (SalonDisplayUtil.SalonDetailViewHolder) salonView.getTag();
        if (salonDetailViewHolder == null) {
            salonDetailViewHolder = new SalonDisplayUtil.SalonDetailViewHolder(salonView);
            salonView.setTag(salonDetailViewHolder);
        }
        final LocationUtils locationUtils = new LocationUtils();
        // Distance from the device to the salon, computed by LocationUtils and passed to the row
        // so it can be shown with the salon.
        float salonDistance = locationUtils.getReferenceDistance(storeDetail, getActivity());
        try
        {
            SalonDisplayUtil.updateView(salonDetailViewHolder, storeDetail, salonDistance, true);
        }catch(NullPointerException e)
        {
            // A null holder or salon inside updateView is only logged; the open-until text below
            // is still set.
            LogUtils.LOGD(TAG, "Holder or salon being passed as null");
        }
        ((TextView) getView().findViewById(R.id.textOpenTil)).setText(storeDetail.getOpenTilString());

    }


    /**
     * Callbacks for loader id 1, which loadUI starts when a favorite salon id is stored but its
     * details are not.
     */
    LoaderManager.LoaderCallbacks<LoaderResult<StoreDetail>> mSalonDetailLoaderCallback
            = new LoaderManager.LoaderCallbacks<LoaderResult<StoreDetail>>() {


        // Bundle kept from onCreateLoader so onLoadFinished can compare the requested "SalonId"
        // with the current preferred store.
        private Bundle args;

        @Override
        public Loader<LoaderResult<StoreDetail>> onCreateLoader(int id, Bundle args) {
            this.args = args;
            // Reads the same "SalonId" key that loadUI puts in the bundle.
            return new SalonDetailInfoLoader(getActivity(), args.getString("SalonId"));
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<StoreDetail>> loader,
                                   LoaderResult<StoreDetail> loaderResult) {

            final View rootView = getView();
            // Once the view is gone nothing is touched; onDestroyView has already re-enabled
            // touches.
            if (rootView == null) {
                return;
            }

            if (loaderResult.getError() != null) {
                mViewAccount.progressBarAccount.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                if (null != mPreferredStore && args.getString("SalonId").equals(mPreferredStore.getStoreID().toString())) {
                }
                // Only the unexpected-status error shows a dialog. Every other error just clears
                // the progress bar and touch block above, with no message.
                if ((loaderResult.getError().getCode() == HttpErrorCode.UNEXPECTED_HTTP_RESPONSE_STATUS)) {
                    CustomDialogFragment customDialogFragment = CustomDialogFragment
                            .newInstance(getString(R.string.error_unexpected_generic),
                                    getActivity().getString(R.string.dialog_sign_in_alert_okay));
                    customDialogFragment.setListener(customDialogListener);
                    // Shown through the activity's framework FragmentManager, not the support one.
                    customDialogFragment.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
                }

            } else {
                // On success the details are saved to preferences, so the next loadUI finds them
                // cached and binds the row without loading again.
                if (loaderResult.getData() != null) {
                    try {
                        StoreDetail detail = loaderResult.getData();
                        if (detail != null) {
                            LogUtils.LOGFLOWCHECK("Setting of FavSalon: from AccountFragment:" + "mSalonDetailLoaderCallback:onLoadFinished");
                            mPreferredStore = detail;
                            RegisPreferences.setFavStoreDetailsPref(mPreferredStore);
                            setStoreDetail(mPreferredStore);
                            updateSalonDetails(mPreferredStore);
                        }
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                    }

                }
                // Runs for every non-error result, including one with null data, so the screen
                // never stays blocked after a success callback.
                mViewAccount.progressBarAccount.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<StoreDetail>> loaderResult) {
            LogUtils.LOGE(TAG, "SalonDetails loader got reset");
        }
    };
    /**
     * Callbacks for loader id 0, which fetches guest details when the stored profile has no first
     * name.
     */
    LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>> mGuestDetailsLoaderCallback
            = new LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>>() {


        private Bundle args;

        @Override
        public Loader<LoaderResult<UserDetails>> onCreateLoader(int id, Bundle args) {
            this.args = args;
            return new GuestDetailLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<UserDetails>> loader,
                                   LoaderResult<UserDetails> loaderResult) {

            final View rootView = getView();
            if (rootView == null) {
                return;
            }

            // Only this exact error description triggers one more fetch. Otherwise the progress
            // bar and touch block are cleared.
            if (loaderResult.getError() != null) {
                // mGuestDetailsRetried limits this to one retry per fetch started from loadUI. For
                // example, the first such error sets the flag and fetches again; a second
                // identical error goes to the else branch and unblocks the screen.
                if (loaderResult.getError().getDescription().equals("Error processing request") && !mGuestDetailsRetried) {
                    mGuestDetailsRetried = true;
                    // The progress bar and touch block stay on across the retry, since
                    // callGuestDetailsLoader sets them again.
                    callGuestDetailsLoader();
                } else {
                    mViewAccount.progressBarAccount.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            } else {
                // Only a response code of exactly "000" is stored. Any other code just ends the
                // loading state below.
                if (loaderResult.getData().getResponseCode().equals("000")) {
                    if (SalonHelper.setDataInPreferences(getContext(), loaderResult.getData())) {
                        // loadUI redraws the name. If the profile still has no first name
                        // afterwards, it starts another fetch and resets the retry flag.
                        loadUI();
                    }
                }
                // Cleared whatever the response code.
                mViewAccount.progressBarAccount.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<UserDetails>> loaderResult) {
            LogUtils.LOGD(TAG, "onLoaderReset: " + loaderResult.toString());
        }
    };
    /**
     * Set only when the host activity implements RegisAccountListener; every tap handler and the
     * logout handler call it directly.
     */
    private RegisAccountListener mRegisAccountListener;

    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }

    /**
     * Current favorite salon, taken from preferences in loadUI or from the salon loader. It is
     * read by the check-in, call and change-salon actions and may still be null when they run.
     */
    private StoreDetail mPreferredStore = null;

    /**
     * Null until onViewCreated; loadUI does nothing while it is null.
     */
    private Views mViewAccount;

    /**
     * True only between choosing logout in the menu and answering its dialog.
     */
    private boolean isLogoutClicked = false;

    /**
     * Set when the guest loader has used its one retry; loadUI resets it before each new fetch.
     */
    private boolean mGuestDetailsRetried = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    protected void onValidActivityAttached(Context activity) {
        super.onValidActivityAttached(activity);
        // The instanceof test comes before the cast, so the cast only runs on a matching activity.
        if (activity instanceof RegisAccountListener) {
            try {
                mRegisAccountListener = (RegisAccountListener) activity;
            } catch (ClassCastException ex) {
                //.. should log the error or throw an exception
            }
        }
    }

    /**
     * Matches the tapped view by id against each row registered in onViewCreated; an unmatched id
     * is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mViewAccount.registerButton.getId()) {
            onRegisterButtonClicked();
        } else if (v.getId() == mViewAccount.signInTextView.getId()) {
            onSignInTextClicked();
        } else if (v.getId() == mViewAccount.userProfileText.getId()) {
            onUserProfileTextClicked();
        } else if (v.getId() == mViewAccount.checkMeInButton.getId()) {
            onCheckMeInButtonClicked();
        } else if (v.getId() == mViewAccount.changeMySalonTextView.getId()) {
            onChangeMySalonTextClicked();
        } else if (v.getId() == mViewAccount.myGuestsTextView.getId()) {
            onMyGuestsTextClicked();
        } else if (v.getId() == mViewAccount.myCheckinsTextView.getId()) {
            onMycheckInsClicked();
        } else if (v.getId() == mViewAccount.styleGalleryTextView.getId()) {
            onStyleGalleryTextClicked();
        } else if (v.getId() == mViewAccount.faqTextView.getId()) {
            onFaqTextClicked();
        } else if (v.getId() == mViewAccount.rateTheAppTextView.getId()) {
            onRateOurAppTextClicked();
        } else if (v.getId() == mViewAccount.feedbackTextView.getId()) {
            onFeedbackTextClicked();
        } else if (v.getId() == mViewAccount.legalTextView.getId()) {
            onLegalTextClicked();
        } else if (v.getId() == mViewAccount.callNowButton.getId()) {
            onCallNowButtonClicked();
        }
    }

    /**
     * Blocks the screen and starts a guest details fetch with the stored user name and password in
     * its bundle.
     */
    private void callGuestDetailsLoader() {
        mViewAccount.progressBarAccount.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Bundle args = new Bundle();
        args.putString("userName", RegisPreferences.getUserName());
        args.putString("password", RegisPreferences.getPassword());

        // restartLoader, unlike initLoader, drops any earlier loader or result under id 0, so each
        // call fetches fresh data and the retry really refetches.
        getLoaderManager().restartLoader(0, args, mGuestDetailsLoaderCallback);
    }

    /**
     * Records the tap with "AccountPage" as its source before opening registration with that same
     * source.
     */
    private void onRegisterButtonClicked() {
        // trackAction button clicked.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put("registeredFrom", "AccountPage");
        AnalyticsTracker.trackAction("regis.registerButtonTapped", contextData);

        mRegisAccountListener.openRegistrationScreen("AccountPage");
    }

    private void onSignInTextClicked() {
        mRegisAccountListener.openSignInScreen("AccountPage");
    }

    private void onUserProfileTextClicked() {
        mRegisAccountListener.openViewProfileScreen();
    }

    private void onCheckMeInButtonClicked() {
        // Does nothing until a favorite salon has been loaded.
        if (mPreferredStore != null) {
            mRegisAccountListener.openCheckMeIn(mPreferredStore);
        }
    }

    private void onChangeMySalonTextClicked() {
        // Passes the current preferred store, which may be null if no favorite is known yet.
        mRegisAccountListener
                .openChangeMySalon(getStoreDetail());
    }

    private void onMyGuestsTextClicked() {
        mRegisAccountListener.openMyGuestsScreen();
    }

    private void onMycheckInsClicked() {
        mRegisAccountListener.openMyCheckIns();
    }

    private void onStyleGalleryTextClicked() {
        mRegisAccountListener.openStyleGallery();
    }

    private void onFaqTextClicked() {
        mRegisAccountListener.openFAQScreen();
    }

    private void onRateOurAppTextClicked() {
        // The app's own package name selects its store listing in both URIs below.
        String appPackageName = getActivity().getPackageName();
        // Fall back to the web store page when no market app is installed.
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            try {
                getActivity()
                        .startActivity(
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + appPackageName)));
            } catch (ActivityNotFoundException ignored) {
                // Do nothing
            }
        }

    }

    private void onFeedbackTextClicked() {
        mRegisAccountListener.openFeedbackScreen();
    }

    private void onLegalTextClicked() {
        mRegisAccountListener.openLegalScreen();
    }

    private void onCallNowButtonClicked() {
        // Passes mPreferredStore as is, null included.
        mRegisAccountListener.openCallNow(mPreferredStore);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must exist before loadUI runs, since loadUI returns early while mViewAccount is
        // null.
        mViewAccount = new Views(view);

        loadUI();

        mViewAccount.registerButton.setOnClickListener(this);
        mViewAccount.signInTextView.setOnClickListener(this);
        mViewAccount.userProfileText.setOnClickListener(this);
        mViewAccount.checkMeInButton.setOnClickListener(this);
        mViewAccount.callNowButton.setOnClickListener(this);
        mViewAccount.changeMySalonTextView.setOnClickListener(this);
        mViewAccount.myGuestsTextView.setOnClickListener(this);
        mViewAccount.myCheckinsTextView.setOnClickListener(this);
        mViewAccount.styleGalleryTextView.setOnClickListener(this);
        mViewAccount.faqTextView.setOnClickListener(this);
        mViewAccount.rateTheAppTextView.setOnClickListener(this);
        mViewAccount.feedbackTextView.setOnClickListener(this);
        mViewAccount.legalTextView.setOnClickListener(this);

        // Registered here and unregistered in onStop.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the event handlers below from redrawing a stopped fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving while a load runs drops its result, so no result clears the flag.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Delivered on the main thread, so loadUI can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckinCanceled checkinCanceled) {

        // reload UI once the check-in is canceled
        loadUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountInfoUpdated accountInfoUpdated) {
        // reload UI whenever the account info has been updated
        if (isAdded()) {
            loadUI();
        }
    }

    /**
     * if the checkInSalon and favorite salon is same then check me in button should be hidden.
     */
    private boolean isCheckinAndFavSalonsSame() {
        // Reads each preference on every call; both salons must be non-null and equal by
        // StoreDetail.equals.
        return RegisPreferences.getCheckedInSalon() != null && RegisPreferences.getFavStoreDetailsPref()
                != null && RegisPreferences.getFavStoreDetailsPref().equals(RegisPreferences.getCheckedInSalon());
    }

    /**
     * Reapplies all screen state from preferences and profile managers, and may start one or both
     * loaders. A user counts as signed in when the profile id is non-empty and a favorite store id
     * exists. Otherwise the register view shows, yet the check-ins row and favorite salon row are
     * still handled below.
     */
    private void loadUI() {

        if (mViewAccount != null) {

        if (RegisPreferences.getProfileId() != null && !TextUtils.isEmpty(RegisPreferences.getProfileId())
                && RegisPreferences.getFavStoreIDPref() != null) {
            mViewAccount.showMyProfileView();
            // Both buttons start hidden, so when the checked-in and favorite salons are the same,
            // neither shows.
            mViewAccount.checkMeInButton.setVisibility(View.GONE);
            mViewAccount.callNowButton.setVisibility(View.GONE);


                //if the checkInSalon and favorite salon is same then check me in button should be hidden.
                if (!isCheckinAndFavSalonsSame()) {
                    // Call is offered only when cached favorite details exist and lack a valid
                    // wait time. When the details are missing, the else branch runs and shows
                    // check-in, but only if the user is not already checked in somewhere.
                    if (RegisPreferences.getFavStoreDetailsPref() != null && !RegisPreferences.getFavStoreDetailsPref().hasValidWaitTime()) {
                        mViewAccount.checkMeInButton.setVisibility(View.GONE);
                        mViewAccount.callNowButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        if (RegisPreferences.getCheckedInSalon() == null) {
                            mViewAccount.checkMeInButton.setVisibility(View.VISIBLE);
                        }
                        mViewAccount.callNowButton.setVisibility(View.GONE);
                    }
                }
            if (RegisUserProfileManager.getUserProfile() == null || RegisUserProfileManager.getUserProfile().getFirstName() == null) {
                // Each fetch started here gets a fresh single retry.
                mGuestDetailsRetried = false;
                callGuestDetailsLoader();
            }
        } else {
            mViewAccount.showRegisterView();
        }

        // Runs after showRegisterView or showMyProfileView, so it overrides their settings for
        // these two views. The check-ins row shows whenever a checked-in salon with a store id
        // exists, even in the register view.
        if (RegisPreferences.getCheckedInSalon() != null && RegisPreferences.getCheckedInSalon().getStoreID() != null) {
            mViewAccount.myCheckinsTextView.setVisibility(View.VISIBLE);
            mViewAccount.styleGalleryDivider.setVisibility(View.VISIBLE);
        }
        else {
            mViewAccount.myCheckinsTextView.setVisibility(View.GONE);
            mViewAccount.styleGalleryDivider.setVisibility(View.GONE);
        }

        // Runs for any stored favorite id, signed in or not. Cached details are bound at once, and
        // otherwise loader id 1 fetches them.
        if (!TextUtils.isEmpty(RegisPreferences.getFavStoreIDPref())) {
            StoreDetail favSalon = RegisPreferences.getFavStoreDetailsPref();
            if (favSalon != null) {
                mPreferredStore = favSalon;
                updateSalonDetails(mPreferredStore);
            } else {
                Bundle args = new Bundle();
                args.putString("SalonId", RegisPreferences.getFavStoreIDPref().toString());
                // This uses loader id 1, separate from the guest detail loader on id 0.
                getLoaderManager().restartLoader(1, args, mSalonDetailLoaderCallback);
                // Shown after the loader starts; the loader callbacks or updateSalonDetails clear
                // it.
                mViewAccount.progressBarAccount.setVisibility(View.VISIBLE);
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

        }
    }
    }

    @Override
    public void onResume() {
        super.onResume();

        //refresh options menu.
        getActivity().invalidateOptionsMenu();
        // Also shows logout right away on the saved menu when a profile id exists.
        if (optionsMenu != null && optionsMenu.findItem(R.id.action_logout) != null && !optionsMenu.findItem(R.id.action_logout)
                .isVisible() && RegisPreferences.getProfileId() != null) {
            optionsMenu.findItem(R.id.action_logout).setVisible(true);
        }

        // On first display loadUI runs both in onViewCreated and here; restartLoader makes any
        // second load replace the first.
        loadUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, none of the options menu callbacks below are called for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void refreshLocation(int errorCode, StoreDetail storeDetail) {
        // Only error code -100 refreshes the salon row; any other code is ignored.
        if (errorCode == -100) {
            updateSalonDetails(storeDetail);
        }
    }

    public StoreDetail getStoreDetail() {
        return mPreferredStore;
    }

    public void setStoreDetail(StoreDetail storeDetail) {
        this.mPreferredStore = storeDetail;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            hideSearchItems(menu);

            if (menu.findItem(R.id.action_logout) != null && RegisPreferences.getProfileId() != null) {
                menu.findItem(R.id.action_logout).setVisible(true);
            } else if (menu.findItem(R.id.action_logout) != null) {
                menu.findItem(R.id.action_logout).setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clears items already added by the activity, so this screen's menu has only what is
            // inflated here.
            menu.clear();
            hideSearchItems(menu);
            optionsMenu = menu;

            if (RegisPreferences.getProfileId() != null) {
                inflater.inflate(R.menu.account_logout_menu, menu);
                // Index 0 is the first item of the just-inflated logout menu, because the menu was
                // cleared above.
                MenuUtils.setMenuItemSize(menu.getItem(0));
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean isSelected = true;
        switch (item.getItemId()) {
            case R.id.action_logout:
                // Set before the dialog shows, so the shared listener's "yes" knows this is a
                // logout.
                isLogoutClicked = true;
                CustomDialogFragment customDialogFragment = CustomDialogFragment
                        .newInstance(getString(R.string.logout_popup_text),
                                getString(R.string.yes), getString(R.string.no));
                customDialogFragment.setListener(customDialogListener);
                customDialogFragment.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
                break;
            default:
                // Any other item is left to the default handling, and its result is returned.
                isSelected = super.onOptionsItemSelected(item);
        }
        return isSelected;
    }

    /**
     * Each item may be absent from a given menu, so each is checked for null before hiding.
     */
    public void hideSearchItems(Menu menu) {
        if (menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).setVisible(false);
        }
        if (menu.findItem(R.id.action_list) != null) {
            menu.findItem(R.id.action_list).setVisible(false);
        }
        if (menu.findItem(R.id.action_search_home) != null) {
            menu.findItem(R.id.action_search_home).setVisible(false);
        }
    }


    /**
     * Looks up each view of fragment_account once and switches between the register and profile
     * layouts.
     */
    static class Views {

        TextView userNameLabel;
        RelativeLayout registerContainer;
        LinearLayout userDetailsFavSalonContainer;
        TextView registerButton;
        TextView checkMeInButton;
        TextView callNowButton;
        TextView signInTextView;
        TextView changeMySalonTextView;
        TextView myGuestsTextView;
        TextView myCheckinsTextView;
        TextView styleGalleryTextView;
        TextView faqTextView;
        TextView rateTheAppTextView;
        TextView feedbackTextView;
        TextView legalTextView;
        View styleGalleryDivider;
        View checkinDivider;
        LinearLayout userProfileText;
        ProgressBar progressBarAccount;
        ImageView profileImageIcon;


        public Views(View view) {

            userNameLabel = (TextView) view.findViewById(R.id.user_name_label);

            registerContainer = (RelativeLayout) view.findViewById(R.id.register_container);
            userDetailsFavSalonContainer = (LinearLayout) view.findViewById(R.id.user_details_container);

            registerButton = (TextView) view.findViewById(R.id.button_register);
            checkMeInButton = (TextView) view.findViewById(R.id.checkMeInBtn);
            callNowButton = (TextView) view.findViewById(R.id.buttonCall);

            // The call button's label is set from code rather than left to the layout.
            callNowButton.setText(R.string.callSalon);
            signInTextView = (TextView) view.findViewById(R.id.button_sign_in);
            changeMySalonTextView = (TextView) view.findViewById(R.id.change_my_salon_label);
            myGuestsTextView = (TextView) view.findViewById(R.id.my_guests_label);
            myCheckinsTextView = (TextView) view.findViewById(R.id.my_check_ins_label);
            styleGalleryTextView = (TextView) view.findViewById(R.id.style_gallery_label);
            faqTextView = (TextView) view.findViewById(R.id.faq_label);
            rateTheAppTextView = (TextView) view.findViewById(R.id.rate_the_app_label);
            feedbackTextView = (TextView) view.findViewById(R.id.feedback_label);
            legalTextView = (TextView) view.findViewById(R.id.legal_label);
            styleGalleryDivider = (View) view.findViewById(R.id.view_stylegallery_divider);
            checkinDivider = (View) view.findViewById(R.id.checkin_divider);
            userProfileText = (LinearLayout) view.findViewById(R.id.name_view_profile_label);
            progressBarAccount = (ProgressBar) view.findViewById(R.id.progress_account);
            profileImageIcon = (ImageView) view.findViewById(R.id.account_icon);


            // Styles the sign-in string inside the longer sign-in message within one TextView
            // through ViewUtils.
            ViewUtils.doColorSizeSpanForSecondString(signInTextView.getContext().getString(R.string.button_text_sign_in_message),
                    signInTextView.getContext().getString(R.string.button_text_sign_in), signInTextView);
        }

        /**
         * The register layout hides every profile-only row; loadUI may then show the check-ins row
         * again.
         */
        void showRegisterView() {
            registerContainer.setVisibility(View.VISIBLE);
            userDetailsFavSalonContainer.setVisibility(View.GONE);
            myCheckinsTextView.setVisibility(View.GONE);
            myGuestsTextView.setVisibility(View.GONE);
            styleGalleryDivider.setVisibility(View.GONE);
            checkinDivider.setVisibility(View.GONE);
        }

        /**
         * Shows the profile layout and, when the profile has both first and last names, the full
         * name and a gender icon. The styleGalleryDivider set by the check-in test is forced
         * visible again just below, and loadUI then reapplies the check-in rule after this
         * returns.
         */
        void showMyProfileView() {
            registerContainer.setVisibility(View.GONE);
            userDetailsFavSalonContainer.setVisibility(View.VISIBLE);
            if(RegisPreferences.getCheckedInSalon()!=null && RegisPreferences.getCheckedInSalon().getStoreID()!=null) {
                myCheckinsTextView.setVisibility(View.VISIBLE);
                styleGalleryDivider.setVisibility(View.VISIBLE);
            }
          else {
                myCheckinsTextView.setVisibility(View.GONE);
                styleGalleryDivider.setVisibility(View.GONE);
            }
            myGuestsTextView.setVisibility(View.VISIBLE);
            styleGalleryDivider.setVisibility(View.VISIBLE);
            checkinDivider.setVisibility(View.VISIBLE);

            if (RegisUserProfileManager.getUserProfile() != null) {
                // If either name is null, the label and icon keep whatever they showed before.
                if (RegisUserProfileManager.getUserProfile().getFirstName() != null && RegisUserProfileManager.getUserProfile().getLastName() != null) {

                    StringBuilder userProfileName = new StringBuilder();
                    userProfileName.append(RegisUserProfileManager.getUserProfile().getFirstName()).append(" ").append(RegisUserProfileManager.getUserProfile().getLastName());

                    userNameLabel.setText(userProfileName.toString());

                    // Any gender other than "F", including none, gets the male icon.
                    if ("F".equals(RegisUserProfileManager.getUserProfile().getGender())) {
                        profileImageIcon.setImageResource(R.drawable.ic_female_profile_icon);

                    } else {
                        profileImageIcon.setImageResource(R.drawable.ic_male_profile_icon);
                    }

                }
            }
        }

    }
}
