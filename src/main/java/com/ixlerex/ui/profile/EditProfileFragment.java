/*
 * Lets the user edit their own profile and a list of guest profiles on one screen, then validates
 * and saves them. The views hold the working copy: buildProfileData reads the user area and each
 * guest row into a ProfileData, and displayProfileData writes one back, rebuilding every guest row
 * from scratch. onPause and onSaveInstanceState capture the views into profileData, along with
 * which rows are expanded. onResume then redisplays them and starts any pending photo load.
 * guestActingOn records which row a photo pick or service dialog came from, with -1 for the user,
 * so that the result lands in that row.
 */
package com.ixlerex.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerex.R;
import com.ixlerex.data.Guest;
import com.ixlerex.data.ProfileData;
import com.ixlerex.service.RegisDeleteImagesService;
import com.ixlerex.ui.ErrorMessageDialogFragment;
import com.ixlerex.ui.account.ViewEditProfileFragment;
import com.ixlerex.ui.view.SalonDetailDropdownView;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.BitmapUtils;
import com.ixlerex.util.RegisProfileManager;
import com.ixlerex.util.SaveImageFromUri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class EditProfileFragment extends Fragment {

    /**
     * Joins a service list into the single text of a dropdown and splits it back out. For example,
     * ["Cut", "Color"] becomes "Cut & Color" and returns to two entries. A service name that
     * itself contains " & " would come back as two entries.
     */
    private static final String SERVICE_SEPERATOR_STRING = " & ";
    /**
     * One entry per guest row, in container order: 1 if the row's detail area was shown when
     * captured and 0 otherwise. displayProfileData applies it only when its size equals the guest
     * count.
     */
    private ArrayList<Integer> guestViewState;
    /**
     * Index of the guest row the current photo pick or service dialog belongs to. The value -1
     * means the user's own fields.
     */
    private int guestActingOn = -1;
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;

    private static final String GUEST_ACTING_ON_KEY = "guestActingOn";
    private static final String SERVICE_SELECT_DIALOG_TEXT = "serviceSelectDialog";
    private static final String GUEST_VIEW_STATE_KEY = "guestViewState";
    private static final String PROFILE_KEY = "profileKey";
    private static final String IMAGE_ERROR_TEXT ="imageError";

    View.OnClickListener profilePicClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Guest rows carry their row view under the guest_row tag. The user's photo container
            // gets no such tag here, so indexOfChild receives null and returns -1, which the code
            // treats as the user.
            guestActingOn = getGuestIndex((View) v.getTag(R.id.guest_row));
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_photo)), SELECT_PICTURE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to 0, the first guest row, when the key is absent.
            guestActingOn = savedInstanceState.getInt(GUEST_ACTING_ON_KEY, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(GUEST_ACTING_ON_KEY, guestActingOn);
        // Builds without validation, so half-typed fields are kept and errors are not thrown while
        // saving state.
        outState.putParcelable(PROFILE_KEY, buildProfileData(false));
        // Must run before the put below, because it replaces guestViewState with a fresh list read
        // from the current rows.
        setGuestViewState();
        outState.putIntegerArrayList(GUEST_VIEW_STATE_KEY, guestViewState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_profile_fragment, container, false);
        v.findViewById(R.id.edit_profile_photo_container).setOnClickListener(profilePicClickListener);
        v.findViewById(R.id.add_guest_profile_button).setOnClickListener(addGuestClickListener);
        v.findViewById(R.id.user_select_service_view).setOnClickListener(new SelectServiceClickListener());

        if(Build.VERSION.SDK_INT <= 10){
            final EditText editText = (EditText) v.findViewById(R.id.phone_number_edit_text);
            // On these older platforms the phone field is capped at 12 characters. For example,
            // "555-123-4567" is exactly 12 characters long.
            editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(12)});
        }
        if(Build.VERSION.SDK_INT >= 21){
            ((EditText) v.findViewById(R.id.phone_number_edit_text)).addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        }else{
            ((EditText) v.findViewById(R.id.phone_number_edit_text)).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }
        // Restored state takes priority over the stored profile, so unsaved edits survive
        // recreation. With neither source available, profileData stays null and onResume shows the
        // empty layout.
        if(savedInstanceState != null){
            profileData = (ProfileData) savedInstanceState.getParcelable(PROFILE_KEY);
        }else{
            if(RegisProfileManager.isProfileCreated()){
                profileData = RegisProfileManager.getUserProfile();
            }
        }

        TextView fname = (TextView) v.findViewById(R.id.firstname_edit_text);
        fname.setFilters(NameInputFilter.addNameInputFilter(fname.getFilters()));
        TextView lname = (TextView) v.findViewById(R.id.lastname_edit_text);
        lname.setFilters(NameInputFilter.addNameInputFilter(lname.getFilters()));

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                // Only the Uri is stored here. The image is loaded in onResume, which runs after
                // this callback, once the views have been redisplayed.
                selectedImageUri = data.getData();
                mHasUpdatedProfileInformation = true;
                mAddedProfilePicture = true;
            }
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_profile_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result;
        // Save consumes the menu event. Any other item is left to the default handling.
        if (item.getItemId() == R.id.action_save) {
            saveProfileData();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * updateGuestCount hides the add-guest button once this many rows exist. With 4 rows the
     * button shows; with 5 it is gone.
     */
    private static int MAX_GUEST_COUNT = 5;

    private ProfileData profileData = null;
    private Uri selectedImageUri = null;
    private boolean mHasUpdatedProfileInformation = false;
    /**
     * Set when a guest row is removed, alongside the general change flag.
     */
    private boolean mDidRemoveGuestFromProfile = false;
    // Row the photo being loaded belongs to, kept in step with guest row removals.
    private int loadingImageRow = -1;
    /**
     * Set when the row named by loadingImageRow is removed, so the finished load is dropped rather
     * than applied to another row.
     */
    private boolean loadingImageRowRemoved = false;

    @Override
    public void onResume() {
        super.onResume();
        if (profileData != null) {
            // Redisplay rebuilds every guest row. When a newly picked photo is about to load, the
            // row in guestActingOn is told not to load its stored picture, so the stored picture
            // cannot race the new one.
            displayProfileData(getView(), profileData, guestActingOn, selectedImageUri != null);
        }

        updateGuestCount();

        if(selectedImageUri != null){
            // A negative index means the photo is for the user, whose spinner sits in the main
            // layout.
            if(guestActingOn >= 0){
                getGuestRow(guestActingOn).findViewById(R.id.progressBarPhoto).setVisibility(View.VISIBLE);
            }else{
                getView().findViewById(R.id.progressBarPhoto).setVisibility(View.VISIBLE);
            }
            // The target row is captured here, and the remove listener keeps it in step with later
            // removals.
            loadingImageRow = guestActingOn;
            loadingImageRowRemoved = false;
            new LoadSelectedImage().execute(selectedImageUri);
            // Cleared so that the next resume does not load the same picture again.
            selectedImageUri = null;
        }

        ((EditText) getView().findViewById(R.id.phone_number_edit_text)).addTextChangedListener(mTextWatcher);
        ((EditText) getView().findViewById(R.id.firstname_edit_text)).addTextChangedListener(mTextWatcher);
        ((EditText) getView().findViewById(R.id.lastname_edit_text)).addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captures the views before they may be destroyed, without validation, so onResume can
        // rebuild them. The expansion state is captured with it.
        profileData = buildProfileData(false);
        setGuestViewState();
    }

    /**
     * With validate true, failures from ProfileData or Guest are thrown to the caller. Otherwise
     * they are shown as toasts and building continues. If the user's ProfileData cannot be built,
     * the previous profileData field is kept, and its guests are replaced by the ones built from
     * the rows.
     */
    private ProfileData buildProfileData(boolean validate){
        String firstName = ((TextView) getView().findViewById(R.id.firstname_edit_text)).getText().toString();
        String lastName = ((TextView) getView().findViewById(R.id.lastname_edit_text)).getText().toString();
        String phone = ((TextView) getView().findViewById(R.id.phone_number_edit_text)).getText().toString();

        // The dropdown text is the " & "-joined service list. Splitting an empty text gives an
        // empty list.
        ArrayList<String> serviceList = getServiceListFromDelimitedString(((SalonDetailDropdownView) getView().findViewById(R.id.user_select_service_view)).getText());
        // The picture path travels as the image view's tag. displayProfileData sets it from stored
        // data, and LoadSelectedImage sets it after a new pick.
        String picturePath = (String) (getView().findViewById(R.id.edit_profile_pic)).getTag();

        try {
            profileData = new ProfileData(firstName, lastName, phone, serviceList, picturePath, validate);
        }catch(IllegalArgumentException e){
            if (validate) {
                throw e;
            }
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }catch(Exception e){
            Log.e(ViewEditProfileFragment.TAG, "Exception " + e.getMessage());
        }

        ViewGroup guestContainerView = (ViewGroup) getView().findViewById(R.id.guest_container);
        int numberOfChildren = guestContainerView.getChildCount();
        if(numberOfChildren > 0){
        }
        // Guests are rebuilt entirely from the rows on screen, so removed rows drop out and rows
        // are not added twice.
        if (profileData != null) {
            profileData.setGuestList(new ArrayList<Guest>());
        }

        // If profileData is still null here, each guest add throws a NullPointerException, which
        // the generic catch logs.
        for (int i = 0; i < guestContainerView.getChildCount(); i++) {
            View guestView = guestContainerView.getChildAt(i);
            firstName = ((TextView) guestView.findViewById(R.id.firstname_edit_text)).getText().toString();
            lastName = ((TextView) guestView.findViewById(R.id.lastname_edit_text)).getText().toString();
            serviceList = getServiceListFromDelimitedString (((SalonDetailDropdownView) guestView.findViewById(R.id.guest_select_service_view)).getText());
            picturePath = (String) (guestView.findViewById(R.id.edit_profile_pic)).getTag();

            try {
                // Adds to the field profileData, which may be the one from the last pause if the
                // line above failed; its guests were emptied before this loop.
                profileData.addGuest(new Guest(firstName, lastName, serviceList, picturePath, validate));
            }catch(IllegalArgumentException e){
                if (validate) {
                    throw e;
                }
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }catch(Exception e) {
                Log.e(ViewEditProfileFragment.TAG, "Exception " + e.getMessage());
            }
        }
        // Returns the field itself, which this method has just overwritten.
        return profileData;
    }

    private ArrayList<String> getServiceListFromDelimitedString(final String service) {
        String [] stringArray = TextUtils.split(service, SERVICE_SEPERATOR_STRING);
        return new ArrayList<>(Arrays.asList(stringArray));
    }

    /**
     * The keyboard is hidden and a progress overlay shown before the save. The overlay is hidden
     * again only on validation failure, because success finishes the activity.
     */
    private void saveProfileData() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.progressBackground).setVisibility(View.VISIBLE);


        try {
            // Validating build. Guest or user validation errors are thrown from
            // buildProfileData and handled below.
            ProfileData profileData  = buildProfileData(true);

            // throws an IllegalArgumentException if it fails
            RegisProfileManager.setUserProfile(profileData);
            if (mAddedProfilePicture) {
                HashMap<String, Object> parameters = null;
                // Logged only when a photo was picked during this session.
                AnalyticsTracker.trackAction("regis.addedPhotoToProfile", parameters);
            }

            // Hands the saved profile to the image-deletion service before the activity finishes.
            getActivity().startService(RegisDeleteImagesService.createIntent(getActivity(), profileData));

            getActivity().finish();

        }catch(IllegalArgumentException e){
            getView().findViewById(R.id.progress).setVisibility(View.GONE);
            getView().findViewById(R.id.progressBackground).setVisibility(View.GONE);
            DialogFragment newFragment = ErrorMessageDialogFragment.newInstance(e.getMessage());
            newFragment.show(getFragmentManager(), getString(R.string.error_dialog));
        }
    }

    /**
     * Fills the user fields and rebuilds every guest row from profileData. guestToExclude and
     * isLoadImageStarted stop the stored picture from loading into the row that is about to
     * receive a newly picked one.
     */
    private void displayProfileData(View parentView, ProfileData profileData, int guestToExclude, boolean isLoadImageStarted) {

        ((TextView) parentView.findViewById(R.id.firstname_edit_text)).setText(profileData.getUser().getFirstName());
        ((TextView) parentView.findViewById(R.id.lastname_edit_text)).setText(profileData.getUser().getLastName());
        ((TextView) parentView.findViewById(R.id.phone_number_edit_text)).setText(null);
        ((TextView) parentView.findViewById(R.id.phone_number_edit_text)).setText(profileData.getPhone());

        ImageView profileImage = (ImageView)parentView.findViewById(R.id.edit_profile_pic);
        String imagePath = profileData.getUser().getProfilePicturePath();
        if(imagePath != null){
            // The tag is kept even when loading is skipped, so buildProfileData still sees the
            // stored path.
            profileImage.setTag(imagePath);
            // The stored user picture is skipped only when a new load is pending for the user,
            // that is, when guestToExclude is -1.
            if(!isLoadImageStarted || guestToExclude >= 0){
                BitmapUtils.loadProfileImageFromCacheOrTask(imagePath, profileImage, parentView.findViewById(R.id.progressBarPhoto), 140.0f);
            }
        }
        String combinedServices = TextUtils.join(SERVICE_SEPERATOR_STRING, profileData.getUser().getServiceList());
        ((SalonDetailDropdownView) parentView.findViewById(R.id.user_select_service_view)).setText(combinedServices);

        ViewGroup guestContainerView = (ViewGroup) parentView.findViewById(R.id.guest_container);
        // Rows are rebuilt from the data, so row i always matches guestList entry i.
        guestContainerView.removeAllViews();
        View guestView;
        boolean shouldRetrieveImage;
        ArrayList<Guest> guestList = profileData.getGuestList();
        for(int i = 0; i < guestList.size(); i ++){
            Guest guest = guestList.get(i);
            shouldRetrieveImage = true;
            // For example, a pick for guest 1 gives guestToExclude 1, so only that row skips its
            // stored picture and every other row loads as usual.
            if(isLoadImageStarted && i == guestToExclude){
                shouldRetrieveImage = false;
            }
            guestView = buildGuestRow(guest, parentView, shouldRetrieveImage);
            guestContainerView.addView(guestView);

            if(guestViewState != null && (guestViewState.size() == guestList.size())) {
                View detailContainer = guestView.findViewById(R.id.guest_detail_container);
                // Rows are built collapsed by buildGuestRow, and a stored 1 reopens them. The
                // header and thumbnail are then refreshed to match.
                int visibility = (guestViewState.get(i).intValue() == 1) ? View.VISIBLE : View.GONE;
                detailContainer.setVisibility(visibility);
                visibility = detailContainer.getVisibility();
                refreshIndividualGuestHeader(guestView);
                refreshIndividualGuestTitleBarImage(guestView);
            }
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            return;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            return;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Marks the profile as changed on any edit to the user's phone or name fields, the
            // fields it is attached to in onResume.
            mHasUpdatedProfileInformation = true;
        }
    };

    /**
     * Inflates one guest row filled from guest. The row starts collapsed, and the same picture is
     * loaded into both the full image and the header thumbnail.
     */
    private View buildGuestRow(Guest guest, View parentView, boolean shouldLoadImage) {
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        View guestView = inflater.inflate(R.layout.guest_profile_info, null, false);
        TextView title = (TextView) guestView.findViewById(R.id.guest_edit_profile_title);
        title.setText(guest.getFullName());
        // The title tag holds the numbered placeholder that refreshIndividualGuestHeader falls
        // back to. The count is taken before this row is added, so during a rebuild row i gets
        // number i + 1.
        title.setTag(String.format(getString(R.string.__nth_guest_edit_profile_title), getGuestCount(parentView) + 1));

        ((TextView) guestView.findViewById(R.id.firstname_edit_text)).setText(guest.getFirstName());
        ((TextView) guestView.findViewById(R.id.lastname_edit_text)).setText(guest.getLastName());
        String combinedServices = TextUtils.join(SERVICE_SEPERATOR_STRING, guest.getServiceList());
        ((SalonDetailDropdownView) guestView.findViewById(R.id.guest_select_service_view)).setText(combinedServices);

        addGuestViewListeners(guestView);

        ImageView imageView = (ImageView) guestView.findViewById(R.id.edit_profile_pic);
        ImageView guestImageView = (ImageView) guestView.findViewById(R.id.guest_thumbnail_image);
        if(guest.getProfilePicturePath() != null){
            imageView.setTag(guest.getProfilePicturePath());
            if (shouldLoadImage) {
                BitmapUtils.loadProfileImageFromCacheOrTask(guest.getProfilePicturePath(), guestImageView, guestView.findViewById(R.id.thumbnailProgressBarPhoto), 140.0f);
                BitmapUtils.loadProfileImageFromCacheOrTask(guest.getProfilePicturePath(), imageView, guestView.findViewById(R.id.progressBarPhoto), 140.0f);
            }
        }
        guestView.findViewById(R.id.guest_detail_container).setVisibility(View.GONE);

        return guestView;
    }

    View.OnClickListener removeGuestClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ViewGroup container = (ViewGroup) getView().findViewById(R.id.guest_container);
            // The remove button sits two levels below the row's root view, and that root is what
            // the container holds.
            View guestView = (View) v.getParent().getParent();
            int removedIndex = container.indexOfChild(guestView);
            container.removeView(guestView);
            if (removedIndex == loadingImageRow) {
                loadingImageRowRemoved = true;
            } else if (removedIndex < loadingImageRow) {
                loadingImageRow--;
            }
            mHasUpdatedProfileInformation = true;
            mDidRemoveGuestFromProfile = true;
            for(int i = 0; i < container.getChildCount(); i++){
                View iterateGuestView = container.getChildAt(i);
                TextView title= (TextView) iterateGuestView.findViewById(R.id.guest_edit_profile_title);
                // Placeholder numbers are reassigned by position, so removing guest 2 of 3 turns
                // the old guest 3 into guest 2.
                title.setTag(String.format(getString(R.string.__nth_guest_edit_profile_title), i + 1));
                refreshIndividualGuestHeader(iterateGuestView);
            }
            updateGuestCount();
        }
    };
    /**
     * Set when a photo pick returns OK, and checked in saveProfileData to log the added photo.
     */
    private boolean mAddedProfilePicture = false;

    private View.OnClickListener addGuestClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            final View view = layoutInflater.inflate(R.layout.guest_profile_info, null);

            TextView titleView = (TextView) view.findViewById(R.id.guest_edit_profile_title);
            // The row is numbered before it is added, so with 2 rows it becomes the third guest.
            String title = String.format(getString(R.string.__nth_guest_edit_profile_title), getGuestCount(getView()) + 1);
            titleView.setText(title);
            titleView.setTag(title);

            addGuestViewListeners(view);
            // A new row has no picture yet, so its header thumbnail is hidden.
            view.findViewById(R.id.guest_thumbnail_image).setVisibility(View.GONE);
            ViewGroup container = (ViewGroup) getView().findViewById(R.id.guest_container);
            container.addView(view);

            final ScrollView scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
            // Posted so that the scroll runs after layout, when the new row's getTop is valid, and
            // then focuses its first name field.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, view.getTop());
                    view.findViewById(R.id.firstname_edit_text).requestFocus();
                }
            });

            updateGuestCount();
        }
    };

    /**
     * Wires the name filters, remove button, service dropdown, photo picker and expand toggle of
     * one guest row. The dropdown and photo container are tagged with the row itself, so handlers
     * can find its current index even after other rows are removed.
     */
    private void addGuestViewListeners(View guestView) {
        TextView fname = (TextView) guestView.findViewById(R.id.firstname_edit_text);
        fname.setFilters(NameInputFilter.addNameInputFilter(fname.getFilters()));

        TextView lname = (TextView) guestView.findViewById(R.id.lastname_edit_text);
        lname.setFilters(NameInputFilter.addNameInputFilter(lname.getFilters()));

        guestView.findViewById(R.id.remove_button).setOnClickListener(removeGuestClickListener);
        guestView.findViewById(R.id.guest_select_service_view).setOnClickListener(new SelectServiceClickListener());
        guestView.findViewById(R.id.guest_select_service_view).setTag(R.id.guest_row, guestView);

        guestView.findViewById(R.id.edit_profile_photo_container).setOnClickListener(profilePicClickListener);
        guestView.findViewById(R.id.edit_profile_photo_container).setTag(R.id.guest_row, guestView);

        addExpandListener(guestView);
    }

    private class SelectServiceClickListener implements View.OnClickListener{
        public void onClick(final View view){
            // For the user's dropdown the tag is absent, so the index becomes -1 and
            // onSelectServiceDialogResult writes to the user's dropdown.
            guestActingOn = getGuestIndex((View) view.getTag(R.id.guest_row));
            String selectedServices = ((SalonDetailDropdownView)view).getText();
            DialogFragment newFragment = EditProfileSelectServiceDialogFragment.newInstance(selectedServices);
            newFragment.show(getChildFragmentManager(), SERVICE_SELECT_DIALOG_TEXT);
        }
    }

    /**
     * Writes the chosen services, joined with " & ", into the dropdown selected by guestActingOn,
     * which is the user's when it is -1.
     */
    public void onSelectServiceDialogResult(ArrayList<String> serviceList) {
        mHasUpdatedProfileInformation = true;
        SalonDetailDropdownView salonDetailDropdownView = (SalonDetailDropdownView) getView().findViewById(R.id.user_select_service_view);
        if(guestActingOn >= 0){
            View guestView = getGuestRow(guestActingOn);
            salonDetailDropdownView = (SalonDetailDropdownView) guestView.findViewById(R.id.guest_select_service_view);
        }
        String serviceString = TextUtils.join(SERVICE_SEPERATOR_STRING, serviceList);
        salonDetailDropdownView.setText(serviceString);
    }

    private View getGuestRow(final int index){
        ViewGroup guestContainerView = (ViewGroup) getView().findViewById(R.id.guest_container);
        // Returns null when the index is outside the current rows.
        return guestContainerView.getChildAt(index);
    }

    private int getGuestIndex(final View view){
        ViewGroup guestContainerView = (ViewGroup) getView().findViewById(R.id.guest_container);
        // Returns -1 when the view is null or is not a guest row.
        return guestContainerView.indexOfChild(view);
    }

    private void addExpandListener(final View guestView){
        View.OnClickListener expandListener = new View.OnClickListener() {
            public void onClick(View view) {
                View detailContainer = guestView.findViewById(R.id.guest_detail_container);
                // isShown is true only if the detail area and all its ancestors are visible, so a
                // collapsed or hidden row toggles to visible.
                boolean isVisible = detailContainer.isShown();
                detailContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                refreshIndividualGuestTitleBarImage(guestView);
                refreshIndividualGuestHeader(guestView);
            }
        };
        guestView.findViewById(R.id.guest_title_container).setOnClickListener(expandListener);
    }

    /**
     * The header thumbnail is shown only while the row is collapsed, because the expanded row
     * shows the full picture.
     */
    private void refreshIndividualGuestTitleBarImage(View guestView) {
        View guestDetailContainer = guestView.findViewById(R.id.guest_detail_container);

        if (guestDetailContainer.getVisibility() == View.VISIBLE) {
            guestView.findViewById(R.id.guest_thumbnail_image).setVisibility(View.GONE);
        } else {
            guestView.findViewById(R.id.guest_thumbnail_image).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A collapsed row shows its typed name, while an expanded or unnamed row shows the numbered
     * placeholder kept in the title tag. For example, "Ann" and "" give "Ann ", and two blank
     * names give the placeholder.
     */
    private void refreshIndividualGuestHeader(View guestView) {

        TextView title= (TextView) guestView.findViewById(R.id.guest_edit_profile_title);
        View guestDetailContainer = guestView.findViewById(R.id.guest_detail_container);

        if (guestDetailContainer.getVisibility() == View.GONE) {

            TextView fname = (TextView) guestDetailContainer.findViewById(R.id.firstname_edit_text);
            TextView lname = (TextView) guestDetailContainer.findViewById(R.id.lastname_edit_text);

            String updatedTitle =  fname.getText().toString().trim() + " " + lname.getText().toString().trim();

            if (updatedTitle.trim().length() > 0) {
                title.setText(updatedTitle);
                return;
            }
        }

        title.setText(title.getTag().toString());
    }

    /**
     * Applies a picked image once the load finishes, to the user or to the row recorded in
     * loadingImageRow. The path inherited from SaveImageFromUri goes into the image tag, where
     * buildProfileData reads it on the next build.
     */
    private class LoadSelectedImage extends SaveImageFromUri {
        @Override
        protected void onPostExecute(Bitmap result) {
            View parentContainer = EditProfileFragment.this.getView();
            // The fragment's view may be gone by the time the load finishes, and then the result
            // is ignored.
            if(parentContainer != null) {
                // For the user, the photo container holds the spinner and image that are updated
                // below.
                View guestView = parentContainer.findViewById(R.id.edit_profile_photo_container);
                if(loadingImageRow >= 0){
                    // The index was captured when the load started and follows row removals. If
                    // the row was removed, the result is dropped.
                    if (loadingImageRowRemoved) {
                        return;
                    }
                    guestView = getGuestRow(loadingImageRow);
                }
                guestView.findViewById(R.id.progressBarPhoto).setVisibility(View.GONE);

                if (result != null) {
                    ImageView imageView = (ImageView) guestView.findViewById(R.id.edit_profile_pic);
                    // The tag, not the bitmap, is what is saved, so this step is what makes the
                    // new picture part of the profile.
                    imageView.setTag(path);
                    imageView.setImageBitmap(result);
                    ImageView guestThumbnailImageView = (ImageView) guestView.findViewById(R.id.guest_thumbnail_image);
                    if (guestThumbnailImageView != null) {
                        guestThumbnailImageView.setImageBitmap(result);
                    }
                    guestView.findViewById(R.id.edit_profile_pic_text).setVisibility(View.GONE);
                } else {
                    // A null result means the image could not be loaded, and the user is told
                    // through an error dialog.
                    DialogFragment newFragment = ErrorMessageDialogFragment.newInstance(getString(R.string.error_loading_image));
                    newFragment.show(getFragmentManager(), IMAGE_ERROR_TEXT);
                }
            }
        }
    }
    /**
     * The number of guest rows currently on screen, which may differ from the saved data until the
     * next build.
     */
    public int getGuestCount(View parentView) {
        ViewGroup guestContainerView = (ViewGroup) parentView.findViewById(R.id.guest_container);
        return guestContainerView.getChildCount();
    }

    private void updateGuestCount() {
        // The header text uses plural resources, so 1 and 3 guests can read differently.
        final String quantityString = getResources().getQuantityString(R.plurals.profile_guest_header, getGuestCount(getView()));
        ((TextView) getView().findViewById(R.id.profile_guest_header)).setText(quantityString);
        if(getGuestCount(getView()) < MAX_GUEST_COUNT) {
            getView().findViewById(R.id.add_guest_profile_button).setVisibility(View.VISIBLE);
        }else{
            getView().findViewById(R.id.add_guest_profile_button).setVisibility(View.GONE);
        }
    }

    /**
     * Records, for each row in container order, whether its detail area is currently shown. It
     * must run while the views still exist, which is why onPause and onSaveInstanceState call it.
     */
    private void setGuestViewState() {
        ViewGroup guestContainerView = (ViewGroup) getView().findViewById(R.id.guest_container);
        guestViewState = new ArrayList<>(guestContainerView.getChildCount());
        for(int i = 0; i < guestContainerView.getChildCount(); i++) {
            View guestView = guestContainerView.getChildAt(i);
            View detailContainer = guestView.findViewById(R.id.guest_detail_container);
            guestViewState.add(detailContainer.isShown() ? 1 : 0);
        }
    }
}
