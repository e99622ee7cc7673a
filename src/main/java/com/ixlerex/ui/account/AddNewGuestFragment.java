/*
 * Shows a form for adding, editing or deleting one guest in the user's check-in guest list, with
 * first and last name fields and a multi-select list of services. Static fields carry the form's
 * state from the click handlers into the loader callbacks: checkedItems, selectedServicesList,
 * addedOrEditedGuest, editGuestPosition and deleteGuestPosition. Saving validates the fields, then
 * buildProfileData rejects duplicates, then callForPreferencesLoader starts a
 * PreferencesUpdateLoader built from that state. onLoadFinished updates RegisProfileManager's list
 * and posts a message to handler, which moves to another screen through the host activity's
 * listeners. Deleting uses the same loader, with deleteGuestPosition set instead.
 */
package com.ixlerex.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.adapter.ServicesListAdapter;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.ContactDetails;
import com.ixlerex.data.Guest;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.PreferencesUpdateLoader;
import com.ixlerex.ui.ErrorMessageDialogFragment;
import com.ixlerex.ui.profile.NameInputFilter;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.ui.view.ExpandableHeightListView;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisProfileManager;
import com.ixlerex.util.RegisUserProfileManager;
import com.ixlerex.util.ValidationUtil;
import com.ixlerex.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AddNewGuestFragment extends BaseFragment
        implements CustomDialogFragment.CustomDialogListener {


    /**
     * Argument keys written by newInstance. Several methods read the guest back with the literal
     * "guest", which is the same key.
     */
    private static final String GUEST_KEY = "guest";
    private static final String GUEST_POSITION = "guest_position";

    /**
     * Joins service names in a guest's stored service string. For example "A & B" splits into
     * ["A", "B"].
     */
    private static final String SERVICE_SEPERATOR_STRING = " & ";

    public static final String TAG = AddNewGuestFragment.class.getSimpleName();

    /**
     * Static, so every instance shares it. setCustomUI rebuilds it and the item-click listener
     * updates its checked state.
     */
    private static ServicesListAdapter mServiceListAdapter;

    private MyGuestsFragment.CallAddNewGuestListener callAddNewGuestListener;
    private CallMyGuestListener callMyGuestListener;

    /**
     * Holds one flag per service row. The initial length of 5 is replaced by setCustomUI with an
     * array sized to servicesList. The same array goes to the adapter, to ValidationUtil and to
     * the loader.
     */
    private static boolean[] checkedItems = new boolean[5];
    /**
     * The edited guest's names. These are set only when a non-null guest argument is present, and
     * buildProfileData compares against them to decide whether an edit needs a duplicate check.
     */
    private static String prevoiusFirstName = null;
    private static String prevoiusSecondName = null;
    /**
     * Limits new guests only. onAddGuestsButtonClicked skips the limit when a guest argument is
     * present.
     */
    private static int MAX_GUEST_COUNT = 5;


    /**
     * Service names from the salon_service_list resource. Arrays.asList makes the list fixed-size,
     * so it is only read.
     */
    private static List<String> servicesList;
    private Views viewAddGuest;
    /**
     * The guest that the loader sends. buildProfileData sets it when saving, and
     * onDeleteGuestClicked sets it from the arguments.
     */
    private static Guest addedOrEditedGuest = null;
    /**
     * A value of -1 means no edit or no delete. onLoadFinished takes the delete path when
     * deleteGuestPosition is not -1. Otherwise it edits when editGuestPosition is not -1 and adds
     * when it is.
     */
    private static int editGuestPosition = -1;
    private static int deleteGuestPosition = -1;
    private static boolean isValid = false;
    /**
     * Service names currently selected, matched case-insensitively against servicesList. The list
     * is static, so it outlives a single view until onDestroy or buildProfileData clears it.
     */
    private static ArrayList<String> selectedServicesList = new ArrayList<>();
    /**
     * The guest passed in for editing, or null when adding. handler uses it to remove the deleted
     * guest from the local list.
     */
    Guest mGuest;
    private ArrayList<Integer> guestViewState;
    private boolean mHasUpdatedProfileInformation = false;
    /**
     * Flag indicating if a guest was removed from the user's profile's guest list.
     */
    private boolean mDidRemoveGuestFromProfile = false;
    /**
     * Allows at most one automatic retry per user action. Each user-initiated request resets it to
     * false before starting the loader.
     */
    private boolean mPreferencesRetried = false;

    /**
     * Both name fields share this watcher.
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
            // Styling errors are swallowed so that updateUI still runs after every edit.
            try {


                // Compares hash codes to tell which field's Editable changed. The text size goes
                // from 12sp to 16sp once the field holds text, so typing the first letter switches
                // 12 to 16, and clearing the field switches it back.
                if (viewAddGuest.firstName.getText().hashCode() == s.hashCode()) {
                    viewAddGuest.firstName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (s.length() > 0 ? 16 : 12));
                }

                if (viewAddGuest.lastName.getText().hashCode() == s.hashCode()) {
                    viewAddGuest.lastName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (s.length()>0?16:12));
                }

                ViewUtils.setTypeFace(getActivity(), viewAddGuest.firstName
                        , getActivity().getString(R.string.opensans_regular)
                        , getActivity().getString(R.string.opensans_semibold));
                ViewUtils.setTypeFace(getActivity(), viewAddGuest.lastName
                        , getActivity().getString(R.string.opensans_regular)
                        , getActivity().getString(R.string.opensans_semibold));
            }catch (Exception e){}
            // Runs on every keystroke, so any error labels and colours set by validateEditText
            // disappear as soon as the user edits a name.
            updateUI();
        }
    };

    /**
     * Passing a null guest with position -1 opens the screen in add mode. handler does this after
     * a delete.
     */
    public static AddNewGuestFragment newInstance(Guest guest, int position) {
        AddNewGuestFragment addGuestFragment = new AddNewGuestFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(GUEST_KEY, guest);
        bundle.putInt(GUEST_POSITION, position);
        addGuestFragment.setArguments(bundle);
        return addGuestFragment;
    }

    /**
     * TextUtils.split returns an empty array for an empty string, so an empty service string gives
     * an empty list rather than a list holding one empty name.
     */
    public static ArrayList<String> getServiceListFromDelimitedString(String delimitedString) {
        String[] s = TextUtils.split(delimitedString, SERVICE_SEPERATOR_STRING);
        return new ArrayList<>(Arrays.asList(s));
    }

    public AddNewGuestFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Casts the host to both listener interfaces. A host that lacks either interface throws
     * ClassCastException here.
     */
    @Override
    protected void onValidActivityAttached(Context context) {
        super.onValidActivityAttached(context);
        callMyGuestListener = (CallMyGuestListener) context;
        callAddNewGuestListener = (MyGuestsFragment.CallAddNewGuestListener) context;
    }

    /**
     * Resets the name fields to their normal state. The services error label is left as it is.
     */
    private void updateUI() {
        // Hide the error message fields.
        viewAddGuest.firstNameErrorMsg.setVisibility(View.GONE);
        viewAddGuest.lastNameErrorMsg.setVisibility(View.GONE);
        // Adjust colors to primary color.
        viewAddGuest.firstName.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));
        viewAddGuest.lastName.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_new_guest, container, false);
    }

    /**
     * Order matters here. servicesList must be loaded before setCustomUI sizes checkedItems from
     * it, and setGuestData runs afterwards to rebuild the list from the edited guest's services.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewAddGuest = new Views(view);
        getActivity().setTitle(getString(R.string.my_guests_title));
        // Clears positions that a previous instance left in the static fields.
        editGuestPosition = -1;
        deleteGuestPosition = -1;
        /** Gets the list of services. */
        String[] servicesArray = getResources().getStringArray(R.array.salon_service_list);
        servicesList = Arrays.asList(servicesArray);

        viewAddGuest.firstName.addTextChangedListener(userFieldTextWatcher);
        viewAddGuest.lastName.addTextChangedListener(userFieldTextWatcher);

        /** Sets the custom UI */
        viewAddGuest.setCustomUI(getActivity());

        /** If user has clicked on a guest item in the list, this checks and sets it's
         values*/
        if (getArguments() != null && getArguments().containsKey(GUEST_KEY)) {
            // containsKey is true even when newInstance stored a null guest, so mGuest can be null
            // here.
            mGuest = getArguments().getParcelable(GUEST_KEY);
            if(mGuest!=null) {
                prevoiusFirstName = mGuest.getFirstName();
                prevoiusSecondName = mGuest.getLastName();
            }
            // Editing a guest.
            editGuestPosition = getArguments().getInt(GUEST_POSITION);
            if (mGuest != null ) {
                viewAddGuest.buttonAddGuest.setText(R.string.done);
                viewAddGuest.deleteGuestText.setVisibility(View.VISIBLE);
                viewAddGuest.setGuestData(getActivity(), mGuest);
            }
        }

        /** Sets onclicklistener for the services list in the Add/Edit guest pages*/
        viewAddGuest.mServicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Flips the tapped row's flag: an unchecked row becomes checked, and a checked row
                // becomes unchecked.
                boolean isChecked;
                if (checkedItems[position]) {
                    isChecked = false;
                } else {
                    isChecked = true;
                }
                if (isChecked) {
                    String selectedFromList = (servicesList.get(position));
                    // Shampoo and the supercut service exclude each other. Checking shampoo
                    // unchecks and deselects supercut through updateServicesList, and the reverse
                    // also holds.
                    if (selectedFromList.equalsIgnoreCase(getString(R.string.shampoo_service))) {
                        updateServicesList(getString(R.string.supercut_service_with_special_char));
                    } else if (selectedFromList.equalsIgnoreCase(getString(R.string.supercut_service_with_special_char))) {
                        updateServicesList(getString(R.string.shampoo_service));
                    }
                    checkedItems[position] = isChecked;
                    selectedServicesList.add(selectedFromList);
                } else {
                    checkedItems[position] = isChecked;
                    // List.remove(Object) drops only the first equal entry, so a name selected
                    // twice would stay selected once.
                    selectedServicesList.remove(servicesList.get(position));
                }

                // Pushes the flags to both the ListView and the adapter so that the rows match
                // checkedItems, including any row that updateServicesList just unchecked.
                for (int counter = 0; counter < checkedItems.length; counter++) {
                    viewAddGuest.mServicesListView.setItemChecked(counter, checkedItems[counter]);
                }
                mServiceListAdapter.updateCheckedState(checkedItems);
                mServiceListAdapter.notifyDataSetChanged();
            }

        });

        viewAddGuest.buttonAddGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddGuestsButtonClicked();
            }
        });

        /** Delete Guest button click listener */
        viewAddGuest.deleteGuestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteGuestClicked();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Moves the edit position into deleteGuestPosition so that onLoadFinished takes the delete
     * branch, while the loader receives -1 as the edit position. The guest from the arguments
     * becomes the guest sent with the request.
     */
    private void onDeleteGuestClicked() {
        addedOrEditedGuest = null;
        selectedServicesList.clear();
        deleteGuestPosition = editGuestPosition;
        editGuestPosition = -1;
        if (getArguments().getParcelable("guest") != null) {
            addedOrEditedGuest = getArguments().getParcelable("guest");
        }
        mPreferencesRetried = false;
        callForPreferencesLoader();
    }

    /**
     * Finds the first service equal to comparator, ignoring case. It removes that service from the
     * selection and clears its flag. count tracks the matching index. If nothing matches, nothing
     * changes.
     */
    private void updateServicesList(String comparator) {
        int count = 0;
        for (String item : servicesList) {
            if (item.equalsIgnoreCase(comparator)) {
                selectedServicesList.remove(item);
                checkedItems[count] = false;
                break;
            }
            count++;
        }
    }

    // Handles click event for "Done" button and validate the data
    private void onAddGuestsButtonClicked() {
        hideKeyboard();
        // The limit applies only in add mode. For example, with 5 guests already listed, adding
        // shows the toast and skips validation, but editing one of them still proceeds.
        if (RegisProfileManager.getUserListForCheckIn().size() >= MAX_GUEST_COUNT
                && getArguments().getParcelable("guest") == null) {
            Toast.makeText(getActivity(), getString(R.string.you_can_add_max_5_guests), Toast.LENGTH_LONG).show();
        } else if (viewAddGuest.validateEditText(getActivity())) {
            saveProfileData();
        }
    }


    /**
     * if data is valid call the profile data save network call
     */
    private void saveProfileData() {
        // Hide virtual keyboard if shown.
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        // Show progress spinner and background overlay.
        getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.progressBackground).setVisibility(View.VISIBLE);

        try {
            boolean isValidData = buildProfileData(true);
            if (!isValidData) {
                getView().findViewById(R.id.progress).setVisibility(View.GONE);
                getView().findViewById(R.id.progressBackground).setVisibility(View.GONE);
                showDialog();
                callMyGuestListener.addGuestButtonClicked();
            } else {
                mPreferencesRetried = false;
                callForPreferencesLoader(); // para ma call ang loader
            }
        } catch (IllegalArgumentException e) {
            getView().findViewById(R.id.progress).setVisibility(View.GONE);
            getView().findViewById(R.id.progressBackground).setVisibility(View.GONE);
            DialogFragment dialog = ErrorMessageDialogFragment.newInstance(e.getMessage());
            dialog.show(getFragmentManager(), getString(R.string.error_dialog));
        }
    }

    /**
     * Uses a transaction from the activity's own FragmentManager rather than the one used for the
     * error dialog. Its yes and no callbacks in this class do nothing.
     */
    private void showDialog() {
        CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(
                getContext().getString(R.string.guest_already_exists)
                , getContext().getString(R.string.dialog_sign_in_alert_okay));
        customDialogFragment.setListener(this);
        customDialogFragment.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");

    }


    /**
     * The phone number is the first contact detail with a non-null phone. If there are no contact
     * details, it is the primary contact's phone when that is non-empty, and otherwise an empty
     * string. Duplicates are found with Guest.equals against the check-in list. When editing, the
     * check runs only if a name changed ignoring case, so renaming "Ann Lee" to "ann lee" returns
     * true without a check. Both branches clear selectedServicesList.
     */
    private boolean buildProfileData(boolean isValid) {
        boolean isValidData = isValid;
        String fName = this.viewAddGuest.firstName.getText().toString();
        String lName = this.viewAddGuest.lastName.getText().toString();
        ArrayList<String> selectedServices = selectedServicesList;
        String contactNumber = "";

        if (RegisUserProfileManager.getUserProfile().getContactDetails() != null
                && RegisUserProfileManager.getUserProfile().getContactDetails().size() > 0) {
            for (int i = 0; i < RegisUserProfileManager.getUserProfile().getContactDetails().size(); i++) {
                if (((ContactDetails) RegisUserProfileManager.getUserProfile().getContactDetails().get(i))
                        .getPhoneNumber() != null) {
                    contactNumber = ((ContactDetails) RegisUserProfileManager.getUserProfile()
                            .getContactDetails().get(i)).getPhoneNumber();
                    break;
                }
            }
        } else if (RegisUserProfileManager.getUserProfile().getPrimaryContactDetails() != null
                && !TextUtils.isEmpty(RegisUserProfileManager.getUserProfile()
                .getPrimaryContactDetails().getPhoneNumber())) {
            contactNumber = RegisUserProfileManager.getUserProfile()
                    .getPrimaryContactDetails().getPhoneNumber();
        }
        Guest currentProfile = new Guest(fName, lName, selectedServices, contactNumber, isValid);
        addedOrEditedGuest = currentProfile;
        // A null guest argument means add mode, and every new guest is checked for duplicates.
        if (getArguments().getParcelable("guest") == null) { // Check if a guest is added
            ArrayList<Guest> guestList = RegisProfileManager.getUserListForCheckIn();
            for (Guest guest : guestList) {
                if (currentProfile.equals(guest)) {
                    isValidData = false;
                    break;
                }
            }
            selectedServicesList.clear();
        } else { // A guest is edited, check if edited guest is changed to restrict duplicate names
            boolean isNameChanged = (prevoiusFirstName != null
                    && !prevoiusFirstName.equalsIgnoreCase(fName))
                    || (prevoiusSecondName != null
                    && !prevoiusSecondName.equalsIgnoreCase(lName));
            if (isNameChanged) {
                ArrayList<Guest> guestList = RegisProfileManager.getUserListForCheckIn();
                for (Guest guest : guestList) {
                    if (currentProfile.equals(guest)) {
                        isValidData = false;
                        break;
                    }
                }
            } else {
                isValidData = true;
            }
            selectedServicesList.clear();
        }
        return isValidData;
    }


    @Override
    public void yesSelected(int requestCode) {
    }

    @Override
    public void noSelected(int requestCode) {
    }

    public interface CallMyGuestListener {
        void addGuestButtonClicked();
    }

    private void addGuestInList() {
        RegisProfileManager.addUsersGuest(addedOrEditedGuest);
    }

    /**
     * Updates the current user's profile preferences.
     */
    private void callForPreferencesLoader() {
        // Touches are blocked while the update request runs. onLoadFinished clears this flag on
        // success and on errors that are not retried.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Bundle bundle = new Bundle();
        getLoaderManager().restartLoader(0, bundle, mLoaderPreferenceUpdateCallbacks);
    }

    /**
     * One callback object serves saves, edits, deletes and the retry.
     */
    LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>> mLoaderPreferenceUpdateCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>>() {
        private Bundle args;

        @Override
        public Loader<LoaderResult<BaseModel>> onCreateLoader(int id, Bundle args) {
            this.args = args;
            // ValidationUtil turns the guest, the two positions and checkedItems into the
            // preferences list to send, so these must be set before the loader is restarted.
            return new PreferencesUpdateLoader(getActivity(),
                    ValidationUtil.getUpdatedGuestPreferencesList1(getContext(),
                            addedOrEditedGuest, editGuestPosition, deleteGuestPosition, checkedItems));
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<BaseModel>> loader, LoaderResult<BaseModel> data) {
            View view = getView();
            // Once the view is gone the result is ignored, and onDestroyView has already cleared
            // the touch block.
            if (view != null) {
                // Remove progress spinner and background overlay.
                getView().findViewById(R.id.progress).setVisibility(View.GONE);
                getView().findViewById(R.id.progressBackground).setVisibility(View.GONE);
                if (data.getError() != null) {
                    // The request is retried once when the error description matches this exact
                    // text. Other errors, or a repeat, end here without a retry.
                    if (data.getError().getDescription().equals("Error processing request") && !mPreferencesRetried) {
                        mPreferencesRetried = true;
                        callForPreferencesLoader();
                    } else {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                } else {
                    BaseModel model = data.getData();
                    // The token is stored only when one is present and the response code equals
                    // "000" ignoring case.
                    if ((model.getToken() != null) && model.getResponseCode().equalsIgnoreCase("000")) {
                        RegisPreferences.setUpdatedToken(model.getToken());
                    }
                    // The delete path is chosen by the position set in onDeleteGuestClicked, and
                    // it leaves RegisProfileManager's list for handler to update through mGuest.
                    if (deleteGuestPosition != -1) {
                        // Code call for delete, call myGuest page
                        Log.e("ADDGUESTFRAGMENT", "DELELTED!!!");
                        handler.sendEmptyMessage(2);
                    } else {
                        Log.e("ADDGUESTFRAGMENT", "ADDED or EDITED!!!");
                        // Update the edited guest, or add the new guest to the user's guest list
                        if (editGuestPosition != -1) {
                            // Replaces the guest passed in for editing with the newly built guest.
                            RegisProfileManager.editUsersGuest((Guest) getArguments().getParcelable("guest")
                                    , addedOrEditedGuest);
                        } else {
                            addGuestInList();
                        }
                        // Show the my guests page
                        handler.sendEmptyMessage(3);
                    }
                    // Re-enable touches for the window.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<BaseModel>> loader) {

        }
    };

    /**
     * This Handler has no explicit Looper, so it uses the looper of the thread that constructs the
     * fragment. Message 2 finishes a delete and message 3 finishes an add or edit.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // Delete Process.
                if (mGuest != null) {
                    if (RegisProfileManager.getUserListForCheckIn().size() > 0) {
                        ArrayList<Guest> guestList = RegisProfileManager.getUserListForCheckIn();
                        if (mGuest != null && guestList != null) {
                            if (guestList.contains(mGuest)) {
                                guestList.remove(mGuest);
                            }
                            RegisProfileManager.updateUserGuestList(guestList);
                        }
                    }

                    if (RegisProfileManager.getUserListForCheckIn() != null
                            && RegisProfileManager.getUserListForCheckIn().size() == 0) {

                        callAddNewGuestListener.addNewGuestButtonClicked(null, -1);
                    } else {
                        callMyGuestListener.addGuestButtonClicked();
                    }
                } else {
                    callAddNewGuestListener.addNewGuestButtonClicked(null, -1);
                }
            } else if (msg.what == 3) {
                // The spinner was already hidden in onLoadFinished, and hiding it again does no
                // harm.
                getView().findViewById(R.id.progress).setVisibility(View.GONE);
                getView().findViewById(R.id.progressBackground).setVisibility(View.GONE);
                callMyGuestListener.addGuestButtonClicked();
            }
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving while the request runs destroys its loader, so no result clears the flag.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static selection means the next screen starts with only the default first
        // service checked.
        selectedServicesList.clear();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the items both when the menu is created and every time it is prepared.
        if (menu != null) {
            hideSearchItems(menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            hideSearchItems(menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each item is looked up first, so a menu without some of these ids is left unchanged for
     * those ids.
     */
    public void hideSearchItems(Menu menu) {
        if (menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search)
                    .setVisible(false);
        }
        if (menu.findItem(R.id.action_list) != null) {
            menu.findItem(R.id.action_list)
                    .setVisible(false);
        }
        if (menu.findItem(R.id.action_search_home) != null) {
            menu.findItem(R.id.action_search_home)
                    .setVisible(false);
        }
        if (menu.findItem(R.id.action_logout) != null) {
            menu.findItem(R.id.action_logout)
                    .setVisible(false);
        }
    }

    /**
     * Static nested holder for the layout's widgets. Its methods read and replace the outer
     * class's static fields directly.
     */
    static class Views {

        EditText firstName;
        EditText lastName;

        TextView firstNameErrorMsg;
        TextView lastNameErrorMsg;
        TextView servicesErrorMessage;

        ExpandableHeightListView mServicesListView;

        TextView buttonAddGuest;
        TextView deleteGuestText;

        public Views(View rootView) {
            firstName = (EditText) rootView.findViewById(R.id.fname_edit_text);
            lastName = (EditText) rootView.findViewById(R.id.lname_edit_text);
            // NameInputFilter is added to the filters the field already has, so those filters
            // still apply.
            firstName.setFilters(NameInputFilter.addNameInputFilter(firstName.getFilters()));
            lastName.setFilters(NameInputFilter.addNameInputFilter(lastName.getFilters()));
            firstNameErrorMsg = (TextView) rootView.findViewById(R.id.fname_error_msg_label);
            lastNameErrorMsg = (TextView) rootView.findViewById(R.id.lname_error_msg_label);
            mServicesListView = (ExpandableHeightListView) rootView.findViewById(R.id.list_select_service);
            servicesErrorMessage = (TextView) rootView.findViewById(R.id.services_error_msg_label);
            buttonAddGuest = (TextView) rootView.findViewById(R.id.button_add_guest);
            deleteGuestText = (TextView) rootView.findViewById(R.id.delete_guest_label);
        }

        /**
         * Rebuilds checkedItems from selectedServicesList, ignoring case. For example, services
         * [A, B, C] with ["b"] selected give [false, true, false]. If nothing is selected, the
         * first service is selected by default. A new adapter then replaces the static one, and
         * the ListView's checked rows are synced.
         */
        private void setCustomUI(Context displayContext) {
            String[] servicesArray = new String[servicesList.size()];
            checkedItems = new boolean[servicesArray.length];
            for (int i = 0; i < checkedItems.length; i++) {
                checkedItems[i] = false;
            }

            for (int i = 0; i < servicesArray.length; i++) {
                servicesArray[i] = servicesList.get(i);
                for (String item : selectedServicesList) {
                    if (item.equalsIgnoreCase(servicesList.get(i))) {
                        checkedItems[i] = true;
                    }
                }
            }

            // Check the first service by default if no service is selected.
            if (selectedServicesList.isEmpty()) {
                selectedServicesList.add(servicesList.get(0));
                checkedItems[0] = true;
            }

            mServiceListAdapter = new ServicesListAdapter(displayContext, R.layout.row_service_layout,
                    servicesList, checkedItems);
            mServicesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mServicesListView.setExpanded(true);
            mServicesListView.setAdapter(mServiceListAdapter);

            for (int i = 0; i < checkedItems.length; i++) {
                mServicesListView.setItemChecked(i, checkedItems[i]);
            }
            mServiceListAdapter.notifyDataSetChanged();
        }

        /**
         * Replaces the static selection with a new list parsed from the guest's service string, so
         * the default first service added by the earlier setCustomUI call is dropped. setCustomUI
         * then runs again from the parsed names.
         */
        private void setGuestData(Context displayContext, Guest guest) {
            this.firstName.setText(guest.getFirstName());
            this.lastName.setText(guest.getLastName());
            String serviceText = guest.getSelectedServiceString();
            //Set the locally cached service list
            selectedServicesList = getServiceListFromDelimitedString(serviceText);

            if (servicesList != null) {
                // Sets the custom UI
                setCustomUI(displayContext);
            }
        }

        /**
         * Runs every check without stopping early, so each failing field shows its error together.
         * The last check rejects a guest whose first and last names both match the signed-in
         * user's own names, ignoring case. It returns true only when all four checks pass.
         */
        public boolean validateEditText(Context context) {
            boolean result = true;
            if (!ValidationUtil.validateEditText(firstName.getText())) {
                // Change the elements color.
                this.firstName.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                this.firstNameErrorMsg.setVisibility(View.VISIBLE);
                result = false;
            }

            if (!ValidationUtil.validateEditText(lastName.getText())) {
                // Change the elements color.
                this.lastName.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                this.lastNameErrorMsg.setVisibility(View.VISIBLE);
                result = false;
            }

            if (!ValidationUtil.validateServiceSelection(checkedItems)) {
                this.servicesErrorMessage.setVisibility(View.VISIBLE);
                result = false;
            }

            if (RegisUserProfileManager.getUserProfile() != null
                    && RegisUserProfileManager.getUserProfile().getFirstName() != null
                    && RegisUserProfileManager.getUserProfile().getLastName() != null
                    && firstName.getText().toString().equalsIgnoreCase(
                    RegisUserProfileManager.getUserProfile().getFirstName())
                    && lastName.getText().toString().equalsIgnoreCase(
                    RegisUserProfileManager.getUserProfile().getLastName())) {
                result = false;
                Toast.makeText(context, context.getString(R.string.guest_already_exists)
                        , Toast.LENGTH_LONG).show();
            }

            return result;
        }
    }

}
