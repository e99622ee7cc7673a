/*
 * Hosts the flow for choosing a favourite salon. onCreate picks a variant of
 * AddFavoriteSalonFragment from extras set by one of three createIntent factories. When a salon is
 * chosen, its store ID feeds a brand-service request. On success the franchise flag and country
 * code are saved, and a Handler message swaps in EmailOptInFragment; subscriptionDone later shows
 * RegistrationDoneFragment. In the change-salon flow the choice instead finishes the activity with
 * RESULT_OK. Back navigation is allowed only when the show-back extra is true. selectedSalon,
 * userDetailBody, isFranchise and countryCode are shared between the request and the opt-in step.
 */
package com.ixlerex.ui.favoritesalon;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixlerex.R;
import com.ixlerex.data.SalonBrandServiceData;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.UserDetailBody;
import com.ixlerex.network.HttpError;
import com.ixlerex.request.SalonBrandServiceRequest;
import com.ixlerex.task.SalonBrandServiceTask;
import com.ixlerex.task.TaskResultListener;
import com.ixlerex.ui.RegisBaseDefaultActivity;
import com.ixlerex.ui.listeners.MySalonToggleClickListener;
import com.ixlerex.ui.listeners.SalonListener;
import com.ixlerex.ui.salon.SalonDetailFragment;
import com.ixlerex.ui.signup.EmailOptInFragment;
import com.ixlerex.ui.signup.RegisSignUpActivity;
import com.ixlerex.ui.signup.RegistrationDoneFragment;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.RegisPreferences;

import java.util.UUID;

public class AddFavoriteActivity extends RegisBaseDefaultActivity implements SalonListener, AddFavoriteSalonFragment.AddFavouriteInteractionListener, EmailOptInFragment.CallRegistrationDoneListener {
    private static final String TAG = AddFavoriteActivity.class.getSimpleName();
    /**
     * Extra keys written by the createIntent factories and read back in onCreate, subscriptionDone
     * and the is* helpers.
     */
    private static final String ARG_OPENING_FROM_KEY = "Opening_from_key";
    private static final String ARG_SHOW_CONFIRMATION_POP_UP = "showConfirmationPopUp";
    private static final String ARG_SHOW_BACK = "showBackButton";
    private static final String STORE_DETAIL = "STORE_DETAIL";
    private static final String ARG_IS_FROM_CHANGE_SALON_FLOW = "ARG_IS_FROM_CHANGE_SALON_FLOW";
    public static final String REGISTERED_FROM_KEY = "registeredFromKey";
    public static final String USER_DETAIL_BODY_KEY = "userDetailBodyKey";
    public static final String PASSWAORD_KEY = "passwordKey";

    // Handler message that opens the email opt-in screen
    private static final int LAUNCH_EMAIL_OPT = 2;


    /**
     * isFranchise and countryCode are filled from the brand-service response and passed on to
     * EmailOptInFragment.
     */
    private boolean isFranchise;
    private String countryCode;
    private ProgressBar progressBar;
    /**
     * getSalonBrandData reads this salon's store ID, so it has to be set before that call.
     */
    private StoreDetail selectedSalon;
    /**
     * Set only in openEmailOptInScreen; the body read from the intent in onCreate is a local
     * variable of the same name and does not reach this field.
     */
    private UserDetailBody userDetailBody;
    /**
     * Both callbacks are empty, so the dialog shown on a blocked back press only informs the user
     * and changes nothing.
     */
    public CustomDialogFragment.CustomDialogListener customDialogListener = new CustomDialogFragment.CustomDialogListener() {
        @Override
        public void yesSelected(int requestCode) {
        }

        @Override
        public void noSelected(int requestCode) {
        }
    };
    private String openingFrom = "";

    /**
     * Registration entry point without a salon, so onCreate picks the registration fragment if a
     * password is given, otherwise the default one.
     */
    public static Intent createIntent(Context context, String openingFrom, boolean backbutton, String registeredFrom, UserDetailBody userDetailBody, String password) {
        Intent intent = new Intent(context, AddFavoriteActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString(ARG_OPENING_FROM_KEY, openingFrom);
        bundle.putBoolean(ARG_SHOW_BACK, backbutton);
        bundle.putString(REGISTERED_FROM_KEY, registeredFrom);
        bundle.putParcelable(USER_DETAIL_BODY_KEY, userDetailBody);
        bundle.putString(PASSWAORD_KEY, password);

        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Registration entry point with a salon already known; the confirmation flag is used only when
     * onCreate falls through to the store-detail branch.
     */
    public static Intent createIntent(Context context, String openingFrom, StoreDetail storeDetail, boolean showConfirmationPopUp, boolean backbutton, String registeredFrom, UserDetailBody userDetailBody, String password) {
        Intent intent = new Intent(context, AddFavoriteActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString(ARG_OPENING_FROM_KEY, openingFrom);
        bundle.putBoolean(ARG_SHOW_CONFIRMATION_POP_UP, showConfirmationPopUp);
        bundle.putBoolean(ARG_SHOW_BACK, backbutton);
        bundle.putParcelable(STORE_DETAIL, storeDetail);
        bundle.putString(REGISTERED_FROM_KEY, registeredFrom);
        bundle.putParcelable(USER_DETAIL_BODY_KEY, userDetailBody);
        bundle.putString(PASSWAORD_KEY, password);

        intent.putExtras(bundle);
        return intent;
    }


    /**
     * Entry point for changing salons; it carries no user body or password, so onCreate picks the
     * store-detail fragment when a salon is passed and the closed-salon fragment otherwise.
     */
    public static Intent createIntentForChangeSalonFlow(Context context, String openingFrom, StoreDetail storeDetail, boolean backbutton) {
        Intent intent = new Intent(context, AddFavoriteActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString(ARG_OPENING_FROM_KEY, openingFrom);
        bundle.putBoolean(ARG_IS_FROM_CHANGE_SALON_FLOW, true);
        if (storeDetail != null) {
            bundle.putParcelable(STORE_DETAIL, storeDetail);
        }
        bundle.putBoolean(ARG_SHOW_BACK, backbutton);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so the same show-back check applies to
        // it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_favorite_activity);

        setUpToolbar();

        progressBar = (ProgressBar) findViewById(R.id.progress_fav_activity);
        hideProgressBar();

        // Used as is when no extra matches any branch below.
        AddFavoriteSalonFragment fragment = AddFavoriteSalonFragment.newInstance();
        boolean showBack = false;

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            openingFrom = bundle.getString(ARG_OPENING_FROM_KEY);
            StoreDetail mStoreDetails = bundle.getParcelable(STORE_DETAIL);
            UserDetailBody userDetailBody = bundle.getParcelable(USER_DETAIL_BODY_KEY);
            String password = bundle.getString(PASSWAORD_KEY);

            // Branch order matters: a user body with a non-empty password wins over a store
            // detail, which wins over the change-salon flag. For example, a change-salon intent
            // that carries a salon takes the second branch with the pop-up flag false.
            if (userDetailBody != null && password != null && !password.isEmpty()) {
                fragment = AddFavoriteSalonFragment.newInstance(openingFrom, userDetailBody, password, mStoreDetails);
            } else if (mStoreDetails != null) {
                fragment = AddFavoriteSalonFragment.newInstance(mStoreDetails, isShowConfirmationPopUp(), openingFrom);
            } else if (bundle.getBoolean(ARG_IS_FROM_CHANGE_SALON_FLOW)) {
                fragment = AddFavoriteSalonFragment.newInstanceFavSalonClosedPermenently(openingFrom);
            }

            showBack = isShowBack();
        }

        // After recreation the fragment manager has already restored the container.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, fragment, AddFavoriteSalonFragment.TAG, R.string.add_fav_salon_title, showBack, -1);
        } else {
            showTitle(getString(R.string.add_fav_salon_title), showBack);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search query is passed to the fragment in the container only when that fragment is
        // AddFavoriteSalonFragment; otherwise it is dropped.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            hideKeyboard();

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof AddFavoriteSalonFragment) {
                ((AddFavoriteSalonFragment) fragment).updateSearchAddress(query);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no show-back extra, back is blocked and a dialog asks the user to finish
        // registering.
        if (!isShowBack()) {
            showDialog(getString(R.string.please_complete_registration_process));
        } else {
            handleBackPress();
        }
    }

    private void showDialog(String msg) {
        CustomDialogFragment dialog = CustomDialogFragment.newInstance(msg, getString(R.string.dialog_sign_in_alert_okay));
        dialog.setListener(customDialogListener);
        dialog.show(getFragmentManager().beginTransaction(), "CustomDialogFragment");
    }

    /**
     * Toggles the favourite state, then stores the salon and starts the brand request, which leads
     * to the email opt-in screen.
     */
    public void updateFavoriteIcon(View view, StoreDetail salon, AnalyticsTracker.Source source) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragmentContainer);

        MySalonToggleClickListener.onClick(view, salon, source, fragment);

        // This fetches brand data for the salon passed in, which becomes selectedSalon.
        selectedSalon = salon;
        getSalonBrandData();
    }

    /**
     * Uses the franchise flag and country code from the brand response, so it runs only after that
     * response has arrived.
     */
    public void callEmailOptInFragment() {
        hideToolbar();

        replaceFragment(R.id.fragment_container, EmailOptInFragment.newInstance(isFranchise, countryCode, selectedSalon, userDetailBody),
                EmailOptInFragment.TAG, R.string.actionbar_title_subscribe, false, -1);
    }

    private boolean isFromChangeSalonFlow() {
        Intent intent = getIntent();
        return (intent != null) ? intent.getBooleanExtra(ARG_IS_FROM_CHANGE_SALON_FLOW, false) : false;
    }

    private boolean isShowConfirmationPopUp() {
        Intent intent = getIntent();
        return (intent != null) ? intent.getBooleanExtra(ARG_SHOW_CONFIRMATION_POP_UP, false) : false;
    }

    private boolean isShowBack() {
        Intent intent = getIntent();
        return (intent != null) ? intent.getBooleanExtra(ARG_SHOW_BACK, false) : false;
    }

    /**
     * Added to the back stack so that back returns from salon details to the previous screen.
     */
    @Override
    public void displaySalonDetails(String salonId, float distance, String openingFrom, boolean isFromNotification) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentContainer, SalonDetailFragment.newInstance(salonId, distance, openingFrom));
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void openEmailOptInScreen(StoreDetail storeDetail, UserDetailBody userDetailBody) {
        // The change-salon flow returns to the caller without a brand request; the registration
        // flow stores the body and salon, then fetches brand data.
        if (isFromChangeSalonFlow()) {
            setResult(RESULT_OK);
            this.finish();
        } else {
            this.userDetailBody = userDetailBody;
            selectedSalon = storeDetail;
            getSalonBrandData();
        }
    }

    @Override
    public void openSignInWithEmail(String email) {
        // Finishing here keeps this activity off the back stack once sign-in opens.
        startActivity(RegisSignUpActivity.createIntentForSignIn(this, 0, "RegistrationPage", email));
        finish();
    }

    /**
     * Shows progress, then builds a request from selectedSalon's store ID, a new random UUID on
     * each call and the site_id integer resource. The listener below hides the progress again on
     * both error and success.
     */
    private void getSalonBrandData() {
        showProgressBar();

        SalonBrandServiceRequest request = new SalonBrandServiceRequest(selectedSalon.getStoreID().toString(),
                "YOUR_BRAND_SERVICE_AUTHORIZATION_TOKEN", UUID.randomUUID().toString(), getResources().getInteger(R.integer.site_id));
        SalonBrandServiceTask salonBrandServiceTask = new SalonBrandServiceTask(this, request, new SalonBrandServicesDataListener());
        salonBrandServiceTask.getUrlAndExecute();
    }

    @Override
    public void subscriptionDone() {
        hideToolbar();
        String registeredFrom = "";
        // Falls back to an empty string when the extra is missing.
        if (getIntent().getStringExtra(REGISTERED_FROM_KEY) != null) {
            registeredFrom = getIntent().getStringExtra(REGISTERED_FROM_KEY);
        }
        replaceFragment(R.id.fragment_container, RegistrationDoneFragment.newInstance(registeredFrom),
                RegistrationDoneFragment.TAG, R.string.actionbar_title_subscribe, false, -1);
    }

    /**
     * A Handler created with no Looper binds to the thread that creates the activity. The success
     * callback therefore only posts a message, and the fragment swap happens on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgressBar();
            if (msg.what == LAUNCH_EMAIL_OPT) {
                callEmailOptInFragment();
            }
        }
    };

    private class SalonBrandServicesDataListener implements TaskResultListener<SalonBrandServiceData> {

        @Override
        public void handleNetworkRequestError(HttpError error) {
            // An error only hides the progress bar, so the user stays on the current screen.
            hideProgressBar();
        }

        @Override
        public void handleNetworkRequestSuccess(SalonBrandServiceData salonBrandServiceData) {
            isFranchise = salonBrandServiceData.getSalon().isFranchiseIndicator();
            countryCode = salonBrandServiceData.getSalon().getCountryCode();
            // The franchise flag is also saved to preferences before the opt-in screen is
            // launched.
            RegisPreferences.setFavStoreTypePref(isFranchise);
            handler.sendEmptyMessage(LAUNCH_EMAIL_OPT);

        }

    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showAddFavouriteSalon() {
        // Brings back the toolbar hidden by the opt-in steps and shows a fresh default fragment,
        // with back allowed according to the extra.
        showToolbar();
        replaceFragment(R.id.fragment_container, AddFavoriteSalonFragment.newInstance(), AddFavoriteSalonFragment.TAG,
                R.string.add_fav_salon_title, isShowBack(), -1);

    }
}
