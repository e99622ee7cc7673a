/*
 * Shows the signed-in user's profile, with photo, name, phone, selected services and guests,
 * together with a card for the saved favourite salon. The salon comes from a SalonDetailInfoLoader
 * with id 0, started in onCreateView and again in onResume whenever a favourite ID is stored; its
 * callback fills the card or shows an error, hiding the progress bar either way. The profile part
 * is drawn once the activity is created and again whenever the edit-profile screen returns.
 * Tapping the card opens the salon's detail screen, and its favourite button passes the toggle to
 * RegisMainActivity.
 */
package com.ixlerex.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.data.Guest;
import com.ixlerex.data.ProfileData;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.SalonDetailInfoLoader;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.profile.EditProfileActivity;
import com.ixlerex.ui.salon.SalonDetailActivity;
import com.ixlerex.ui.view.SalonDetailDropdownView;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.BitmapUtils;
import com.ixlerex.util.DisplayConversions;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisProfileManager;
import com.ixlerex.util.SalonDisplayUtil;

public class ProfileHomeFragment extends Fragment {

    protected LoaderManager.LoaderCallbacks<LoaderResult<StoreDetail>> mSalonDetailLoaderCallback = new LoaderManager.LoaderCallbacks<LoaderResult<StoreDetail>>() {
        @Override
        public Loader<LoaderResult<StoreDetail>> onCreateLoader(int id, Bundle args) {
            // The favourite ID is read only when the loader is created; initLoader with the same
            // id reuses an existing loader, so later calls do not read it again.
            return new SalonDetailInfoLoader(getActivity(), RegisPreferences.getFavStoreIDPref());
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<StoreDetail>> storeDetailLoader,
                                   final LoaderResult<StoreDetail> loaderResult) {

            // An error takes precedence over data; if both are null nothing changes and the
            // progress bar stays visible.
            if (loaderResult.getError() != null) {
                displayStoreDetailError(loaderResult.getError());
            } else if (loaderResult.getData() != null) {
                displayStoreDetail(loaderResult.getData());
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<StoreDetail>> loaderResult) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.profile_home_fragment, container, false);
        if (RegisPreferences.getFavStoreIDPref() != null) {
            // Only the load is started here; its results are drawn through getView() once they
            // arrive.
            getLoaderManager().initLoader(0, null, mSalonDetailLoaderCallback);
        }
       return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Called here rather than in onCreateView because displayProfile finds its views through
        // getView(), which is null until onCreateView has returned.
        displayProfile();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_home_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        if (item.getItemId() == R.id.action_edit_profile) {
            Intent intent = new Intent(getActivity(), EditProfileActivity.class);
            // Request code 0 is never checked: onActivityResult redraws the profile for any
            // result, a cancelled edit included.
            startActivityForResult(intent, 0);
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        displayProfile();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The favourite may have been set or cleared, as MySalonToggleClickListener does, since
        // the view was built, so the salon section's visibility is decided again on every resume.
        if(RegisPreferences.getFavStoreIDPref() == null){
            getView().findViewById(R.id.fav_salon_header).setVisibility(View.GONE);
            getView().findViewById(R.id.fav_salon_container).setVisibility(View.GONE);
        }else{
            getView().findViewById(R.id.fav_salon_header).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.fav_salon_container).setVisibility(View.VISIBLE);
            // With loader 0 already present this reconnects to it instead of starting a new
            // request.
            getLoaderManager().initLoader(0, null, mSalonDetailLoaderCallback);
        }
    }

    private void displayProfile(){
        // Without a created profile nothing is filled in and the inflated layout keeps its
        // defaults.
        if(RegisProfileManager.isProfileCreated()){
            ProfileData profile = RegisProfileManager.getUserProfile();

            //Display the user.
            ImageView profileImage = (ImageView) getView().findViewById(R.id.drawer_profile_pic);
            ProgressBar profileProgressBar = (ProgressBar)getView().findViewById(R.id.progressBarPhoto);
            BitmapUtils.loadProfileImageFromCacheOrTask(profile.getUser().getProfilePicturePath(), profileImage, profileProgressBar, 512f);
            ((TextView) getView().findViewById(R.id.drawer_user_name)).setText(profile.getUser().getFullName());
            ((TextView)getView().findViewById(R.id.drawer_user_ph_no)).setText( DisplayConversions.formatPhoneNumber(profile.getPhone()));
            SalonDetailDropdownView salonServicesView = (SalonDetailDropdownView) getView().findViewById(R.id.select_service_view);
            salonServicesView.setText(profile.getUser().getSelectedServiceString());
            salonServicesView.findViewById(R.id.dropdown_arrow).setVisibility(View.GONE);

            //Display the guests if any.
            ViewGroup guestContainerView = (ViewGroup) getView().findViewById(R.id.guest_container);
            // Rows are cleared first because displayProfile runs again after each edit and would
            // otherwise add every guest a second time.
            guestContainerView.removeAllViews();
            int numberOfGuests = profile.getGuestList().size();
            // The header text is chosen by guest count from a plurals resource, and the header is
            // hidden when the count is zero.
            String guestHeaderText = getResources().getQuantityString(R.plurals.profile_guest_header, numberOfGuests);
            TextView guestHeader = (TextView) getView().findViewById(R.id.guest_container_header);
            guestHeader.setText(guestHeaderText);

            if(numberOfGuests > 0){
                guestHeader.setVisibility(View.VISIBLE);
                // The fragment's arguments are passed where the saved state is expected; the
                // returned inflater is only used to build the guest rows.
                LayoutInflater inflater = getLayoutInflater(getArguments());

                for(Guest guest : profile.getGuestList()){
                    View guestRowView = inflater.inflate(R.layout.profile_guest_row, guestContainerView, false);
                    TextView guestNameTextView = (TextView)guestRowView.findViewById(R.id.guest_name_textview);
                    guestNameTextView.setText(guest.getFullName());

                    //Remove the Social Icon drawable.
                    guestNameTextView.setCompoundDrawables(null, null, null, null);

                    ImageView guestImageView = (ImageView) guestRowView.findViewById(R.id.guest_image);
                    ProgressBar guestProgressBar = (ProgressBar)guestRowView.findViewById(R.id.progressBarPhoto);
                    BitmapUtils.loadProfileImageFromCacheOrTask(guest.getProfilePicturePath(), guestImageView,guestProgressBar, 140f);

                    //Commit the view.
                    guestContainerView.addView(guestRowView);
                }
            }else{
                guestHeader.setVisibility(View.GONE);
            }
        }
    }

    protected void displayStoreDetailError(HttpError error){
        // On failure the error view replaces the spinner and the salon row is not filled in.
        getView().findViewById(R.id.profile_fav_salon_error).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.profile_fav_salon_progress).setVisibility(View.GONE);
    }

    protected void displayStoreDetail(final StoreDetail salon) {
        View favSalonView = getView().findViewById(R.id.fav_salon_row);

        View favBtn = favSalonView.findViewById(R.id.fav_salon_btn);
        // The click is forwarded to the hosting activity, so this fragment must sit inside a
        // RegisMainActivity or the cast throws.
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegisMainActivity)getActivity()).updateFavoriteIcon(v,salon, AnalyticsTracker.Source.PROFILE_HOME);
            }
        });

        updateSalonDetails(getView(), salon);
        // The spinner is hidden only after the card has been filled in.
        getView().findViewById(R.id.profile_fav_salon_progress).setVisibility(View.GONE);

    }

    public void updateSalonDetails(final View root,final StoreDetail salon){

        root.findViewById(R.id.fav_salon_header).setVisibility(View.VISIBLE);

        View favSalonView = root.findViewById(R.id.fav_salon_row);

        favSalonView.setVisibility(View.VISIBLE);

        // Set FAV toggle to true
        favSalonView.findViewById(R.id.fav_salon_btn).setSelected(true);

        //update the salon details fields with update salon info
        SalonDisplayUtil.SalonDetailViewHolder holder = (SalonDisplayUtil.SalonDetailViewHolder) favSalonView.getTag();
        // The holder is stored in the row's tag, so later loads reuse it instead of looking up the
        // child views again.
        if (holder == null) {
            holder = new SalonDisplayUtil.SalonDetailViewHolder(favSalonView);
            favSalonView.setTag(holder);
        }

        // update the salon details in the preferred salon block
        try {
            // A NullPointerException from updateView is logged and swallowed, so the open-until
            // text and the click handler below are still set.
            SalonDisplayUtil.updateView(holder, salon, -1f, false);
        } catch (NullPointerException e) {
            LogUtils.LOGD("HomeFragment", "Holder or salon passed as null");
        }

        TextView textOpenTil = (TextView) favSalonView.findViewById(R.id.textOpenTil);
        textOpenTil.setText(salon.getOpenTilString());

        favSalonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The numeric store ID becomes a string through concatenation and is passed with
                // the "Profile" label to the detail activity.
                Intent intent = SalonDetailActivity.createIntent(getActivity(), "" + salon.getStoreID(), "Profile");
                startActivity(intent);
            }
        });
    }



}
