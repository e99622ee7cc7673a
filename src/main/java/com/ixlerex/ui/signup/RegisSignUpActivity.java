/*
 * Hosts the sign-in, registration and forgot-password screens in one fragment container and
 * switches between them when those fragments call the listener callbacks. Static factories build
 * the launching intents. On first creation, their extras decide whether registration or sign-in is
 * shown, whether it belongs to a check-in, and which email to pre-fill. Finishing registration
 * hands off to AddFavoriteActivity, while sign-in success and back press end this activity with
 * RESULT_OK or RESULT_CANCELED for the caller.
 */
package com.ixlerex.ui.signup;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixlerex.R;
import com.ixlerex.RegisActivity;
import com.ixlerex.data.CheckInData;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.UserDetailBody;
import com.ixlerex.ui.favoritesalon.AddFavoriteActivity;
import com.ixlerex.ui.map.SalonLocatorFragment;
import com.ixlerex.util.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class RegisSignUpActivity extends RegisActivity implements RegisSignInRegisterListener, ForgotPasswordFragment.CallSignInFragmentListener {

    private static final String TAG = RegisSignUpActivity.class.getSimpleName();
    /**
     * Extra keys shared by the factories and the private getters, which read them back from
     * getIntent().
     */
    private static final String OPENING_FROM_KEY = "openingFromKey";
    private static final String KEY_IS_REGISTRATION_FLOW = "KEY_IS_REGISTRATION_FLOW";
    private static final String IS_FROM_CHECKIN = "IS_FROM_CHECKIN";
    private static final String CHECK_IN_DATA = "CHECK_IN_DATA";
    private static final String STORE_DETAIL = "STORE_DETAIL";
    private static final String EMAIL_KEY = "emailKey";
    private StoreDetail storeDetail;
    private CheckInData checkInData;
    private String mPrePopulatedEmail;

    public static Intent createIntentForRegistration(Context context, int notificationId, String salonId, String openingFrom) {
        Intent intent = new Intent(context, RegisSignUpActivity.class);
        intent.putExtra(KEY_IS_REGISTRATION_FLOW, true);
        intent.putExtra(OPENING_FROM_KEY, openingFrom);
        return intent;
    }

    public static Intent createIntentForSignIn(Context context, int notificationId, String openingFrom) {
        Intent intent = new Intent(context, RegisSignUpActivity.class);
        intent.putExtra(KEY_IS_REGISTRATION_FLOW, false);
        intent.putExtra(OPENING_FROM_KEY, openingFrom);
        return intent;
    }

    /**
     * Check-in variant: marks the flow as coming from check-in and carries both parcelables, which
     * onCreate copies into fields.
     */
    public static Intent createIntentForRegistration(Context context, CheckInData checkInData, StoreDetail storeDetail, String openingFrom) {
        Intent intent = new Intent(context, RegisSignUpActivity.class);
        intent.putExtra(KEY_IS_REGISTRATION_FLOW, true);
        intent.putExtra(IS_FROM_CHECKIN, true);
        intent.putExtra(CHECK_IN_DATA, checkInData);
        intent.putExtra(STORE_DETAIL, storeDetail);
        intent.putExtra(OPENING_FROM_KEY, openingFrom);
        return intent;
    }

    /**
     * Sign-in variant carrying an email; onCreate pre-fills it only when it is non-null and
     * non-empty.
     */
    public static Intent createIntentForSignIn(Context context, int notificationId, String openingFrom, String email) {
        Intent intent = new Intent(context, RegisSignUpActivity.class);
        intent.putExtra(KEY_IS_REGISTRATION_FLOW, false);
        intent.putExtra(OPENING_FROM_KEY, openingFrom);
        intent.putExtra(EMAIL_KEY, email);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regis_signup);
        setUpToolbar();
        hideToolbar();
        Intent intent = getIntent();
        // Check-in data is stored only when both parcelables are present.
        if (intent != null && (intent.getParcelableExtra(CHECK_IN_DATA) != null && intent.getParcelableExtra(STORE_DETAIL) != null)) {
            setCheckInData((CheckInData) intent.getParcelableExtra(CHECK_IN_DATA));
            setStoreDetail((StoreDetail) intent.getParcelableExtra(STORE_DETAIL));
        }
        if (savedInstanceState != null) {
            // The fragment manager has already restored the fragments into the container.
        } else if (isRegistrationFlow()) {
            // Registration is the default, because isRegistrationFlow returns true when the extra
            // is missing, for example for an intent built without these factories.
            addFragment(R.id.fragmentContainer, RegistrationFragment.newInstance(isFromCheckInFlow()), RegistrationFragment.TAG, "", true, -1);

        } else if(isPrePopulateEmail()) {
            // isPrePopulateEmail, checked in the condition just above, sets mPrePopulatedEmail as
            // a side effect, so this branch reads the value that call stored.
            addFragment(R.id.fragmentContainer, SignInFragment.newInstance(getOpeningFromKey(), mPrePopulatedEmail), SignInFragment.TAG, "", true, -1);
        } else {
            addFragment(R.id.fragmentContainer, SignInFragment.newInstance(getOpeningFromKey()), SignInFragment.TAG, "", true, -1);
        }
    }

    private boolean isRegistrationFlow() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getBooleanExtra(KEY_IS_REGISTRATION_FLOW, true);
        } else {
            return true;
        }
    }

    private boolean isFromCheckInFlow() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getBooleanExtra(IS_FROM_CHECKIN, false);
        } else {
            return false;
        }
    }

    /**
     * Returns true and stores the email only for a non-null, non-empty extra; mPrePopulatedEmail
     * is set only by this call.
     */
    private boolean isPrePopulateEmail() {
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra(EMAIL_KEY) != null && !intent.getStringExtra(EMAIL_KEY).isEmpty()) {
            mPrePopulatedEmail = intent.getStringExtra(EMAIL_KEY);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search intent delivered to this running activity passes its query on only when the
        // container holds a SalonLocatorFragment; other intents do nothing here.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            hideKeyboard();
            Fragment currentVisibleFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (currentVisibleFragment instanceof SalonLocatorFragment) {
                ((SalonLocatorFragment) currentVisibleFragment).updateSearchAddress(query);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back always ends the activity with
        // RESULT_CANCELED, whichever fragment is showing.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Callbacks received from Registration Fragment
     */
    @Override
    public void onRegistrationValidEmailClicked(UserDetailBody model, String password) {
        // From check-in, the stored store detail goes to AddFavoriteActivity. Otherwise
        // FLAG_ACTIVITY_FORWARD_RESULT passes AddFavoriteActivity's result to whoever started this
        // activity. In both cases this activity then finishes.
        if (isFromCheckInFlow()) {
            Intent intent = AddFavoriteActivity.createIntent(RegisSignUpActivity.this, "AddFavorite", getStoreDetail(), true, false, getOpeningFromKey(), model, password);
            startActivity(intent);
        } else {
            Intent intent = AddFavoriteActivity.createIntent(RegisSignUpActivity.this, "AddFavorite", false, getOpeningFromKey(), model, password);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Callback received from sign in Fragment
     */

    @Override
    public void onSignInSuccessButtonClicked() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private String getOpeningFromKey() {
        // Returns an empty string instead of null when the extra is missing, so the fragments
        // receive a non-null value.
        return getIntent().getStringExtra(OPENING_FROM_KEY) != null ? getIntent().getStringExtra(OPENING_FROM_KEY) : "";
    }

    @Override
    public void onSignInForgotPasswordClicked() {
        // Adds the forgot-password screen to the same container that holds sign-in.
        addFragment(R.id.fragmentContainer, ForgotPasswordFragment.newInstance(), ForgotPasswordFragment.TAG, "", true, -1);
    }

    @Override
    public void showSignInWithPreFilledEmail(String email) {
        popLastPushNew(R.id.fragmentContainer, SignInFragment.newInstance(getOpeningFromKey(), email), SignInFragment.TAG, "", false, -1);
    }

    @Override
    public void showRegistrationFromSignIn(String email) {
        Map<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("registeredFrom", "LoginPage");
        // Records the register tap with registeredFrom set to LoginPage before the screen changes.
        AnalyticsTracker.trackAction("regis.registerButtonTapped", contextData);
        String emailFromSignIn = "";
        // A null or empty email both become an empty string before they reach
        // RegistrationFragment.
        if(TextUtils.isEmpty(email)) {
            emailFromSignIn = "";
        } else {
            emailFromSignIn = email;
        }
        popLastPushNew(R.id.fragmentContainer, RegistrationFragment.newInstance(emailFromSignIn), RegistrationFragment.TAG, "", false, -1);
    }

    public CheckInData getCheckInData() {
        return checkInData;
    }

    public void setCheckInData(CheckInData checkInData) {
        this.checkInData = checkInData;
    }

    public StoreDetail getStoreDetail() {
        return storeDetail;
    }

    public void setStoreDetail(StoreDetail storeDetail) {
        this.storeDetail = storeDetail;
    }

    @Override
    public void openSignInScreen() {
        // Called by ForgotPasswordFragment; adds a fresh sign-in screen with no pre-filled email.
        addFragment(R.id.fragmentContainer, SignInFragment.newInstance(getOpeningFromKey()), SignInFragment.TAG, "", true, -1);
    }
}
