/*
 * Shows salons from a list of StoreDetail records as RecyclerView rows and handles the favourite
 * button on each row. Binding goes through updateView, which fills the title, the two address
 * lines, the distance, the wait or check-in status and the favourite state. Opening-hours text is
 * cached per store id in hoursMap, and UpdateOpenTilTask is started only for stores not yet in the
 * map. A favourite tap saves the tapped store and button in currentSelection and
 * favouriteButtonView, then opens a dialog with this adapter as listener. The dialog callbacks
 * (yesSelected, registerClicked, signInClicked) then act on that saved state, so they depend on a
 * tap having come first.
 */
package com.ixlerex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.task.UpdateOpenTilTask;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.map.SalonLocatorFragment;
import com.ixlerex.ui.salon.SalonListFragment;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.ui.view.HomeScreenFavouritePopupFragment;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.DisplayConversions;
import com.ixlerex.util.LocationUtils;
import com.ixlerex.util.RegisPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recycler view adapter for salon detail list
 */
public class SalonDetailListAdapter extends
        RecyclerView.Adapter<SalonDetailListAdapter.SalonViewHolder> implements
        CustomDialogFragment.CustomDialogListener, HomeScreenFavouritePopupFragment.PopUpClickListener {

    /**
     * Request codes passed into CustomDialogFragment.newInstance and returned to yesSelected, so
     * it can tell whether the un-favouriting or the favouriting dialog was confirmed.
     */
    private final static int REQUEST_SIGNED_IN_UN_FAVOURITING = 0;
    private final static int REQUEST_SIGNED_IN_FAVOURITING = 1;
    /**
     * Favourite store as last read from preferences: when a view holder is created and after each
     * confirmed favouriting. yesSelected compares it with the checked-in salon.
     */
    private StoreDetail prevFavouriteSalon = null;
    /**
     * Store from the most recent favourite-icon tap. yesSelected and registerClicked read it, so
     * it must be set before a dialog reports back.
     */
    private StoreDetail currentSelection;
    /**
     * Opening-hours text keyed by store id string. The same map is handed to each
     * UpdateOpenTilTask, and binding reads from it before starting a task.
     */
    private HashMap<String, Spanned> hoursMap = new HashMap<String, Spanned>();
    private SalonLocatorFragment locatorFragment;
    private RegisMainActivity regisMainActivity;
    /**
     * The caller's list is kept by reference, so sortByWaitTime and sortByDistance reorder that
     * same list in place.
     */
    private List<StoreDetail> storeList;
    private boolean isSortedByDistance;

    /**
     * Button view from the last favourite tap, kept so yesSelected can pass it to
     * updateFavoriteIcon after the dialog closes.
     */
    private View favouriteButtonView;
    private SalonListFragment listFragment;

    public SalonDetailListAdapter(List<StoreDetail> values, SalonLocatorFragment locatorFragment, RegisMainActivity regisMainActivity,SalonListFragment listFragment) {
        this.locatorFragment = locatorFragment;
        this.regisMainActivity = regisMainActivity;
        this.storeList = values;
        this.listFragment=listFragment;
    }

    @Override
    public SalonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View rowView=LayoutInflater.from(parent.getContext())
                .inflate(R.layout.salon_list_row_item, parent, false);
        // The favourite is re-read on every holder creation; a null preference leaves the earlier
        // value in place.
        if (RegisPreferences.getFavStoreDetailsPref() != null) {
            prevFavouriteSalon = RegisPreferences.getFavStoreDetailsPref();
        }
        return new SalonViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final SalonViewHolder holder, int position) {
        // Listeners are set again on each bind and read the store from the llSideAction tag when
        // clicked, so a recycled holder acts on the store it currently shows, not the one it
        // showed when first bound.
        holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDetail salon=(StoreDetail)holder.llSideAction.getTag();
                currentSelection=salon;
                onFavoriteIconSelected(v, salon);
                /**
                 * Setting pending favourite store in regis preferences
                 * from list fragment if user tries to change
                 * fav and decides to sign in
                 */
                if (currentSelection != null && RegisPreferences.getProfileId() == null) {
                    RegisPreferences.setSalonForFavScreen(currentSelection);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDetail salon=(StoreDetail)holder.llSideAction.getTag();
                // "ListView" is the source label passed to the locator fragment.
                locatorFragment.showSalonDetails(salon, "ListView");
            }
        });
        holder.bottomView.setVisibility(View.VISIBLE);
        final StoreDetail tempStore = storeList.get(position);
        // This id string is both the hoursMap key and the tag placed on textOpenTil below.
        final String storeId = tempStore.getStoreID().toString();
        holder.llSideAction.setTag(tempStore);
        // Same reference distance the comparators use, so the displayed distance matches the sort
        // order.
        final float distance = locatorFragment.getReferenceDistance(tempStore);
        updateView(holder, tempStore, distance);
        holder.textOpenTil.setTag(R.id.store_id, storeId);

        // load open til, but only in the background
        if (hoursMap.containsKey(storeId)){
            holder.textOpenTil.setText(hoursMap.get(storeId));
        } else {
            holder.textOpenTil.setText(R.string.loadingHours);
            new UpdateOpenTilTask(holder.textOpenTil.getContext(), storeId, holder, hoursMap)
                    .getUrlDataAndExecute();
        }
    }

    @Override
    public int getItemCount() {
        return storeList.size();
    }


    /**
     * Picks one of three dialogs. Signed in with the icon already selected (this is the favourite)
     * shows the un-favouriting dialog, whose yes switches tabs. Signed in with the icon not
     * selected shows a favouriting confirmation that includes the salon title. Not signed in shows
     * HomeScreenFavouritePopupFragment, which answers through registerClicked or signInClicked.
     * The selected state itself comes from updateView.
     */
    public void onFavoriteIconSelected(View v, StoreDetail salonDetail) {
        favouriteButtonView = v;
        // Without a profile id the salon is stored as pending, so it is still known after the user
        // registers or signs in.
        if (salonDetail != null && RegisPreferences.getProfileId() == null) {
            RegisPreferences.setSalonForFavScreen(salonDetail);
        }

        if (RegisPreferences.getProfileId() != null) {
            if (v.isSelected()) {
                CustomDialogFragment traditionalPopupFragment =
                        CustomDialogFragment.newInstance(regisMainActivity.getString(R.string.fav_salon_popup_logged_changing_fav),
                                regisMainActivity.getString(R.string.fav_salon_popup_account),
                                regisMainActivity.getString(R.string.fav_salon_popup_cancel),
                                REQUEST_SIGNED_IN_UN_FAVOURITING);
                traditionalPopupFragment.setListener(this);
                traditionalPopupFragment.show(regisMainActivity.getFragmentManager().beginTransaction(),
                        "CustomDialogFragmentUnFavourite");
            } else {
                CustomDialogFragment traditionalPopupFragment =
                        CustomDialogFragment.newInstance(String.format(regisMainActivity.getString(R.string.fav_salon_pop_up_message),
                                salonDetail.getTitle()),
                                regisMainActivity.getString(R.string.fa_salon_pop_up_positive_btn_text),
                                regisMainActivity.getString(R.string.fav_salon_pop_up_negative_btn_text),
                                REQUEST_SIGNED_IN_FAVOURITING);
                traditionalPopupFragment.setListener(this);
                traditionalPopupFragment.show(regisMainActivity.getFragmentManager().beginTransaction(),
                        "CustomDialogFragmentFavourite");
            }
        } else {
            HomeScreenFavouritePopupFragment homeScreenDialogFragment =
                    HomeScreenFavouritePopupFragment.newInstance();
            homeScreenDialogFragment.setListener(this);
            homeScreenDialogFragment.show(regisMainActivity.getFragmentManager().beginTransaction(),
                    "MySalonFavPopup");
        }
    }

    /**
     * Replaces the list reference and redraws every row; hoursMap is kept, so cached hours still
     * apply to stores that reappear.
     */
    public void setSalonList(List<StoreDetail> salonList) {
        storeList = salonList;
        notifyDataSetChanged();
    }

    /**
     * Un-favouriting only switches to tab 4. Favouriting updates the icon, then either re-runs the
     * locator search (no check-in) or refreshes rows (checked in), and finally re-reads the
     * favourite into prevFavouriteSalon, so the next change is compared against the new favourite.
     */
    @Override
    public void yesSelected(int requestCode) {
        switch (requestCode) {
            case REQUEST_SIGNED_IN_UN_FAVOURITING:
                regisMainActivity.switchTab(4);
                break;
            case REQUEST_SIGNED_IN_FAVOURITING:
                // Used only to test whether the GPS provider is enabled.
                LocationManager locManager = (LocationManager) regisMainActivity.getSystemService(Context.LOCATION_SERVICE);
                if (currentSelection.getStoreID() != null) {
                    /**
                     * Updating Fav Icon
                     */
                    regisMainActivity.updateFavoriteIcon(favouriteButtonView,
                            currentSelection, AnalyticsTracker.Source.LIST_SEARCH);

                    if (RegisPreferences.getCheckedInSalon() == null) {
                        // With an empty search query and GPS off there is nothing to re-search, so
                        // the new favourite's address becomes the search text. Otherwise the
                        // current query is re-run. Both paths use the list fragment's latitude and
                        // longitude.
                        if (TextUtils.isEmpty(locatorFragment.getSearchQueryLocatorFragment()) && !locManager.isProviderEnabled(
                                LocationManager.GPS_PROVIDER)) {
                            String address = "";
                            // Subtitle is preferred over street address; if both are null, the
                            // search text stays the empty string.
                            if (RegisPreferences.getFavStoreDetailsPref().getSubtitle() != null) {
                                address = RegisPreferences.getFavStoreDetailsPref().getSubtitle();
                            } else if (RegisPreferences.getFavStoreDetailsPref().getAddress() != null) {
                                address = RegisPreferences.getFavStoreDetailsPref().getAddress();
                            }
                            locatorFragment.setSearchLocation(address,
                                    listFragment.latitude, listFragment.longitude);
                        } else {
                            locatorFragment.setSearchLocation(
                                    locatorFragment.getSearchQueryLocatorFragment(),
                                    listFragment.latitude, listFragment.longitude);
                        }
                    } else {
                        if (prevFavouriteSalon != null) {
                            // Store ids are compared as int values. When the old favourite was the
                            // checked-in salon, the list fragment is told to drop its favourite
                            // card.
                            if (RegisPreferences.getCheckedInSalon().getStoreID() != null
                                    && RegisPreferences.getCheckedInSalon().getStoreID().intValue()
                                    == prevFavouriteSalon.getStoreID().intValue()) {
                               listFragment.unFavouriteSalonCard();
                            }
                        }
                        // A full refresh redraws the favourite icon and "my salon" label on every
                        // row, not just on the tapped one.
                        notifyDataSetChanged();
                    }
                    prevFavouriteSalon = RegisPreferences.getFavStoreDetailsPref();
                }
                break;
        }
    }

    @Override
    public void noSelected(int requestCode) {
        // Declining either dialog changes nothing.
        return;
    }

    @Override
    public void registerClicked(int requestID) {
        // The register tap is tracked before navigating, with "ListView" as the origin.
        Map<String, Object> contextData = new HashMap<>();
        contextData.put("registeredFrom", "ListView");
        AnalyticsTracker.trackAction("regis.registerButtonTapped", contextData);

        // Check-in data is passed to registration only when unregistered check-in data exists and
        // the checked-in store is the selected store, compared as float ids. Any other case opens
        // plain registration.
        if(RegisPreferences.getCheckedInSalon()!=null && RegisPreferences.getUnregisteredCheckInData()!=null) {
            if (RegisPreferences.getCheckedInSalon().getStoreID().floatValue() == currentSelection.getStoreID().floatValue()) {
                regisMainActivity.openRegistration(RegisPreferences.getUnregisteredCheckInData(), currentSelection, "ListView");
            } else {
                regisMainActivity.openRegistration("ListView");
            }
        } else {
            regisMainActivity.openRegistration("ListView");
        }
    }

    @Override
    public void signInClicked(int requestID) {
        // Signing in needs no stored selection here; the pending favourite was already saved in
        // preferences on tap.
        regisMainActivity.openSignIn("ListView");
    }

    @Override
    public void cancelClicked(int requestID) {
        return;

    }

    /**
     * Both style branches produce the same text. Without a subtitle, line one is the address and
     * line two is "CITY, STATE ZIP", which is set only when all three parts are non-null. If a
     * part is missing, that line keeps whatever text it held before.
     */
    private void updateSubTitleView(SalonViewHolder holder, StoreDetail item,boolean clocksIndicator) {

        if(item.getSubtitle()!=null){

            String subTitle=item.getSubtitle();
            // The subtitle is split at its second-to-last comma: "12 Main St, Springfield, IL
            // 62701" gives line one "12 MAIN ST" and line two "SPRINGFIELD, IL 62701". The "+2"
            // skips the comma and the space after it. With fewer than two commas the whole
            // subtitle goes on line one.
            int length=subTitle.lastIndexOf(",");
            // With no comma at all, length is -1 and the search starts at -2, so seperatorIndex is
            // -1 and the one-line branch runs.
            int seperatorIndex=subTitle.lastIndexOf(",", length - 1);
            if(seperatorIndex<0){
                holder.textSubTitleAddressLine1.setText(subTitle.toUpperCase());
                holder.textSubTitleAddressLine2.setText("");
            }else if(clocksIndicator){
                holder.textSubTitleAddressLine1.setText(subTitle.substring(0, seperatorIndex).toUpperCase());
                holder.textSubTitleAddressLine2.setText(subTitle.substring(seperatorIndex+2, subTitle.length()).trim().toUpperCase());
            }else{
                holder.textSubTitleAddressLine1.setText(subTitle.substring(0, seperatorIndex).toUpperCase());
                holder.textSubTitleAddressLine2.setText(subTitle.substring(seperatorIndex+2, subTitle.length()).trim().toUpperCase());
            }
        }else{
            if(clocksIndicator){
                if(item.getAddress()!=null){
                    holder.textSubTitleAddressLine1.setText(item.getAddress().toUpperCase());
                }
                if(item.getCity()!=null && item.getState()!=null && item.getZip()!=null){
                    holder.textSubTitleAddressLine2.setText(String.format("%s, %s %s", item.getCity(), item.getState(), item.getZip()).toUpperCase());
                }
            }else{
                if(item.getAddress()!=null){
                    holder.textSubTitleAddressLine1.setText(item.getAddress().toUpperCase());
                }

                if(item.getCity()!=null && item.getState()!=null && item.getZip()!=null){
                    String subTitle=String.format("%s, %s %s", item.getCity(), item.getState(), item.getZip());
                    holder.textSubTitleAddressLine2.setText(subTitle.toUpperCase());
                }
            }
        }

    }

    /**
     * Finishes updating the view
     *
     * @param holder
     */
    public void updateView(final SalonViewHolder holder, StoreDetail item, float distance) {
        String distanceDisplayTmp = null;

        Context context = holder.textDistance.getContext();
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Resource flag choosing between the clock-indicator style and the default label style;
        // the title, address and status helpers all branch on it.
        boolean clocksIndicator=context.getResources().getBoolean(R.bool.clockIndicatorStyle);

        updateTitleView(holder,item,clocksIndicator);

        updateSubTitleView(holder,item,clocksIndicator);

        // Distance is shown only with location permission granted and the GPS provider enabled;
        // otherwise the view is GONE, so it takes no space.
        if (LocationUtils.getLocationPermissionGranted(context) && locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            distanceDisplayTmp = DisplayConversions.getDistanceDisplayString(distance);
            holder.textDistance.setText(String.format(context.getString(R.string.__miles_away), distanceDisplayTmp));
            holder.textDistance.setVisibility(View.VISIBLE);
        } else {
            holder.textDistance.setVisibility(View.GONE);
        }

        // Defaults are reset before the status branches: closed icon, alternative text colour,
        // both labels visible.
        int iconId = R.drawable.ic_closed_salon_icon;
        holder.topLabel.setTextColor(ContextCompat.getColor(context, R.color.alternativeText));
        holder.bottomLabel.setVisibility(View.VISIBLE);
        holder.topLabel.setVisibility(View.VISIBLE);
        // A row counts as checked in when its store id equals the checked-in salon's id, compared
        // as double values.
        if (RegisPreferences.getCheckedInSalon() != null && (item.getStoreID().doubleValue() == RegisPreferences.getCheckedInSalon().getStoreID().doubleValue())) {
            iconId=R.drawable.map_active_checkin_large;
            if(clocksIndicator){
                holder.icon.setImageResource(iconId);
            }else{
                holder.topLabel.setText(R.string.confirmed);
                holder.topLabel.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                holder.textWaitDot.setVisibility(View.GONE);
                holder.bottomLabel.setText(R.string.checkIn);
            }
        } else if (item.hasValidWaitTime()) {
            // With the clock indicator style the icon is put back to the layout's own icon for a
            // salon with a valid wait time, so a recycled row does not keep its last icon.
            if(clocksIndicator){
                holder.icon.setImageDrawable(holder.defaultIcon);
            }
            if(!clocksIndicator){
                iconId=R.drawable.wait_time;
                holder.topLabel.setVisibility(View.VISIBLE);
                holder.topLabel.setText(R.string.estTime);
                holder.topLabel.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                holder.textWaitDot.setVisibility(View.VISIBLE);
                int mins = 0;
                int hours = 0;
                // Worked values: 135 minutes gives dot "2+", hours 2 and mins 15, formatted with
                // __h__m. 120 gives dot "2+" and mins 0, so the plural __hours string for 2 is
                // used. Exactly 60 is not over 60, so it shows dot "60" and the __min text.
                if (item.getWaitTime() > 60) {
                    holder.textWaitDot.setText(item.getWaitTime() / 60 + "+");

                    mins = item.getWaitTime() % 60;
                    hours = item.getWaitTime() / 60;
                    String waitTime;
                    if (mins == 0) {
                        waitTime = context.getResources().getQuantityString(R.plurals.__hours, hours, hours);
                    } else {

                        waitTime = String.format(context.getString(R.string.__h__m), hours, mins);
                    }
                    holder.bottomLabel.setText(waitTime);
                } else {
                    holder.textWaitDot.setText(String.valueOf(item.getWaitTime()));
                    holder.bottomLabel.setText(String.format(context.getString(R.string.__min), item.getWaitTime()));
                }
            }

        } else {
            // No valid wait time and not checked in: the closed icon is shown and all three status
            // labels are hidden.
            iconId = R.drawable.ic_closed_salon_icon;
            holder.icon.setImageResource(iconId);
            holder.topLabel.setVisibility(View.GONE);
            holder.bottomLabel.setVisibility(View.GONE);
            holder.textWaitDot.setVisibility(View.GONE);
        }
        // The icon chosen above is applied once here for the default style; with the clock style
        // each branch above sets it.
        if(!clocksIndicator){
            holder.icon.setImageResource(iconId);
        }

        // The favourite match compares the store id's string form with the stored favourite id
        // string; a null id becomes "null".
        holder.favouriteIcon.setSelected(String.valueOf(item.getStoreID()).equals(RegisPreferences.getFavStoreIDPref()));

        if(holder.favouriteIcon.isSelected()) {
            holder.mySalonLabel.setVisibility(View.VISIBLE);
        } else {
            holder.mySalonLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the title if present, otherwise the store name, both camel-cased; the two style
     * branches are the same. With neither present, the previous text is left unchanged.
     */
    private void updateTitleView(SalonViewHolder holder,StoreDetail item,boolean clocksIndicator){
        if(item.getTitle()!=null){
            if(clocksIndicator){
                holder.textTitle.setText(DisplayConversions.toCamelCase(item.getTitle()));
            }else{
                holder.textTitle.setText(DisplayConversions.toCamelCase(item.getTitle()));
            }
        }else if(item.getStoreName()!=null){
            if(clocksIndicator){
                holder.textTitle.setText(DisplayConversions.toCamelCase(item.getStoreName()));
            }else{
                holder.textTitle.setText(DisplayConversions.toCamelCase(item.getStoreName()));
            }
        }


    }

    /**
     * Looks up each row view once per inflated row, so binding only sets values.
     */
    public static class SalonViewHolder extends RecyclerView.ViewHolder {
        public TextView textCheckInConfirmationHeader;
        public TextView textTitle;
        public TextView textSubTitleAddressLine1;
        public TextView textSubTitleAddressLine2;
        public TextView textOpenTil;
        public TextView textDistance;
        public TextView bottomLabel;
        public TextView textWaitDot;
        public TextView topLabel;
        public ImageView icon;
        public Drawable defaultIcon;
        public View llSideAction;
        public TextView mySalonLabel;
        public View favouriteIcon;
        public View bottomView;

        public SalonViewHolder(View itemView) {
            super(itemView);
            textCheckInConfirmationHeader=(TextView)itemView.findViewById(R.id.checkinConfirmationHeader);
            textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textSubTitleAddressLine1 = (TextView) itemView.findViewById(R.id.textSubtitleAddr1);
            textSubTitleAddressLine2 = (TextView) itemView.findViewById(R.id.textSubtitleAddr2);
            textOpenTil = (TextView) itemView.findViewById(R.id.textOpenTil);
            textDistance = (TextView) itemView.findViewById(R.id.textDistance);
            bottomLabel = (TextView) itemView.findViewById(R.id.bottomLabel);
            textWaitDot = (TextView) itemView.findViewById(R.id.wait_time_dot);
            topLabel = (TextView) itemView.findViewById(R.id.topLabel);
            icon = (ImageView) itemView.findViewById(android.R.id.icon);
            // Captured before any bind changes the icon, so clock-style rows with a valid wait
            // time can be put back to the layout's drawable.
            defaultIcon = icon.getDrawable();
            // Its tag holds the StoreDetail last bound to this row, which both click listeners
            // read.
            llSideAction = itemView.findViewById(R.id.time_callout_container);
            mySalonLabel = (TextView) itemView.findViewById(R.id.mySalonLabel);
            favouriteIcon=itemView.findViewById(R.id.fav_salon_btn);
            bottomView=itemView.findViewById(R.id.viewBottom);

        }
    }

    /**
     * Tells the list fragment the sort mode, sorts in place, then redraws everything; positions
     * change, so a full refresh is used.
     */
    public void sortByWaitTime(){
        listFragment.setSortedByDistance(false);
        Collections.sort(storeList, new SalonWaitTimeComparator());
        notifyDataSetChanged();
    }

    public void sortByDistance(){
        listFragment.setSortedByDistance(true);
        Collections.sort(storeList, new SalonDistanceComparator());
        notifyDataSetChanged();
    }

    /**
     * Ascending wait time; equal wait times fall back to ascending reference distance.
     */
    private class SalonWaitTimeComparator implements Comparator<StoreDetail> {
        @Override
        public int compare(StoreDetail lhs, StoreDetail rhs) {

            // Boxing to Integer gives compareTo, so no subtraction is done.
            int comp = Integer.valueOf(lhs.getWaitTime()).compareTo( rhs.getWaitTime());
            if (comp == 0) {
                comp = Float.valueOf(locatorFragment.getReferenceDistance(lhs)).compareTo( locatorFragment.getReferenceDistance(rhs));
            }
            return comp;
        }
    }

    private class SalonDistanceComparator implements Comparator<StoreDetail> {

        @Override
        public int compare(StoreDetail lhs, StoreDetail rhs) {
            // Ascending reference distance only, with no tie-break; Collections.sort is stable, so
            // equal distances keep their previous order.
            return Float.valueOf(locatorFragment.getReferenceDistance(lhs)).compareTo( locatorFragment.getReferenceDistance(rhs));
        }
    }

    /**
     * Lets other code read or replace the favourite that yesSelected compares with the checked-in
     * salon.
     */
    public StoreDetail getPrevFavouriteSalon() {
        return prevFavouriteSalon;
    }

    public void setPrevFavouriteSalon(StoreDetail prevFavouriteSalon) {
        this.prevFavouriteSalon = prevFavouriteSalon;
    }
}
