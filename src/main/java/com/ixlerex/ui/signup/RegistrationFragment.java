/*
 * Drives a sign-up form for names, email, password, phone, gender and, in the check-in flow, salon
 * services. The form is validated and the email confirmed in a dialog before a guest-search loader
 * runs. An empty search body with response code "000" stores the returned token and builds a
 * UserDetailBody, which goes with the encrypted password to the inherited listener; any other
 * result shows an error or profile-exists dialog. The chosen services live in static fields shared
 * by the fragment and its nested Views class. While a search runs, the window ignores touches;
 * showing a dialog restores touch.
 */
package com.ixlerex.ui.signup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.adapter.ServicesListAdapter;
import com.ixlerex.data.CheckInData;
import com.ixlerex.data.ContactDetails;
import com.ixlerex.data.Preference;
import com.ixlerex.data.PrimaryContactDetails;
import com.ixlerex.data.SalonService;
import com.ixlerex.data.UserDetailBody;
import com.ixlerex.data.UserDetails;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.GuestSearchLoader;
import com.ixlerex.ui.profile.NameInputFilter;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.ui.view.CustomPasswordTransformation;
import com.ixlerex.ui.view.CustomTypefaceSpan;
import com.ixlerex.ui.view.ExpandableHeightListView;
import com.ixlerex.util.Constants;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisResponseMessageUtils;
import com.ixlerex.util.ValidationUtil;
import com.ixlerex.util.ViewUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the CustomDialogListener for the email confirmation dialog, while
 * customDialogListener handles the error and profile-exists dialogs.
 */
public class RegistrationFragment extends BaseRegistrationFragment implements CustomDialogFragment.CustomDialogListener {

    public static final String TAG = RegistrationFragment.class.getSimpleName();
    /**
     * Gender codes written into the request body; "U" is sent when neither radio button is
     * checked.
     */
    private static String MALE_VALUE = "M";
    private static String FEMALE_VALUE = "F";
    private static String GENDER_UNKNOWN_VALUE = "U";
    /**
     * Fixed values for the phone type and loyalty indicator of every registration body.
     */
    private static String PHONE_TYPE_VALUE = "M";
    private static String LOYALTY_INT_VALUE = "N";
    /**
     * Request code that customDialogListener deliberately ignores, so OK on a plain error dialog
     * only closes it.
     */
    private static int ERROR_REQUEST_CODE = 1001;
    /**
     * Request code for the profile-exists dialog; its yes switches to sign-in with the typed
     * email.
     */
    private static int ERROR_REQUEST_PROFILE_EXISIT_CODE = 1004;
    private static int SUCCESS_REQUEST_CODE_FOR_GUEST_UPDATE = 1002;
    private static String IS_CHECK_IN_FLOW = "IS_CHECK_IN_FLOW";
    private static String EMAIL = "Email";
    /**
     * Result code handed to the host activity when the close button finishes it.
     */
    private static int ACTIVITY_REQUEST_REGISTRATION = 1112;
    /**
     * Static, so the selection outlives this instance and is shared with the static Views class;
     * holds service names exactly as shown in the list.
     */
    private static ArrayList<String> mSelectedServicesList = new ArrayList<String>();
    /**
     * Checked flags indexed by list position; setServicesFromServer replaces this array with one
     * sized to the service list, so its length follows that resource.
     */
    private static boolean[] mCheckedItems = new boolean[5];
    private static ServicesListAdapter mServiceListAdapter;
    private Views mViewRegistration;
    /**
     * Allows one automatic retry of the guest search per confirmed submit; yesSelected clears it
     * before each new search.
     */
    private boolean mGuestSearchRetried = false;
    public CustomDialogFragment.CustomDialogListener customDialogListener = new CustomDialogFragment.CustomDialogListener() {

        @Override
        public void yesSelected(int requestCode) {

            // Any code other than ERROR_REQUEST_CODE is acted on; the two branches below handle
            // the known codes.
            if (requestCode != ERROR_REQUEST_CODE) {

                if (requestCode == SUCCESS_REQUEST_CODE_FOR_GUEST_UPDATE) {
                    Handler mainHandler = new Handler(getActivity().getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                } else if (requestCode == ERROR_REQUEST_PROFILE_EXISIT_CODE) {
                    // Posted to the main looper so the switch to sign-in runs after the dialog
                    // callback returns.
                    Handler mainHandler = new Handler(getActivity().getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Lower-cased to match the email used for the search and the
                            // confirmation message.
                            listener.showSignInWithPreFilledEmail(mViewRegistration.email.getText()
                                    .toString().toLowerCase());
                        }
                    });

                }

            }
        }

        @Override
        public void noSelected(int requestCode) {

        }
    };
    LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>> mGuestSearchLoaderCallback
            = new LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>>() {

        private Bundle args;

        @Override
        public Loader<LoaderResult<UserDetails>> onCreateLoader(int id, Bundle args) {

            this.args = args;
            // Reads the four keys written by callGuestSearchLoader; the key strings must stay
            // identical in both places.
            return new GuestSearchLoader(getActivity(),
                    args.getString("firstName"),
                    args.getString("lastName"),
                    args.getString("phoneNumber"),
                    args.getString("emailAddress"));
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<UserDetails>>
                                           loader, LoaderResult<UserDetails> loaderResult) {

            // Without a view the fragment is no longer shown, so the result is dropped and no
            // dialog is attempted.
            View root = getView();
            if (root != null) {

                if (loaderResult.getError() != null) {
                    // When this exact error description comes back, the same search is sent again
                    // once. A repeat, or any other error, shows a dialog instead.
                    if (loaderResult.getError().getDescription().equals("Error processing request") && !mGuestSearchRetried) {
                        mGuestSearchRetried = true;
                        callGuestSearchLoader();
                    } else {
                        showCustomDialogFragment(RegisResponseMessageUtils.getErrorMessageForRegistrationFlow(getContext(), loaderResult.getError(), "Registration_GuestSearch"));
                    }
                } else {

                    UserDetails guestSearchResult = loaderResult.getData();

                    // Only an empty result list with code "000" counts as "no existing guest";
                    // e.g. one match with "000" still shows the profile-exists dialog with request
                    // code 1004.
                    if (guestSearchResult.getBody().size() <= 0 && guestSearchResult.getResponseCode().equals("000")) {
                        // The token from the search is saved before the add body is built so the
                        // next request can use it.
                        RegisPreferences.setUpdatedToken(guestSearchResult.getToken());
                        createGuestAddLoaderBody();
                    } else {
                        showCustomDialogFragment(getString(R.string.profile_exists), ERROR_REQUEST_PROFILE_EXISIT_CODE);

                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<UserDetails>> loader) {
            Log.e(TAG, "onLoaderReset: " + loader.toString());
        }
    };

    /**
     * Stores only the check-in flag; EMAIL is then absent and reads as null in onViewCreated.
     */
    public static RegistrationFragment newInstance(boolean isCheckinFlow) {
        RegistrationFragment registrationFragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_CHECK_IN_FLOW, isCheckinFlow);
        registrationFragment.setArguments(args);
        return registrationFragment;
    }

    /**
     * Stores only the email to prefill; IS_CHECK_IN_FLOW is then absent, so isCheckinFlow returns
     * false.
     */
    public static RegistrationFragment newInstance(String email) {
        RegistrationFragment registrationFragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putString(EMAIL, email);
        registrationFragment.setArguments(args);
        return registrationFragment;
    }

    /**
     * Single OK button; the request code reaches customDialogListener so it can pick the follow-up
     * action. Hides the spinner and lets the window take touches again.
     */
    private void showCustomDialogFragment(String message, int requestCode) {
        CustomDialogFragment dialog = CustomDialogFragment.newInstance(message, getActivity().getString(R.string.dialog_sign_in_alert_okay), requestCode);
        dialog.setListener(customDialogListener);
        dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
        mViewRegistration.progressBar.findViewById(R.id.progress).setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * A message equal to the general guest-add error gets Call and CANCEL buttons; every other
     * message gets a single OK.
     */
    private void showCustomDialogFragment(String message) {
        CustomDialogFragment dialog;
        if (message.equalsIgnoreCase(getString(R.string.general_guest_add_error))) {
            String positiveBtnText = getActivity().getString(R.string.button_text_call);
            dialog = CustomDialogFragment.newInstance(message, positiveBtnText, getString(R.string.cancel_label).toUpperCase());
        } else {
            dialog = CustomDialogFragment.newInstance(message, getActivity().getString(R.string.dialog_sign_in_alert_okay));
        }
        dialog.setListener(customDialogListener);
        dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
        mViewRegistration.progressBar.findViewById(R.id.progress).setVisibility(View.GONE);
        // ERROR_REQUEST_CODE fails the listener's first check, so this call performs no follow-up
        // action.
        customDialogListener.yesSelected(ERROR_REQUEST_CODE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Reads the current field values, so it must run after onViewCreated has built
     * mViewRegistration.
     */
    private void callGuestSearchLoader() {
        Bundle bundle = new Bundle();
        bundle.putString("firstName", mViewRegistration.firstName.getText().toString());
        bundle.putString("lastName", mViewRegistration.lastName.getText().toString());
        bundle.putString("phoneNumber", mViewRegistration.getPhoneNumber());
        bundle.putString("emailAddress", mViewRegistration.email.getText().toString().toLowerCase());
        mViewRegistration.progressBar.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // Blocks all touches on the window until a dialog from the loader callback clears the
        // flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // restartLoader with the same id 0 discards any earlier search, so a retry always runs
        // with fresh arguments.
        getLoaderManager().restartLoader(0, bundle, mGuestSearchLoaderCallback);
    }

    /**
     * Runs only after a guest search found no existing profile; assembles the add-guest body from
     * the form and passes it on through the listener.
     */
    private void createGuestAddLoaderBody() {

        UserDetailBody userDetailBody = new UserDetailBody();
        userDetailBody.setFirstName(mViewRegistration.firstName.getText().toString());
        userDetailBody.setLastName(mViewRegistration.lastName.getText().toString());
        userDetailBody.setGender(getSelectedGender());

        userDetailBody.setEmailAddress(mViewRegistration.email.getText().toString().toLowerCase());
        userDetailBody.setEmailAddressType("H");

        Calendar c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());
        // The registration date is formatted with the pattern from the date_format_for_add_guest
        // resource.
        userDetailBody.setRegisteredDate(ViewUtils.getCurrentDate(getString(R.string.date_format_for_add_guest)));
        userDetailBody.setRegistrationChannel("APP");

        PrimaryContactDetails primaryContactDetails = new PrimaryContactDetails();

        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        // Digits only, e.g. "555-555-5555" becomes "5555555555"; the same string fills both the
        // primary contact and the one-entry contact list.
        String phoneNumber = mViewRegistration.getPhoneNumber();
        try {
            nf.parse(mViewRegistration.getPhoneNumber());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        primaryContactDetails.setPhoneNumber(phoneNumber);
        primaryContactDetails.setPrimaryType(true);
        primaryContactDetails.setPhoneType(PHONE_TYPE_VALUE);

        userDetailBody.setPrimaryContactDetails(primaryContactDetails);

        ContactDetails contactDetails = new ContactDetails();
        contactDetails.setPhoneNumber(phoneNumber);
        contactDetails.setPrimaryType(true);
        contactDetails.setPhoneType(PHONE_TYPE_VALUE);
        List<ContactDetails> contactDetailsList = new ArrayList<ContactDetails>();
        contactDetailsList.add(contactDetails);

        userDetailBody.setContactDetails(contactDetailsList);

        userDetailBody.setLoyaltyInd(LOYALTY_INT_VALUE);

        // Preferences are sent only in the check-in flow, where the services list is shown.
        if (isCheckinFlow()) {
            String[] servicePrefKeys = Constants.PreferencesKeys.getServiceKeys();
            String servicesArray[] = getResources().getStringArray(R.array.salon_service_list_for_comparison);
            List<String> serviceListForComparison = Arrays.asList(servicesArray);
            ArrayList<Preference> listPreferences = new ArrayList<Preference>();
            int selectedPreferenceCount = 0;
            // Checked services take keys in order, not by list position: with positions 1 and 3
            // checked, key 0 gets service 1 and key 1 gets service 3, each lower-cased from the
            // comparison array.
            for (int i = 0; i < mCheckedItems.length; i++) {
                if (mCheckedItems[i]) {
                    listPreferences.add(addSelectedServicesInPreferences(servicePrefKeys[selectedPreferenceCount], serviceListForComparison.get(i).toLowerCase()));
                    selectedPreferenceCount++;
                }
            }
            // Pads with the text "null" until the list has one entry per comparison service, e.g.
            // 2 chosen of 5 gives 3 padding entries under keys 2, 3 and 4. servicePrefKeys must
            // hold at least that many keys.
            for (int i = 0; i < (servicesArray.length - selectedPreferenceCount); i++) {
                listPreferences.add(addSelectedServicesInPreferences(servicePrefKeys[selectedPreferenceCount + i], "null"));
            }
            // Clears the shared flags once they are copied into the body.
            mCheckedItems = new boolean[5];
            userDetailBody.setPreferences(listPreferences);
        }
        // Only the encrypted form leaves this fragment; with no listener attached the body is
        // dropped.
        String encryptedPassword = ValidationUtil.encryptPassword(mViewRegistration.password.getText().toString());
        if (listener != null) {
            listener.onRegistrationValidEmailClicked(userDetailBody, encryptedPassword);
        }
    }

    /**
     * Runs after every text change, so typing in any field hides all error labels, including
     * gender and services.
     */
    private void updateUI() {
        mViewRegistration.firstNameErrorText.setVisibility(View.GONE);
        mViewRegistration.lastNameErrorMsg.setVisibility(View.GONE);
        mViewRegistration.emailErrorText.setVisibility(View.GONE);
        mViewRegistration.passwordErrorMsg.setVisibility(View.GONE);
        mViewRegistration.phoneNumberErrorMsg.setVisibility(View.GONE);
        mViewRegistration.genderErrorMsg.setVisibility(View.GONE);
        mViewRegistration.servicesErrorMsg.setVisibility(View.GONE);

        mViewRegistration.firstName.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));
        mViewRegistration.lastName.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));
        mViewRegistration.email.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));
        mViewRegistration.password.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));
        mViewRegistration.phoneNumber.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    private boolean isCheckinFlow() {
        // False when the fragment has no arguments or the flag was never set.
        return getArguments() != null && getArguments().getBoolean(IS_CHECK_IN_FLOW);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewRegistration = new Views(view);
        mViewRegistration.firstName.addTextChangedListener(userFieldTextWatcher);
        mViewRegistration.firstName.setFilters(NameInputFilter.addNameInputFilter(mViewRegistration.firstName.getFilters()));
        mViewRegistration.lastName.addTextChangedListener(userFieldTextWatcher);
        mViewRegistration.lastName.setFilters(NameInputFilter.addNameInputFilter(mViewRegistration.lastName.getFilters()));

        mViewRegistration.email.addTextChangedListener(userFieldTextWatcher);

        mViewRegistration.password.addTextChangedListener(userFieldTextWatcher);

        mViewRegistration.phoneNumber.addTextChangedListener(userFieldTextWatcher);

        // On API 10 and below the phone field is capped at 12 characters, enough for a formatted
        // 10-digit number such as 555-555-5555.
        if (Build.VERSION.SDK_INT <= 10) {
            mViewRegistration.phoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }

        // Format the phone number as the user types, e.g. 555-555-5555
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mViewRegistration.phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        else
            mViewRegistration.phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        mViewRegistration.maleRadioButton.setOnTouchListener(radioButtonOnTouchListener);
        mViewRegistration.femaleRadioButton.setOnTouchListener(radioButtonOnTouchListener);

        // The cast requires the host to be RegisSignUpActivity.
        if (isCheckinFlow()) {
            CheckInData data = ((RegisSignUpActivity) getActivity()).getCheckInData();
            if (data != null) {
                mViewRegistration.firstName.setText(data.getFirstName());
                mViewRegistration.lastName.setText(data.getLastName());
                mViewRegistration.email.setText(data.getEmail());
                mViewRegistration.phoneNumber.setText(data.getPhone());
                // Showing the container also makes validation demand at least one selected
                // service.
                mViewRegistration.servicesContainer.setVisibility(View.VISIBLE);
                // The shared list is refilled from the check-in data before the list view is
                // rebuilt, so the matching rows start checked.
                mSelectedServicesList.clear();
                for (int i = 0; i < data.getServices().size(); i++) {
                    mSelectedServicesList.add(i, ((SalonService) data.getServices().get(i)).getService());
                }
                mViewRegistration.setServicesFromServer(getContext(), mSelectedServicesList);
            } else {
                // A hidden container makes validateEditText skip the services check.
                mViewRegistration.servicesContainer.setVisibility(View.GONE);
            }

        }

        if (getArguments().getString(EMAIL) != null) {
            mViewRegistration.email.setText(getArguments().getString(EMAIL));
        }

        // Touches the password hint and radio fonts only; must run after Views is built.
        mViewRegistration.setCustomUI(getActivity());

        mViewRegistration.buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextButtonClicked();
            }
        });

        // Any gender choice hides the gender error at once.
        mViewRegistration.genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                View radioButton = radioGroup.findViewById(i);
                radioGroup.indexOfChild(radioButton);
                mViewRegistration.genderErrorMsg.setVisibility(View.GONE);
            }
        });

        mViewRegistration.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().setResult(ACTIVITY_REQUEST_REGISTRATION);
                getActivity().finish();
            }
        });

        mViewRegistration.mServicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicking a row flips its shared flag; the adapter is notified afterwards so the
                // row redraws.
                boolean isChecked = !mCheckedItems[position];
                String selectedFromList = (mViewRegistration.mServicesListView.getItemAtPosition(position).toString());
                if (isChecked) {
                    // Shampoo and the supercut service exclude each other
                    int positionRemoved = -1;
                    // Checking shampoo unchecks the supercut service and vice versa.
                    // updateServicesList returns the other item's position in the service
                    // resource, or -1 when it is absent, and that position is then cleared in both
                    // the flags and the list view.
                    if (selectedFromList.equalsIgnoreCase(getString(R.string.shampoo_service))) {
                        positionRemoved = updateServicesList(getString(R.string.supercut_service_with_special_char));
                    } else if (selectedFromList.equalsIgnoreCase(getString(R.string.supercut_service_with_special_char))) {
                        positionRemoved = updateServicesList(getString(R.string.shampoo_service));
                    }
                    mCheckedItems[position] = true;
                    if (positionRemoved != -1) {
                        mCheckedItems[positionRemoved] = false;
                        mViewRegistration.mServicesListView.setItemChecked(positionRemoved, false);
                    }
                    mSelectedServicesList.add(selectedFromList);
                } else {
                    mCheckedItems[position] = false;
                    // Removes by name, so a name that is not in the list leaves it unchanged.
                    mSelectedServicesList.remove(selectedFromList);
                }
                mServiceListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the index of the first service matching comparator case-insensitively after removing
     * it from the selection, or -1 when no service matches. E.g. with services [A, Shampoo, C] and
     * comparator "shampoo", "Shampoo" is removed and 1 is returned. The index is only meaningful
     * while list positions follow the salon_service_list order.
     */
    private int updateServicesList(String comparator) {
        int count = 0;
        String services[] = getActivity().getResources().getStringArray(R.array.salon_service_list);
        for (String service : services) {
            if (service.equalsIgnoreCase(comparator)) {
                try {
                    mSelectedServicesList.remove(service);
                } catch (IndexOutOfBoundsException e) {
                    LogUtils.LOGE("RegistrationFragment", e.getMessage(), e);
                    count = -1;
                }
                return count;
            }
            count++;

        }
        return -1;
    }

    /**
     * Validation marks every invalid field at once instead of stopping at the first one. The
     * confirm dialog's yes goes to yesSelected below, which starts the guest search.
     */
    private void onNextButtonClicked() {
        if (mViewRegistration.validateEditText(getActivity())) {
            // The email in the message is lower-cased, matching what the search and body send.
            String messageText = String.format(getString(R.string.email_pop_up_message), mViewRegistration.email.getText().toString().toLowerCase());
            CustomDialogFragment dialog = CustomDialogFragment.newInstance(messageText,
                    getActivity().getString(R.string.email_pop_up_positive_btn_text),
                    getActivity().getString(R.string.email_pop_up_negative_btn_text));
            // This fragment is the listener here, so yes reaches yesSelected below rather than
            // customDialogListener.
            dialog.setListener(this);
            dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
        }

    }

    /**
     * The dialog from onNextButtonClicked uses this listener, and any yes here starts the guest
     * search whatever the request code.
     */
    @Override
    public void yesSelected(int requestCode) {
        // Clearing the flag gives each confirmed submit one fresh automatic retry.
        mGuestSearchRetried = false;
        callGuestSearchLoader();
    }

    /**
     * Only one radio button in a group can be checked; once the touch listener clears both, "U" is
     * returned.
     */
    private String getSelectedGender() {
        return mViewRegistration.maleRadioButton.isChecked() ? MALE_VALUE :
                (mViewRegistration.femaleRadioButton.isChecked() ? FEMALE_VALUE : GENDER_UNKNOWN_VALUE);
    }

    @Override
    public void noSelected(int requestCode) {

    }

    /**
     * Shared by all five text fields; afterTextChanged finds the field whose text hash equals that
     * of s. Text is 16sp when present and 12sp when empty.
     */
    TextWatcher userFieldTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the active eye icon on any text change; afterTextChanged then shows the
            // inactive icon if the password itself becomes empty.
            mViewRegistration.password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_active, 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mViewRegistration.firstName.getText().hashCode() == s.hashCode()) {
                float textSize = s.length() > 0 ? 16 : 12;
                mViewRegistration.firstName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            if (mViewRegistration.lastName.getText().hashCode() == s.hashCode()) {
                float textSize = s.length() > 0 ? 16 : 12;
                mViewRegistration.lastName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }

            if (mViewRegistration.email.getText().hashCode() == s.hashCode()) {
                float textSize = s.length() > 0 ? 16 : 12;
                mViewRegistration.email.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }

            if (mViewRegistration.password.getText().hashCode() == s.hashCode()) {
                float textSize = s.length() > 0 ? 16 : 12;
                mViewRegistration.password.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                if (s.length() > 0) {
                    mViewRegistration.password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_active, 0);

                } else {
                    mViewRegistration.password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_inactive, 0);
                }
            }

            if (mViewRegistration.phoneNumber.getText().hashCode() == s.hashCode()) {
                float textSize = s.length() > 0 ? 16 : 12;
                mViewRegistration.phoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }

            // Typefaces are reapplied to every field after each change, not just to the edited
            // one.
            ViewUtils.setTypeFace(getActivity(), mViewRegistration.firstName, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), mViewRegistration.lastName, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), mViewRegistration.email, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), mViewRegistration.password, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), mViewRegistration.phoneNumber, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));


            updateUI();
        }
    };
    /**
     * Returning true consumes the touch on an already-checked button, so the click that would
     * re-check it never happens and the group stays cleared. An unchecked button returns false and
     * checks normally.
     */
    View.OnTouchListener radioButtonOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the checked gender again unchecks it
            boolean result = false;
            if (((RadioButton) v).isChecked()) {
                mViewRegistration.genderRadioGroup.clearCheck();
                result = true;
            }
            return result;
        }
    };

    /**
     * Builds one code/value pair for the preferences list of the add-guest body.
     */
    private Preference addSelectedServicesInPreferences(String preferencesCode, String preferenceValue) {
        Preference preferenceService = new Preference();
        preferenceService.setPreferenceCode(preferencesCode);
        preferenceService.setPreferenceValue(preferenceValue);
        return preferenceService;
    }

    /**
     * Holds the form's views and their validation; being static, it reaches only the outer class's
     * static fields, such as the shared selection, flags and adapter.
     */
    static class Views {
        EditText firstName;

        TextView firstNameErrorText;

        EditText lastName;

        TextView lastNameErrorMsg;

        EditText email;

        TextView emailErrorText;

        EditText password;

        TextView passwordErrorMsg;

        EditText phoneNumber;

        TextView phoneNumberErrorMsg;

        TextView servicesErrorMsg;

        RadioButton maleRadioButton;

        RadioButton femaleRadioButton;

        RadioGroup genderRadioGroup;

        TextView genderErrorMsg;

        TextView buttonNext;

        ExpandableHeightListView mServicesListView;

        LinearLayout servicesContainer;

        View seperatorView;

        ImageView closeButton;

        ProgressBar progressBar;

        public Views(View view) {
            firstName = (EditText) view.findViewById(R.id.fname_edit_text);
            firstNameErrorText = (TextView) view.findViewById(R.id.fname_error_msg_label);
            lastName = (EditText) view.findViewById(R.id.lname_edit_text);
            lastNameErrorMsg = (TextView) view.findViewById(R.id.lname_error_msg_label);
            email = (EditText) view.findViewById(R.id.email_edit_text);
            emailErrorText = (TextView) view.findViewById(R.id.email_error_msg_label);
            password = (EditText) view.findViewById(R.id.password_edit_text);
            passwordErrorMsg = (TextView) view.findViewById(R.id.password_error_msg_label);
            phoneNumber = (EditText) view.findViewById(R.id.phone_edit_text);
            phoneNumberErrorMsg = (TextView) view.findViewById(R.id.phone_error_msg_label);
            servicesErrorMsg = (TextView) view.findViewById(R.id.services_error_msg_label);
            maleRadioButton = (RadioButton) view.findViewById(R.id.male_radio_button);
            femaleRadioButton = (RadioButton) view.findViewById(R.id.female_radio_button);
            genderRadioGroup = (RadioGroup) view.findViewById(R.id.gender_radio_group);
            genderErrorMsg = (TextView) view.findViewById(R.id.gender_error_msg_label);
            buttonNext = (TextView) view.findViewById(R.id.button_next);
            mServicesListView = (ExpandableHeightListView) view.findViewById(R.id.list_select_service);
            servicesContainer = (LinearLayout) view.findViewById(R.id.servicesContainer);
            seperatorView = view.findViewById(R.id.viewSeparator);
            closeButton = (ImageView) view.findViewById(R.id.close_button);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);

            // The name filter is added to whatever filters the layout already set on the field.
            firstName.setFilters(NameInputFilter.addNameInputFilter(firstName.getFilters()));
            lastName.setFilters(NameInputFilter.addNameInputFilter(lastName.getFilters()));
        }

        /**
         * Failed fields get the contrast colour and their error label; updateUI undoes both on the
         * next text change.
         */
        public boolean validateEditText(Context context) {
            boolean validCheck = true;
            if (!ValidationUtil.validateEditText(firstName.getText())) {
                firstName.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                firstNameErrorText.setVisibility(View.VISIBLE);
                validCheck = false;
            }
            if (!ValidationUtil.validateEditText(lastName.getText())) {
                lastName.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                lastNameErrorMsg.setVisibility(View.VISIBLE);
                validCheck = false;
            }
            if (!ValidationUtil.validateEditText(email.getText()) || !ValidationUtil.validateEmail(email.getText())) {
                email.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                emailErrorText.setVisibility(View.VISIBLE);
                validCheck = false;
            }
            if (!ValidationUtil.validateEditText(password.getText()) || !ValidationUtil.validatePassword(password.getText())) {
                password.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                passwordErrorMsg.setVisibility(View.VISIBLE);
                validCheck = false;
            }
            if (!ValidationUtil.validateEditText(phoneNumber.getText()) || !ValidationUtil.validatePhoneNumber(phoneNumber.getText())) {
                phoneNumber.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                phoneNumberErrorMsg.setVisibility(View.VISIBLE);
                validCheck = false;
            }
            // Services count as required only when their container is visible and the shared
            // selection is empty.
            if(servicesContainer.getVisibility() == View.VISIBLE && mSelectedServicesList.size() == 0) {
                servicesErrorMsg.setVisibility(View.VISIBLE);
                validCheck = false;
            }
            return validCheck;
        }

        public String getPhoneNumber() {
            // Drops every non-digit, e.g. "(555) 123-4567" becomes "5551234567".
            return phoneNumber.getText().toString().replaceAll("\\D", "");
        }

        public void setCustomUI(Context context) {
            ViewUtils.setTypeFace(context, femaleRadioButton, context.getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(context, maleRadioButton, context.getString(R.string.opensans_semibold));

            Typeface fontTypeRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.opensans_semibold));
            Typeface fonttypeLightItalic = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.opensans_light_italic));

            Spannable span = new SpannableString(context.getString(R.string.password_hint));
            // Characters 0 to 7 of the hint get semibold and 9 to the end light italic, so index 8
            // keeps the default font. The hint must be at least 9 characters long or setSpan
            // throws.
            span.setSpan(new CustomTypefaceSpan("", fontTypeRegular), 0, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            span.setSpan(new CustomTypefaceSpan("", fonttypeLightItalic), 9, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            password.setHint(span);

            password.setTransformationMethod(new CustomPasswordTransformation());
        }

        /**
         * Builds an adapter with all flags false, then calls setServicesFromServer, which replaces
         * that adapter with one built from the shared selection.
         */
        public void setServicesData(Context context) {
            ArrayList<String> servicesList = new ArrayList<String>();
            String services[] = context.getResources().getStringArray(R.array.salon_service_list);
            for (String validValue : services) {
                servicesList.add(validValue);
            }
            boolean valuesToSet[] = new boolean[5];
            String items[] = new String[servicesList.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = servicesList.get(i);
            }

            mServiceListAdapter = new ServicesListAdapter(context, R.layout.row_service_layout, Arrays.asList(items), valuesToSet);
            mServicesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mServicesListView.setExpanded(true);
            mServicesListView.setAdapter(mServiceListAdapter);
            mServiceListAdapter.notifyDataSetChanged();
            setServicesFromServer(context, mSelectedServicesList);
        }

        /**
         * mSelectedServiceList is the caller's list itself, not a copy, so preselecting below also
         * changes the shared selection when mSelectedServicesList is passed.
         */
        public void setServicesFromServer(Context context, ArrayList<String> selectedServicesList) {
            ArrayList<String> servicesList = new ArrayList<String>();
            ArrayList<String> mSelectedServiceList = selectedServicesList;
            String services[] = context.getResources().getStringArray(R.array.salon_service_list);
            for (String validValue : services) {
                servicesList.add(validValue);
            }
            String items[] = new String[servicesList.size()];
            // Replaces the shared flags with an array sized to the service resource; later clicks
            // index this new array.
            mCheckedItems = new boolean[items.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = servicesList.get(i);
                // Exact, case-sensitive name match decides each row's initial check.
                mCheckedItems[i] = mSelectedServiceList.contains(servicesList.get(i));
            }

            mServiceListAdapter = new ServicesListAdapter(context, R.layout.row_service_layout, Arrays.asList(items), mCheckedItems);
            mServicesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mServicesListView.setExpanded(true);
            mServicesListView.setAdapter(mServiceListAdapter);
            mServiceListAdapter.notifyDataSetChanged();
            // With nothing selected, preselect the first service
            if(mSelectedServiceList.isEmpty() && !servicesList.isEmpty()) {
                mSelectedServiceList.add(servicesList.get(0));
                mCheckedItems[0] = true;
                mServicesListView.setItemChecked(0, true);
                mServiceListAdapter.notifyDataSetChanged();
            }
            // Recreating the adapter does not carry the ListView's checked state, so each position
            // is set again from the flags.
            for (int i = 0; i < mCheckedItems.length; i++) {
                mServicesListView.setItemChecked(i, mCheckedItems[i]);
            }
        }
    }
}
