/*
 * Shows the signed-in guest's profile read-only and lets the user switch to an edit mode, validate
 * the form and send the changes. On view creation it blocks window touches and restarts loader 0
 * with the detail callbacks, whose result fills the widgets through Views.setData. The Edit and
 * Done menu items flip showDone, which decides which item onPrepareOptionsMenu shows. Done builds
 * a UserDetailBody from the stored profile plus the widgets and restarts loader 0 with the update
 * callbacks. Service choices live in the static checkedItems array and selectedServicesList, which
 * the fragment, its list adapter and the nested Views holder all share.
 */
package com.ixlerex.ui.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.RegisActivity;
import com.ixlerex.adapter.MonthDaySpinnerAdapter;
import com.ixlerex.adapter.ServicesListAdapter;
import com.ixlerex.data.ContactDetails;
import com.ixlerex.data.Preference;
import com.ixlerex.data.PrimaryContactDetails;
import com.ixlerex.data.UserDetailBody;
import com.ixlerex.data.UserDetails;
import com.ixlerex.event.AccountInfoUpdated;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.GuestDetailLoader;
import com.ixlerex.task.GuestUpdateLoader;
import com.ixlerex.task.helpers.SalonHelper;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.profile.NameInputFilter;
import com.ixlerex.ui.signup.GeneralSignUpListener;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.ui.view.ExpandableHeightListView;
import com.ixlerex.util.Constants;
import com.ixlerex.util.DateUtils;
import com.ixlerex.util.MenuUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisResponseMessageUtils;
import com.ixlerex.util.RegisUserProfileManager;
import com.ixlerex.util.ValidationUtil;
import com.ixlerex.util.ViewUtils;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Every loader callback and helper here reaches widgets through viewEditProfileView, so loaders
 * are started from onViewCreated onward, once the Views holder has been built.
 */
public class ViewEditProfileFragment extends BaseFragment {

    public static final String TAG = ViewEditProfileFragment.class.getSimpleName();
    /**
     * Request code passed to customDialogListener.yesSelected after a successful detail load; the
     * listener skips its view-mode reset for this value.
     */
    private static int SUCCESS_REQUEST_CODE_FOR_GUEST_GET = 1001;
    private static int SUCCESS_REQUEST_CODE_FOR_GUEST_UPDATE = 1002;
    private static String DATE_PICKER = "datePicker";
    /**
     * Phone type written onto both contact records that onDoneButtonClicked builds.
     */
    private static String PHONE_TYPE_VALUE = "M";
    /**
     * Loyalty indicator written into every update body by onDoneButtonClicked.
     */
    private static String LOYALTY_INT_VALUE = "N";
    /**
     * These two constants map between the country code kept on the server body and the name shown
     * in the country field; setData and onDoneButtonClicked convert in opposite directions and
     * compare case-insensitively.
     */
    private static String CAN_COUNTRY_KEY = "CA";
    private static String CAN_COUNTRY_VALUE = "CANADA";
    /**
     * Static, so it is shared by all instances and outlives the view. It carries service names
     * from setData into setServicesFromServer, which clears it once applied, and afterwards holds
     * the names the user taps.
     */
    private static ArrayList<String> selectedServicesList = new ArrayList<>();
    /**
     * Two lists from parallel string-array resources: the click handler reads display names by
     * position and onDoneButtonClicked reads comparison names by the same index, so index i must
     * mean the same service in both.
     */
    private static List<String> serviceListForComparison, servicesList;
    /**
     * Static adapter, recreated on every setServicesFromServer call and refreshed from the dialog
     * listener, the click handler and setEditProfileUI.
     */
    private static ServicesListAdapter mServiceListAdapter;
    /**
     * One flag per service row. setServicesFromServer replaces this array with one sized to
     * servicesList, so the starting length of 5 holds only until the first view is built; the
     * preference loops in onDoneButtonClicked use its current length.
     */
    private static boolean[] checkedItems = new boolean[5];
    Context mContext;
    /**
     * Preferences sent with an update. The update loader receives this same list object, so
     * onDoneButtonClicked clears and refills it before restarting the loader.
     */
    ArrayList<Preference> listPreferences = new ArrayList<>();
    /**
     * Body from the last successful detail load, kept as the baseline that
     * checkIfUserHasEditedData compares against.
     */
    public UserDetailBody existingUserBody;
    private Views viewEditProfileView;
    /**
     * True while editing; the menu callbacks read it to show Done instead of Edit.
     */
    private boolean showDone = false;
    /**
     * Assigned only in onAttach, from the host activity, and used by the change password and
     * change subscription buttons.
     */
    private RegisAccountListener regisAccountListener;
    private CallAccountScreenListener callAccountScreenListener;
    private boolean isFromUpdateSuccess = false;
    /**
     * Allows the detail loader one automatic retry; onViewCreated resets it before the first load.
     */
    private boolean guestDetailsRetried = false;
    /**
     * One watcher instance serves all nine text fields, so afterTextChanged works out which field
     * changed by comparing the hash code of each field's Editable with the changed one.
     */
    TextWatcher userFieldTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Empty fields use 12sp and filled fields 16sp; for example, deleting the last
            // character of the city field drops it back to 12sp, and typing one character raises
            // it to 16sp.
            if (viewEditProfileView.firstName.getText().hashCode() == s.hashCode()) {
                viewEditProfileView.firstName.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
            }
            if (viewEditProfileView.lastName.getText().hashCode() == s.hashCode()) {
                viewEditProfileView.lastName.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
            }
            if (viewEditProfileView.emailAddress.getText().hashCode() == s.hashCode()) {
                viewEditProfileView.emailAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
            }
            if (viewEditProfileView.phoneNumber.getText().hashCode() == s.hashCode()) {
                viewEditProfileView.phoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
            }
            if (viewEditProfileView.addressLine1.getText().hashCode() == s.hashCode()) {
                viewEditProfileView.addressLine1.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
            }
            if (viewEditProfileView.pinCode.getText().hashCode() == s.hashCode()) {
                viewEditProfileView.pinCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
            }
            if (viewEditProfileView.state.getText().hashCode() == s.hashCode()) {
                viewEditProfileView.state.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
            }
            if (viewEditProfileView.city.getText().hashCode() == s.hashCode()) {
                viewEditProfileView.city.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
            }
            if (viewEditProfileView.country.getText().hashCode() == s.hashCode()) {
                viewEditProfileView.country.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
            }
            // Re-applies the regular and semibold font names to every field, not just the edited
            // one; ViewUtils chooses between the two names for each field.
            ViewUtils.setTypeFace(getActivity(), viewEditProfileView.firstName, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), viewEditProfileView.lastName, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), viewEditProfileView.emailAddress, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), viewEditProfileView.phoneNumber, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), viewEditProfileView.addressLine1, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), viewEditProfileView.pinCode, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), viewEditProfileView.city, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), viewEditProfileView.state, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), viewEditProfileView.country, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            // Typing in any field hides all error labels, not only the label that belongs to that
            // field.
            updateUI();
        }
    };


    /**
     * Callbacks for loader 0 while the guest's details are loaded; onCreateLoader builds a
     * GuestDetailLoader from the activity alone, without reading the bundle contents.
     */
    LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>> mLoaderGuestDetailsCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>>() {
        private Bundle args;

        @Override
        public Loader<LoaderResult<UserDetails>> onCreateLoader(int id, Bundle args) {
            this.args = args;
            return new GuestDetailLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<UserDetails>> loader, LoaderResult<UserDetails> loaderResult) {
            View view = getView();

            // Results that arrive after the view is gone are dropped, so widgets and the activity
            // window are only touched while the view exists.
            if (view != null) {

                // A "Error processing request" description triggers one new fetch. A repeat of it,
                // or any other error, shows a dialog and unblocks the window.
                if (loaderResult.getError() != null) {
                    if (loaderResult.getError().getDescription().equals("Error processing request") && !guestDetailsRetried) {
                        // The retry keeps the progress bar and touch block in place, because
                        // callForGuestDetailsLoader sets them again for the new request.
                        guestDetailsRetried = true;
                        callForGuestDetailsLoader();
                    } else {
                        // The dialog text comes from RegisResponseMessageUtils, which is given the
                        // error and this class name; the dialog reports back through
                        // customDialogListener.
                        CustomDialogFragment dialog = CustomDialogFragment.newInstance(RegisResponseMessageUtils.getErrorMessageForNonRegistrationFlow(getContext(), loaderResult.getError(), "ViewEditProfileFragment"), getActivity().getString(R.string.dialog_sign_in_alert_okay));
                        dialog.setListener(customDialogListener);
                        dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
                        // findViewById on a view also matches the view itself, so this hides the
                        // same progress bar that callForGuestDetailsLoader made visible.
                        viewEditProfileView.progressBar.findViewById(R.id.progress).setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Calling the listener directly, without waiting for the dialog, switches
                        // the screen to view mode at once; 101 is not the GET success code, so the
                        // reset is posted.
                        customDialogListener.yesSelected(101);
                    }
                } else {
                    // Only the response code "000" counts as success; any other code shows the
                    // server's response message in a dialog and leaves the widgets as they are.
                    if (loaderResult.getData().getResponseCode().equals("000")) {
                        {

                            // The body is shown only when SalonHelper.setDataInPreferences reports
                            // success; otherwise the widgets keep their current values and only
                            // the loading state ends.
                            if (SalonHelper.setDataInPreferences(getContext(), loaderResult.getData())) {
                                // Kept as the baseline for checkIfUserHasEditedData before the
                                // widgets are filled from the same first body entry.
                                existingUserBody = loaderResult.getData().getBody().get(0);

                                //set the UI
                                viewEditProfileView.setData(loaderResult.getData().getBody().get(0), mContext);
                                // The listener ignores this code, so no view-mode reset is posted
                                // after a successful load.
                                customDialogListener.yesSelected(SUCCESS_REQUEST_CODE_FOR_GUEST_GET);

                            }
                        }
                    } else {
                        CustomDialogFragment dialog = CustomDialogFragment.newInstance(loaderResult.getData().getResponseMessage(), getActivity().getString(R.string.dialog_sign_in_alert_okay));
                        dialog.setListener(customDialogListener);
                        dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
                    }

                    // Runs for both the success and the non-success response codes, ending the
                    // loading state that callForGuestDetailsLoader began.
                    viewEditProfileView.progressBar.findViewById(R.id.progress).setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<UserDetails>> loader) {
            Log.e(TAG, "onLoaderReset: " + loader.toString());
        }
    };

    /**
     * Callbacks for loader 0 while saving. onCreateLoader reads the body from the "userDetailBody"
     * key put there by callForGuestUpdateLoader and hands the shared listPreferences to the
     * loader.
     */
    LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>> mLoaderGuestUpdateCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>>() {
        private Bundle args;

        @Override
        public Loader<LoaderResult<UserDetails>> onCreateLoader(int id, Bundle args) {
            this.args = args;
            UserDetailBody userDetailBody = args.getParcelable("userDetailBody");
            return new GuestUpdateLoader(getActivity(), userDetailBody, listPreferences);
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<UserDetails>> loader, LoaderResult<UserDetails> loaderResult) {
            View view = getView();
            if (view != null) {
                if (loaderResult.getError() != null) {

                    // Unlike the detail callbacks, this branch neither checks nor sets
                    // guestDetailsRetried; this description reloads the guest details instead of
                    // reporting the error.
                    if (loaderResult.getError().getDescription().equals("Error processing request")) {
                        callForGuestDetailsLoader();
                    } else {
                        // Any other error shows its raw description, not the text from
                        // RegisResponseMessageUtils, and ends the loading state.
                        CustomDialogFragment dialog = CustomDialogFragment.newInstance(loaderResult.getError().getDescription(), getActivity().getString(R.string.dialog_sign_in_alert_okay));
                        dialog.setListener(customDialogListener);
                        dialog.show(getActivity().getFragmentManager(), "CustomDialogFragment");
                        viewEditProfileView.progressBar.findViewById(R.id.progress).setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                } else {

                    UserDetails userDetails = loaderResult.getData();
                    ArrayList<UserDetailBody> body = null;
                    if (userDetails != null) {
                        body = userDetails.getBody();
                    }
                    // A non-empty body replaces the cached profile in RegisUserProfileManager and,
                    // when present, the stored individual id; the next onDoneButtonClicked reads
                    // both back.
                    if (body != null && body.size() > 0 && body.get(0) != null) {
                        UserDetailBody userDetailBody = body.get(0);
                        RegisUserProfileManager.setUserProfile(userDetailBody);

                        if (userDetailBody.getIndividualId() != null)
                            RegisPreferences.setIndividualId(userDetailBody.getIndividualId());

                    } else {
                        // An empty or missing body shows the response message instead of updating
                        // the cached profile.
                        CustomDialogFragment dialog = CustomDialogFragment.newInstance(userDetails.getResponseMessage(), getActivity().getString(R.string.dialog_sign_in_alert_okay));
                        dialog.setListener(customDialogListener);
                        dialog.show(getActivity().getFragmentManager(), "CustomDialogFragment");
                    }

                    // A returned token marks the save as complete: edit mode ends, the menu is
                    // rebuilt to show Edit, the token is stored, the activity's bottom bar is
                    // rebuilt and the success popup appears. The cast requires the host activity
                    // to be a RegisMainActivity.
                    if (userDetails.getToken() != null) {

                        showDone = false;
                        getActivity().invalidateOptionsMenu();

                        //Updating to new token
                        RegisPreferences.setUpdatedToken(userDetails.getToken());
                        ((RegisMainActivity) getActivity()).initBottomBar();

                        showSuccessPopUp();
                    }

                    // Clears the loading state whether or not a token came back, so the window
                    // takes touches again in every non-error path.
                    viewEditProfileView.progressBar.findViewById(R.id.progress).setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }

            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<UserDetails>> loader) {
            Log.e(TAG, "onLoaderReset: " + loader.toString());
        }
    };
    /**
     * Shared by every dialog this fragment opens, and also called directly from the load
     * callbacks.
     */
    public CustomDialogFragment.CustomDialogListener customDialogListener = new CustomDialogFragment.CustomDialogListener() {
        @Override
        public void yesSelected(int requestCode) {

            // Every code except the GET success code posts a reset to view mode: the profile
            // title, read-only widgets and a redraw of the service rows.
            if (requestCode != SUCCESS_REQUEST_CODE_FOR_GUEST_GET) {
                // Posting through a handler on the main looper runs the reset after the current
                // callback returns, not inside it.
                Handler mainHandler = new Handler(getActivity().getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        getActivity().setTitle(getString(R.string.my_profile_title));
                        viewEditProfileView.setViewProfileUI();
                        mServiceListAdapter.notifyDataSetChanged();
                    }
                };
                mainHandler.post(myRunnable);
            }
        }

        @Override
        public void noSelected(int requestCode) {
        }
    };

    /**
     * Hides all eight error labels; it runs after every text change, so an error stays visible
     * only until the next edit in any field.
     */
    private void updateUI() {

        viewEditProfileView.firstNameErrorMsg.setVisibility(View.GONE);
        viewEditProfileView.lastNameErrorMsg.setVisibility(View.GONE);
        viewEditProfileView.emailErrorMsg.setVisibility(View.GONE);
        viewEditProfileView.phoneNumberErrorMsg.setVisibility(View.GONE);
        viewEditProfileView.genderErrorMsg.setVisibility(View.GONE);
        viewEditProfileView.pincodeErrorMsg.setVisibility(View.GONE);
        viewEditProfileView.dobErrorMsg.setVisibility(View.GONE);
        viewEditProfileView.servicesErrorMsg.setVisibility(View.GONE);
    }

    public ViewEditProfileFragment() {
    }

    public static ViewEditProfileFragment newInstance() {

        ViewEditProfileFragment viewEditProfileFragment = new ViewEditProfileFragment();
        return viewEditProfileFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_edit_profile, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on the menu callbacks below; without it onCreateOptionsMenu and
        // onPrepareOptionsMenu are not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means only the items of profile_home_menu remain after the inflate at the
        // end; their visibility is settled in onPrepareOptionsMenu, which runs afterwards.
        menu.clear();
        if (menu.findItem(R.id.action_logout) != null)
            menu.findItem(R.id.action_logout).setVisible(false);

        if (showDone) {
            if (menu.findItem(R.id.action_edit_profile) != null)
                menu.findItem(R.id.action_edit_profile).setVisible(false);
            if (menu.findItem(R.id.action_done) != null) {
                menu.findItem(R.id.action_done).setVisible(true);
                MenuUtils.setMenuItemSize(menu.findItem(R.id.action_done));
            }
        } else {
            if (menu.findItem(R.id.action_edit_profile) != null)
                menu.findItem(R.id.action_edit_profile).setVisible(true);
            if (menu.findItem(R.id.action_done) != null)
                menu.findItem(R.id.action_done).setVisible(false);

        }
        inflater.inflate(R.menu.profile_home_menu, menu);
    }

    /**
     * Runs after onCreateOptionsMenu and again after each invalidateOptionsMenu, so flipping
     * showDone and invalidating the menu is how the screen moves between Edit and Done. Logout is
     * hidden in both modes.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.action_logout) != null)
            menu.findItem(R.id.action_logout).setVisible(false);

        if (showDone) {
            if (menu.findItem(R.id.action_edit_profile) != null)
                menu.findItem(R.id.action_edit_profile).setVisible(false);
            if (menu.findItem(R.id.action_done) != null) {
                menu.findItem(R.id.action_done).setVisible(true);
                MenuUtils.setMenuItemSize(menu.findItem(R.id.action_done));
            }
        } else {
            if (menu.findItem(R.id.action_edit_profile) != null)
                menu.findItem(R.id.action_edit_profile).setVisible(true);
            if (menu.findItem(R.id.action_done) != null)
                menu.findItem(R.id.action_done).setVisible(false);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit is consumed at once, while Done runs its handler and still falls through to the
        // superclass, whose result is returned.
        boolean returnValue = false;
        if (item.getItemId() == R.id.action_edit_profile) {
            onEditButtonClicked();
            return true;
        } else if (item.getItemId() == R.id.action_done) {
            onDoneButtonClicked();
        }
        returnValue = super.onOptionsItemSelected(item);
        return returnValue;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the profile title on every resume, even if edit mode had set the edit title
        // before the fragment paused.
        getActivity().setTitle(getString(R.string.my_profile_title));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            // Clears the touch block so the activity stays usable if the view is destroyed while a
            // loader is still running.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Widget references must exist before anything below touches the layout.
        viewEditProfileView = new Views(view);
        // mContext is later passed to setData and used to build the services adapter.
        mContext = getContext();

        String[] servicesArray = getResources().getStringArray(R.array.salon_service_list);
        String[] serviceArrayForComparison = getResources().getStringArray(R.array.salon_service_list_for_comparison);
        // Arrays.asList returns fixed-size lists backed by the resource arrays; the code here only
        // reads them.
        serviceListForComparison = Arrays.asList(serviceArrayForComparison);
        servicesList = Arrays.asList(servicesArray);
        // Emptying the list before setServicesFromServer means the first build has no saved
        // choices, so it checks the first service by default until setData supplies the real ones.
        selectedServicesList.clear();

        // Builds the service rows before any load, so the list exists even if the detail request
        // fails.
        viewEditProfileView.setServicesFromServer(mContext);
        // Setting the font:
        viewEditProfileView.firstName.addTextChangedListener(userFieldTextWatcher);
        viewEditProfileView.lastName.addTextChangedListener(userFieldTextWatcher);
        viewEditProfileView.emailAddress.addTextChangedListener(userFieldTextWatcher);
        viewEditProfileView.phoneNumber.addTextChangedListener(userFieldTextWatcher);
        viewEditProfileView.addressLine1.addTextChangedListener(userFieldTextWatcher);
        viewEditProfileView.pinCode.addTextChangedListener(userFieldTextWatcher);
        viewEditProfileView.city.addTextChangedListener(userFieldTextWatcher);
        viewEditProfileView.state.addTextChangedListener(userFieldTextWatcher);
        viewEditProfileView.country.addTextChangedListener(userFieldTextWatcher);

        // Bold marks the checked gender and semibold the other; with neither checked, both are
        // semibold. The font files are loaded from assets on every change.
        viewEditProfileView.genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                Typeface custom_font_bold = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Bold.ttf");
                Typeface custom_font_semibold = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Semibold.ttf");

                if (viewEditProfileView.maleRadioButton.isChecked()) {
                    viewEditProfileView.maleRadioButton.setTypeface(custom_font_bold);
                    viewEditProfileView.femaleRadioButton.setTypeface(custom_font_semibold);

                } else if (viewEditProfileView.femaleRadioButton.isChecked()) {
                    viewEditProfileView.maleRadioButton.setTypeface(custom_font_semibold);
                    viewEditProfileView.femaleRadioButton.setTypeface(custom_font_bold);
                } else {
                    viewEditProfileView.maleRadioButton.setTypeface(custom_font_semibold);
                    viewEditProfileView.femaleRadioButton.setTypeface(custom_font_semibold);
                }
            }
        });

        // These touch listeners let a tap on the checked button clear the gender, which
        // getSelectedGender then reports as "U".
        viewEditProfileView.maleRadioButton.setOnTouchListener(radioButtonOnTouchListener);
        viewEditProfileView.femaleRadioButton.setOnTouchListener(radioButtonOnTouchListener);
        // The spinner adapters must be installed before setViewProfileUI, which casts both spinner
        // adapters to MonthDaySpinnerAdapter.
        setupMonthAndDateSpinners();
        viewEditProfileView.setCustomUI(getActivity());

        viewEditProfileView.setViewProfileUI();
        // A fresh view gets a fresh retry allowance before the first detail load.
        guestDetailsRetried = false;
        callForGuestDetailsLoader();

        // API levels 10 and below get a hard 12-character limit on the phone field.
        if (Build.VERSION.SDK_INT <= 10) {
            viewEditProfileView.phoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }
        // From API 21 the formatter is fixed to US formatting; older versions use the constructor
        // without a country, which follows the default locale.
        if (Build.VERSION.SDK_INT >= 21) {
            viewEditProfileView.phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        } else {
            viewEditProfileView.phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        viewEditProfileView.mServicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each tap toggles the stored flag for that row instead of reading the list view's
                // own checked state.
                boolean isChecked = !(checkedItems[position]);
                if (isChecked) {
                    String selectedFromList = servicesList.get(position);
                    //if the selected item is shampoo
                    if (selectedFromList.equalsIgnoreCase(getString(R.string.shampoo_service))) {
                        // Shampoo and the supercut entry exclude each other: checking one unchecks
                        // the other. For example, with supercut checked and the user tapping
                        // shampoo, updateDialogList clears supercut's flag and name, and then this
                        // row's flag is set.
                        updateDialogList(getString(R.string.supercut_service_with_special_char));
                    }
                    //if the selected item is supercut.
                    else if (selectedFromList.equalsIgnoreCase(getString(R.string.supercut_service_with_special_char))) {
                        updateDialogList(getString(R.string.shampoo_service));
                    }
                    checkedItems[position] = true;
                    selectedServicesList.add(selectedFromList);
                } else {
                    checkedItems[position] = false;
                    // Removal uses the display name, which matches what the branch above adds.
                    selectedServicesList.remove(servicesList.get(position));
                }


                // Pushes every flag to the list view and the adapter, so a row cleared by
                // updateDialogList redraws as well.
                for (int i = 0; i < checkedItems.length; i++) {
                    viewEditProfileView.mServicesListView.setItemChecked(i, checkedItems[i]);
                }
                mServiceListAdapter.updateCheckedState(checkedItems);
                mServiceListAdapter.notifyDataSetChanged();
            }
        });


        viewEditProfileView.buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangePasswordButtonClicked();
            }
        });

        viewEditProfileView.buttonChangeSubcription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeSubscriptionButtonClicked();
            }
        });
    }

    /**
     * The placeholder at position 0 of each spinner makes positions equal calendar numbers: month
     * position 3 is the third month and day position 15 is day 15. Month names are the default
     * locale's short month names.
     */
    private void setupMonthAndDateSpinners() {
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] months = symbols.getShortMonths();
        List<String> monthList = new ArrayList<>(Arrays.asList(months));
        monthList.add(0, getString(R.string.month_text));
        viewEditProfileView.monthSpinner.setAdapter(new MonthDaySpinnerAdapter(getContext(), monthList));
        List<String> daysList = new ArrayList<>();
        daysList.add(getString(R.string.day_text));
        final MonthDaySpinnerAdapter dateSpinnerAdapter = new MonthDaySpinnerAdapter(getContext(), daysList);
        viewEditProfileView.dateSpinner.setAdapter(dateSpinnerAdapter);
        viewEditProfileView.dateSpinner.setSelection(0);
        // The tag holds the month whose days are currently loaded, and 0 means none are loaded.
        viewEditProfileView.monthSpinner.setTag(0);

        viewEditProfileView.monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Choosing the month placeholder leaves only the day placeholder.
                if (position == 0) {
                    dateSpinnerAdapter.clear();
                    dateSpinnerAdapter.add(getString(R.string.day_text));
                    dateSpinnerAdapter.notifyDataSetChanged();
                    return;
                }
                // Days are rebuilt only when the chosen month differs from the tag; setData sets
                // the tag to the loaded month, so this listener does not wipe the days and the day
                // it has just filled.
                if ((int) viewEditProfileView.monthSpinner.getTag() != position) {
                    viewEditProfileView.dateSpinner.setEnabled(true);
                    // The count comes from DateUtils.getDaysinMonth for that position; the list
                    // becomes the placeholder plus days 1 to that count, and day 1 is selected.
                    int numberOfDays = DateUtils.getDaysinMonth(position);
                    dateSpinnerAdapter.clear();
                    dateSpinnerAdapter.add(getString(R.string.day_text));
                    for (int day = 1; day <= numberOfDays; day++) {
                        dateSpinnerAdapter.add(Integer.toString(day));
                    }
                    viewEditProfileView.dateSpinner.setSelection(1);
                    dateSpinnerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        viewEditProfileView.dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a real day hides the birthday error.
                if (position != 0) {
                    viewEditProfileView.dobErrorMsg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Finds the first service whose display name equals comparator, ignoring case, and unchecks it
     * in both the name list and the flag array. The index i stays in step with the for-each loop
     * because it only grows when no match breaks out. Nothing happens if no name matches.
     */
    private void updateDialogList(String comparator) {
        int i = 0;
        for (String sse : servicesList) {
            if (sse.equalsIgnoreCase(comparator)) {

                selectedServicesList.remove(sse);
                checkedItems[i] = false;
                break;
            }
            i++;
        }
    }

    RadioButton.OnTouchListener radioButtonOnTouchListener = new RadioButton.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            if (((RadioButton) v).isChecked()) {
                viewEditProfileView.genderRadioGroup.clearCheck();
                ret = true;
            }
            return ret;
        }
    };

    /**
     * Both navigation buttons hide the keyboard and hand off to the listener assigned in onAttach.
     */
    private void onChangePasswordButtonClicked() {
        hideKeyboard();
        regisAccountListener.openChangePasswordScreen();
    }


    private void onChangeSubscriptionButtonClicked() {
        hideKeyboard();
        regisAccountListener.openChangeSubscriptionScreen();
    }

    /**
     * Enters edit mode: showDone becomes true, the menu is rebuilt to show Done, the title changes
     * and the widgets are enabled.
     */
    private void onEditButtonClicked() {
        showDone = true;
        getActivity().invalidateOptionsMenu();
        getActivity().setTitle(getString(R.string.edit_profile_title));
        viewEditProfileView.setEditProfileUI();
    }

    /**
     * Nothing is sent when validation fails; the error labels of the failing fields stay visible
     * instead.
     */
    private void onDoneButtonClicked() {
        ((RegisActivity) getActivity()).hideKeyboard();
        if (viewEditProfileView.validateEditText(getActivity())) {
            //updating the user detail body
            UserDetailBody userDetailBody = RegisUserProfileManager.getUserProfile();
            // Starts from the cached profile so fields the form does not edit are kept, then
            // overwrites the ids from preferences and the form values.
            userDetailBody.setIndividualId(RegisPreferences.getIndividualId());
            userDetailBody.setProfileID(RegisPreferences.getProfileId());
            userDetailBody.setFirstName(viewEditProfileView.firstName.getText().toString());
            userDetailBody.setLastName(viewEditProfileView.lastName.getText().toString());
            userDetailBody.setGender(getSelectedGender());
            userDetailBody.setEmailAddress(viewEditProfileView.emailAddress.getText().toString());
            userDetailBody.setPostalCode(viewEditProfileView.pinCode.getText().toString());
            // A birthday is sent only when both month and day are chosen; validation already
            // rejects a single choice, so otherwise the birthday is set to null. The positions
            // equal the month and day numbers because of the spinner placeholders.
            if (viewEditProfileView.monthSpinner.getSelectedItemPosition() != 0 && viewEditProfileView.dateSpinner.getSelectedItemPosition() != 0) {
                String dateOfBirth = String.format(getString(R.string.dateOfBirthPlaceHolder), Integer.toString(viewEditProfileView.monthSpinner.getSelectedItemPosition()), Integer.toString(viewEditProfileView.dateSpinner.getSelectedItemPosition()));
                // Converted from the display format to the server format, both of which are named
                // in string resources.
                String date = ViewUtils.convertOneFormatToAnotherString(getResources().getString(R.string.date_format_for_birthday_display), getResources().getString(R.string.date_format_for_birthday_from_server), dateOfBirth);
                userDetailBody.setBirthday(date);
            } else {
                userDetailBody.setBirthday(null);
            }
            if (viewEditProfileView.dobErrorMsg.getVisibility() == View.VISIBLE) {
                viewEditProfileView.dobErrorMsg.setVisibility(View.GONE);
            }
            userDetailBody.setAddress1(viewEditProfileView.addressLine1.getText().toString());
            userDetailBody.setCity(viewEditProfileView.city.getText().toString());
            userDetailBody.setState(viewEditProfileView.state.getText().toString());
            // A country field equal to CANADA in any case is sent as CA; any other text is sent as
            // typed.
            if (viewEditProfileView.country.getText().toString().equalsIgnoreCase(CAN_COUNTRY_VALUE)) {
                userDetailBody.setCountryCode(CAN_COUNTRY_KEY);
            } else {
                //TODO check if it works for others.
                userDetailBody.setCountryCode(viewEditProfileView.country.getText().toString());
            }
            //This is always going to be N
            userDetailBody.setLoyaltyInd(LOYALTY_INT_VALUE);

            PrimaryContactDetails primaryContactDetails = new PrimaryContactDetails();
            NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
            String phonenumber = "";
            try {
                // All non-digits are stripped; for example, "(212) 555-0100" becomes "2125550100".
                // The value is assigned before parsing, so a parse failure, such as on an empty
                // result, still leaves the stripped digits to be sent.
                phonenumber = viewEditProfileView.phoneNumber.getText().toString().replaceAll("\\D", "");
                Number num = nf.parse(phonenumber);
            } catch (ParseException e) {
                e.printStackTrace();

            }
            // The same number, type and primary flag go into both the primary contact record and
            // the single-entry contact list.
            primaryContactDetails.setPhoneNumber(phonenumber);
            primaryContactDetails.setPrimaryType(true);
            primaryContactDetails.setPhoneType(PHONE_TYPE_VALUE);
            userDetailBody.setPrimaryContactDetails(primaryContactDetails);

            ContactDetails contactDetails = new ContactDetails();
            contactDetails.setPhoneNumber(phonenumber);
            contactDetails.setPrimaryType(true);
            contactDetails.setPhoneType(PHONE_TYPE_VALUE);

            List<ContactDetails> contactDetailsList = new ArrayList<>();
            contactDetailsList.add(contactDetails);


            // Cleared so that a repeat save does not append to the previous preferences.
            listPreferences.clear();

            String[] servicePrefKeys = Constants.PreferencesKeys.getServiceKeys();
            //If the servicesforComparison is destroyed.
            if (serviceListForComparison == null) {
                String[] servicesArray = getResources().getStringArray(R.array.salon_service_list_for_comparison);
                serviceListForComparison = Arrays.asList(servicesArray);
            }
            // Checked services fill the keys in order, then the remaining keys get the string
            // "null". For example, with five flags where rows 1 and 3 are checked, key 0 gets
            // comparison name 1 in lower case, key 1 gets comparison name 3, and keys 2 to 4 get
            // "null". The key array must hold at least as many keys as there are flags.
            int selectedPreferenceCount = 0;
            for (int i = 0; i < checkedItems.length; i++) {
                if (checkedItems[i]) {
                    listPreferences.add(addSelectedServicesInPreferences(servicePrefKeys[selectedPreferenceCount++], serviceListForComparison.get(i).toLowerCase()));
                }
            }
            // Remaining keys are sent with a "null" value
            for (int i = 0; i < checkedItems.length - selectedPreferenceCount; i++) {
                listPreferences.add(addSelectedServicesInPreferences(servicePrefKeys[selectedPreferenceCount + i], "null"));
            }

            // Cleared once its choices are encoded as preferences; only the flag array still
            // records them.
            selectedServicesList.clear();
            userDetailBody.setPreferences(listPreferences);
            userDetailBody.setContactDetails(contactDetailsList);

            // Starts loader 0 with the update callbacks, replacing any loader that is running with
            // that id.
            callForGuestUpdateLoader(userDetailBody);
        }
    }

    /**
     * True when the given body differs, by UserDetailBody.equals, from the body kept by the last
     * successful detail load.
     */
    private boolean checkIfUserHasEditedData(UserDetailBody userDetailBody) {
        //if they dont match then return true else return false
        return !userDetailBody.equals(existingUserBody);
    }

    /**
     * Builds one preference entry that pairs a key from the service key array with its value.
     */
    private Preference addSelectedServicesInPreferences(String preferencesCode, String preferenceValue) {
        Preference preferenceService = new Preference();
        preferenceService.setPreferenceCode(preferencesCode);
        preferenceService.setPreferenceValue(preferenceValue);

        return preferenceService;
    }

    /**
     * Reports a successful save, ends the loading state and posts AccountInfoUpdated on the
     * default EventBus for its subscribers; the dialog is given customDialogListener, like the
     * other dialogs here.
     */
    private void showSuccessPopUp() {
        CustomDialogFragment dialog = CustomDialogFragment.newInstance(getString(R.string.profile_updated_successfully), getActivity().getString(R.string.dialog_sign_in_alert_okay));
        dialog.setListener(customDialogListener);
        dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
        viewEditProfileView.progressBar.findViewById(R.id.progress).setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        EventBus.getDefault().post(new AccountInfoUpdated());
    }


    /**
     * A checked male button gives "M", a checked female button gives "F", and neither checked
     * gives "U".
     */
    private String getSelectedGender() {
        return viewEditProfileView.maleRadioButton.isChecked() ? "M" : viewEditProfileView.femaleRadioButton.isChecked() ? "F" : "U";
    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Listeners are taken only from hosts that implement GeneralSignUpListener; if the host
        // lacks either listener interface, the cast error is swallowed and any field not yet
        // assigned stays null.
        if (context instanceof GeneralSignUpListener) {
            try {
                regisAccountListener = (RegisAccountListener) context;
                callAccountScreenListener = (CallAccountScreenListener) context;
            } catch (ClassCastException e) {
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The Activity overload makes the same assignments on versions below 23; if both overloads
        // run, they assign the same fields from the same host.
        if (android.os.Build.VERSION.SDK_INT < 23 && activity instanceof GeneralSignUpListener) {
            try {
                regisAccountListener = (RegisAccountListener) activity;
                callAccountScreenListener = (CallAccountScreenListener) activity;
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * Implemented by the host activity; onAttach keeps a reference to it.
     */
    public interface CallAccountScreenListener {
        void openAccountScreen();
    }
    /**
     * Uses loader id 0, as callForGuestUpdateLoader does, so restarting one replaces any loader
     * running for the other. The progress bar shows and the window ignores touches until a
     * callback or onDestroyView clears the flag.
     */
    private void callForGuestDetailsLoader() {
        Bundle bundle = new Bundle();

        getLoaderManager().restartLoader(0, bundle, mLoaderGuestDetailsCallbacks);
        viewEditProfileView.progressBar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void callForGuestUpdateLoader(UserDetailBody userDetailBody) {
        Bundle bundle = new Bundle();
        // The body travels as a Parcelable under the key that the update callbacks read in
        // onCreateLoader.
        bundle.putParcelable("userDetailBody", userDetailBody);

        getLoaderManager().restartLoader(0, bundle, mLoaderGuestUpdateCallbacks);
        viewEditProfileView.progressBar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    /**
     * Holds the widget references of one inflated layout along with the helpers that fill, lock,
     * unlock and validate them; it reads and writes the fragment's static service state.
     */
    static class Views {
        EditText firstName, lastName, emailAddress, phoneNumber, addressLine1, pinCode, city, state, country;
        Spinner monthSpinner, dateSpinner;
        TextView firstNameErrorMsg, lastNameErrorMsg, emailErrorMsg, phoneNumberErrorMsg, dobErrorMsg, pincodeErrorMsg, servicesErrorMsg, servicesLabel, optionalLabel, birthdayLabel;
        RadioButton maleRadioButton, femaleRadioButton;
        RadioGroup genderRadioGroup;
        TextView genderErrorMsg;
        LinearLayout servicesContainer, viewProfileButtonContainer;
        ExpandableHeightListView mServicesListView;
        TextView buttonChangePassword, buttonChangeSubcription;
        ProgressBar progressBar;

        public Views(View view) {

            firstName = (EditText) view.findViewById(R.id.fname_edit_text);
            lastName = (EditText) view.findViewById(R.id.lname_edit_text);
            emailAddress = (EditText) view.findViewById(R.id.email_edit_text);
            phoneNumber = (EditText) view.findViewById(R.id.phone_edit_text);
            addressLine1 = (EditText) view.findViewById(R.id.address1_edit_text);
            pinCode = (EditText) view.findViewById(R.id.pincode_edit_text);
            city = (EditText) view.findViewById(R.id.city_edit_text);
            state = (EditText) view.findViewById(R.id.state_edit_text);
            country = (EditText) view.findViewById(R.id.country_edit_text);
            viewProfileButtonContainer = (LinearLayout) view.findViewById(R.id.view_profile_buttons_container);

            monthSpinner = (Spinner) view.findViewById(R.id.spinner_months);
            dateSpinner = (Spinner) view.findViewById(R.id.spinner_dates);

            firstNameErrorMsg = (TextView) view.findViewById(R.id.fname_error_msg_label);
            lastNameErrorMsg = (TextView) view.findViewById(R.id.lname_error_msg_label);
            emailErrorMsg = (TextView) view.findViewById(R.id.email_error_msg_label);
            phoneNumberErrorMsg = (TextView) view.findViewById(R.id.phone_error_msg_label);
            dobErrorMsg = (TextView) view.findViewById(R.id.dob_error_msg_label);

            pincodeErrorMsg = (TextView) view.findViewById(R.id.pincode_error_msg_label);
            servicesErrorMsg = (TextView) view.findViewById(R.id.services_error_msg_label);
            servicesLabel = (TextView) view.findViewById(R.id.servicesLabel);
            optionalLabel = (TextView) view.findViewById(R.id.optionalLabel);
            birthdayLabel = (TextView) view.findViewById(R.id.birthdayLabel);

            maleRadioButton = (RadioButton) view.findViewById(R.id.male_radio_button);
            femaleRadioButton = (RadioButton) view.findViewById(R.id.female_radio_button);
            genderRadioGroup = (RadioGroup) view.findViewById(R.id.gender_radio_group);
            genderErrorMsg = (TextView) view.findViewById(R.id.gender_error_msg_label);

            servicesContainer = (LinearLayout) view.findViewById(R.id.servicesContainer);
            mServicesListView = (ExpandableHeightListView) view.findViewById(R.id.list_select_service);
            buttonChangePassword = (TextView) view.findViewById(R.id.button_change_password);
            buttonChangeSubcription = (TextView) view.findViewById(R.id.button_change_subscription);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);

            // Adds NameInputFilter to the existing filters of both name fields instead of
            // replacing them.
            firstName.setFilters(NameInputFilter.addNameInputFilter(firstName.getFilters()));
            lastName.setFilters(NameInputFilter.addNameInputFilter(lastName.getFilters()));


        }

        /**
         * Both gender buttons start in the semibold font until the radio group listener changes
         * them.
         */
        private void setCustomUI(Context context) {
            ViewUtils.setTypeFace(context, femaleRadioButton, context.getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(context, maleRadioButton, context.getString(R.string.opensans_semibold));
        }


        /**
         * Rebuilds the flags from selectedServicesList, matching each comparison name in lower
         * case or as it is; for example, if the list holds the lower-case form of comparison entry
         * 2, flag 2 is set. With no saved names the first service is checked. A new adapter is
         * created each time, and the saved names are cleared once applied.
         */
        private void setServicesFromServer(Context context) {
            String[] items = new String[servicesList.size()];
            // The static flag array is recreated at the size of the services list on every call.
            checkedItems = new boolean[items.length];

            for (int i = 0; i < checkedItems.length; i++) {
                checkedItems[i] = false;
            }

            for (int i = 0; i < items.length; i++) {
                items[i] = serviceListForComparison.get(i);
                checkedItems[i] = selectedServicesList.contains(serviceListForComparison.get(i).toLowerCase()) || selectedServicesList.contains(serviceListForComparison.get(i));
            }

            if (selectedServicesList.isEmpty()) {
                selectedServicesList.add(serviceListForComparison.get(0));
                checkedItems[0] = true;
            }
            mServiceListAdapter = new ServicesListAdapter(context, R.layout.row_service_layout, servicesList, checkedItems);
            mServicesListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            mServicesListView.setExpanded(true);
            mServicesListView.setAdapter(mServiceListAdapter);

            for (int i = 0; i < checkedItems.length; i++) {
                mServicesListView.setItemChecked(i, checkedItems[i]);
            }

            mServiceListAdapter.notifyDataSetChanged();
            selectedServicesList.clear();
        }

        /**
         * Every check runs, so all failing fields show their errors at once; the result is false
         * if any check failed. The service selection is checked through the static flag array.
         */
        public boolean validateEditText(Context context) {
            boolean validFlag = true;


            if (!ValidationUtil.validateEditText(firstName.getText())) {
                firstNameErrorMsg.setVisibility(View.VISIBLE);
                validFlag = false;
            }

            if (!ValidationUtil.validateEditText(lastName.getText())) {
                lastNameErrorMsg.setVisibility(View.VISIBLE);
                validFlag = false;
            }
            if (!ValidationUtil.validateEditText(emailAddress.getText()) || !ValidationUtil.validateEmail(emailAddress.getText())) {
                emailErrorMsg.setVisibility(View.VISIBLE);
                validFlag = false;
            }
            if (!ValidationUtil.validateEditText(phoneNumber.getText()) || !ValidationUtil.validatePhoneNumber(phoneNumber.getText())) {
                phoneNumberErrorMsg.setVisibility(View.VISIBLE);
                validFlag = false;
            }

            if (!ValidationUtil.validateServiceSelection(checkedItems)) {
                servicesErrorMsg.setVisibility(View.VISIBLE);
                validFlag = false;
            }

            //xor
            if ((monthSpinner.getSelectedItemPosition() == 0) ^ (dateSpinner.getSelectedItemPosition() == 0)) {
                // The birthday is an error only when exactly one of month and day is chosen; both
                // at the placeholder, or both chosen, passes.
                dobErrorMsg.setVisibility(View.VISIBLE);
                validFlag = false;
            }

            return validFlag;
        }

        /**
         * Read-only mode: the button container shows and every input is disabled; the spinner
         * adapters are refreshed so their rows redraw after the change. Both spinners must hold a
         * MonthDaySpinnerAdapter.
         */
        public void setViewProfileUI() {
            viewProfileButtonContainer.setVisibility(View.VISIBLE);
            firstName.setEnabled(false);
            lastName.setEnabled(false);
            emailAddress.setEnabled(false);
            phoneNumber.setEnabled(false);
            addressLine1.setEnabled(false);
            pinCode.setEnabled(false);
            city.setEnabled(false);
            state.setEnabled(false);
            country.setEnabled(false);
            mServicesListView.setEnabled(false);
            maleRadioButton.setEnabled(false);
            femaleRadioButton.setEnabled(false);
            servicesLabel.setEnabled(false);
            optionalLabel.setEnabled(false);
            birthdayLabel.setEnabled(false);
            monthSpinner.setEnabled(false);
            ((MonthDaySpinnerAdapter) monthSpinner.getAdapter()).notifyDataSetChanged();
            dateSpinner.setEnabled(false);
            ((MonthDaySpinnerAdapter) dateSpinner.getAdapter()).notifyDataSetChanged();
        }

        /**
         * Edit mode mirrors view mode: it hides the button container, enables every input and also
         * refreshes the static service adapter.
         */
        public void setEditProfileUI() {
            viewProfileButtonContainer.setVisibility(View.GONE);
            firstName.setEnabled(true);
            lastName.setEnabled(true);
            emailAddress.setEnabled(true);
            phoneNumber.setEnabled(true);
            addressLine1.setEnabled(true);
            pinCode.setEnabled(true);
            city.setEnabled(true);
            state.setEnabled(true);
            country.setEnabled(true);
            mServicesListView.setEnabled(true);
            mServiceListAdapter.notifyDataSetChanged();
            maleRadioButton.setEnabled(true);
            femaleRadioButton.setEnabled(true);
            servicesLabel.setEnabled(true);
            optionalLabel.setEnabled(true);
            birthdayLabel.setEnabled(true);
            monthSpinner.setEnabled(true);
            ((MonthDaySpinnerAdapter) monthSpinner.getAdapter()).notifyDataSetChanged();
            dateSpinner.setEnabled(true);
            ((MonthDaySpinnerAdapter) dateSpinner.getAdapter()).notifyDataSetChanged();
        }

        /**
         * Only non-empty server values are written, so an empty value leaves whatever the field
         * already showed.
         */
        private void setData(UserDetailBody userDetailBody, Context context) {
            if (userDetailBody.getFirstName() != null && !TextUtils.isEmpty(userDetailBody.getFirstName()))
                firstName.setText(userDetailBody.getFirstName());

            if (userDetailBody.getLastName() != null && !TextUtils.isEmpty(userDetailBody.getLastName()))
                lastName.setText(userDetailBody.getLastName());

            if (userDetailBody.getEmailAddress() != null && !TextUtils.isEmpty(userDetailBody.getEmailAddress()))
                emailAddress.setText(userDetailBody.getEmailAddress());

            // The first contact with a phone number wins; the primary contact record is used only
            // when the contact list is null or empty.
            String phoneNumberText = "";
            if (userDetailBody.getContactDetails() != null && userDetailBody.getContactDetails().size() > 0) {
                for (int i = 0; i < userDetailBody.getContactDetails().size(); i++) {
                    if (userDetailBody.getContactDetails().get(i).getPhoneNumber() != null) {
                        phoneNumberText = userDetailBody.getContactDetails().get(i).getPhoneNumber();
                        break;
                    }
                }
            } else {
                if (userDetailBody.getPrimaryContactDetails() != null && !TextUtils.isEmpty(userDetailBody.getPrimaryContactDetails().getPhoneNumber())) {
                    phoneNumberText = userDetailBody.getPrimaryContactDetails().getPhoneNumber();
                }
            }
            phoneNumber.setText(phoneNumberText);

            String genderValue = userDetailBody.getGender();
            // A null gender leaves the buttons as they were; "U" clears both, "F" checks female,
            // and any other value checks male.
            if (genderValue != null) {
                if (genderValue.trim().equalsIgnoreCase("U")) {
                    maleRadioButton.setChecked(false);
                    femaleRadioButton.setChecked(false);
                } else if (genderValue.trim().equalsIgnoreCase("F")) {
                    maleRadioButton.setChecked(false);
                    femaleRadioButton.setChecked(true);
                } else {
                    maleRadioButton.setChecked(true);
                    femaleRadioButton.setChecked(false);
                }
            }

            if (userDetailBody.getBirthday() != null && !TextUtils.isEmpty(userDetailBody.getBirthday())) {
                // The birthday is parsed with this fixed pattern; a value that does not match is
                // logged and leaves the spinners unchanged.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
                try {
                    Date date = simpleDateFormat.parse(userDetailBody.getBirthday());
                    String month = (String) DateFormat.format("MM", date);
                    String day = (String) DateFormat.format("dd", date);
                    final MonthDaySpinnerAdapter adapter = (MonthDaySpinnerAdapter) dateSpinner.getAdapter();
                    // The month number is used directly as the spinner position because of the
                    // placeholder at 0; for example, a month part of 03 selects position 3. The
                    // tag is set to the same number so that the month listener does not rebuild
                    // the days.
                    monthSpinner.setSelection(Integer.valueOf(month));
                    monthSpinner.setTag(Integer.valueOf(month));
                    // Day entries are appended to the date adapter, and the day number then
                    // selects its own position; for example, a day part of 15 selects position 15.
                    for (int i = 1; i <= DateUtils.getDaysinMonth(Integer.valueOf(month)); i++) {
                        adapter.add(String.valueOf(i));
                    }
                    dateSpinner.setSelection(Integer.valueOf(day));
                    adapter.notifyDataSetChanged();

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (userDetailBody.getAddress1() != null && !TextUtils.isEmpty(userDetailBody.getAddress1()))
                addressLine1.setText(userDetailBody.getAddress1());

            if (userDetailBody.getPostalCode() != null && !TextUtils.isEmpty(userDetailBody.getPostalCode()))
                pinCode.setText(userDetailBody.getPostalCode());

            if (userDetailBody.getCity() != null && !TextUtils.isEmpty(userDetailBody.getCity()))
                city.setText(userDetailBody.getCity());
            if (userDetailBody.getState() != null && !TextUtils.isEmpty(userDetailBody.getState()))
                state.setText(userDetailBody.getState());

            // A server code of CA shows as CANADA; other codes are shown as they are.
            if (userDetailBody.getCountryCode() != null && !TextUtils.isEmpty(userDetailBody.getCountryCode())) {
                if (userDetailBody.getCountryCode().equalsIgnoreCase(CAN_COUNTRY_KEY)) {
                    country.setText(CAN_COUNTRY_VALUE);
                } else {
                    //TODO check if it works for others.
                    country.setText(userDetailBody.getCountryCode());
                }
            }

            // Up to four service preference values are collected, skipping empty values and
            // duplicates; setServicesFromServer then turns them into checked rows.
            if (userDetailBody.getPreferences() != null) {
                if (userDetailBody.getPreferenceValidValue("CI_SERV_1") != null) {
                    String service = userDetailBody.getPreferenceValue("CI_SERV_1");
                    if (!TextUtils.isEmpty(service) && !selectedServicesList.contains(service)) {
                        selectedServicesList.add(service);
                    }
                }

                if (userDetailBody.getPreferenceValidValue("CI_SERV_2") != null) {
                    String service = userDetailBody.getPreferenceValue("CI_SERV_2");
                    if (!TextUtils.isEmpty(service) && !selectedServicesList.contains(service)) {
                        selectedServicesList.add(service);
                    }
                }

                if (userDetailBody.getPreferenceValidValue("CI_SERV_3") != null) {
                    String service = userDetailBody.getPreferenceValue("CI_SERV_3");
                    if (!TextUtils.isEmpty(service) && !selectedServicesList.contains(service)) {
                        selectedServicesList.add(service);
                    }
                }

                if (userDetailBody.getPreferenceValidValue("CI_SERV_4") != null) {
                    String service = userDetailBody.getPreferenceValue("CI_SERV_4");
                    if (!TextUtils.isEmpty(service) && !selectedServicesList.contains(service)) {
                        selectedServicesList.add(service);
                    }
                }
            }
            // Must run after the preferences are gathered, because it reads selectedServicesList
            // and then clears it.
            setServicesFromServer(context);
        }
    }
}
