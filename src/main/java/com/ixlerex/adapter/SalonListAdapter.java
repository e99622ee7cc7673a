/*
 * Feeds salon cards to a list, pairing each row with its StoreDetail and with an open-until line
 * that comes from hoursMap or, on a miss, from an UpdateOpenTilTask that is handed the map.
 * getView reuses inflated rows through a SalonDetailViewHolder and fills them through
 * SalonDisplayUtil.updateView, using a distance taken from locatorFragment. A tap on a row's
 * favourite icon stores that salon and icon in currentSelection and favouriteButtonView, then
 * opens a confirm dialog or, with no profile id, a register/sign-in popup. The dialog callbacks
 * later read those two fields, so they only make sense after a tap has set them. The list can also
 * be re-sorted by wait time or by distance.
 */
package com.ixlerex.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.SalonDisplayUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class handles the data feed from the salon list to the view.
 */
public class SalonListAdapter extends ArrayAdapter<StoreDetail> implements CustomDialogFragment.CustomDialogListener , HomeScreenFavouritePopupFragment.PopUpClickListener{
    /**
     * Supplies the reference distance used both when binding rows and by the two comparators.
     */
    private SalonLocatorFragment locatorFragment;
    private RegisMainActivity regisMainActivity;
    private SalonListFragment listFragment;
    /**
     * Salon of the most recently tapped favourite icon, read later by yesSelected and
     * registerClicked.
     */
    private StoreDetail currentSelection;
    /**
     * Request codes passed to CustomDialogFragment and handed back to yesSelected to tell which
     * dialog was answered.
     */
    private static final int REQUEST_SIGNED_IN_UN_FAVOURITING = 0;
    private static final int REQUEST_SIGNED_IN_FAVOURITING = 1;
    /**
     * The tapped icon view, passed on to updateFavoriteIcon and updateMySalonString once
     * favouriting is confirmed.
     */
    private View favouriteButtonView;

    /**
     * Construct a new SalonListAdapter
     *
     * @param context the Context the holds this view
     * @param values  the list of salons to be displayed
     */
    public SalonListAdapter(Context context, List<StoreDetail> values, SalonLocatorFragment locatorFragment,RegisMainActivity regisMainActivity,SalonListFragment listFragment) {
        // Resource id 0 is passed because getView inflates salon_card_item itself rather than
        // using ArrayAdapter's layout.
        super(context, 0, values);
        this.locatorFragment = locatorFragment;
        this.regisMainActivity = regisMainActivity;
        this.listFragment = listFragment;
    }

    /**
     * Will return a cached view for the specified position or create a new view if none is cached.
     * The position of the list of salons supplied in the constructor defines the number of views
     * supported.
     *
     * @param position the requested view position
     * @param convertView a View object that may be a view    return by a previous call to this method
     * @param parent the parent view of the list item
     * @return the view for the requested position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       final View rowView;
		final SalonDisplayUtil.SalonDetailViewHolder viewHolder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater)
                    parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.salon_card_item, parent, false);
			viewHolder = new SalonDisplayUtil.SalonDetailViewHolder(rowView);
            rowView.setTag(viewHolder);
            // The listener is attached only when a row is first inflated, so it reads the salon
            // from llSideAction's tag at click time instead of capturing a position; that tag is
            // rewritten on every bind, so a recycled row reports the salon it currently shows.
            viewHolder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	StoreDetail selectedStore = (StoreDetail) viewHolder.llSideAction.getTag();
                    currentSelection=selectedStore;
                    onFavoriteIconSelected(v, selectedStore);
                    // Rebinds the visible rows after the tap.
                    notifyDataSetChanged();
                }
            });
        } else {
            rowView = convertView;
        }

        // Set on every bind, so recycled rows also show the bottom divider view.
        rowView.findViewById(R.id.viewBottom).setVisibility(View.VISIBLE);
        SalonDisplayUtil.SalonDetailViewHolder holder = (SalonDisplayUtil.SalonDetailViewHolder) rowView.getTag();
        StoreDetail tempStore = getItem(position);
		
		// Computed once per bind and passed to updateView for display.
		float distance = locatorFragment.getReferenceDistance(tempStore);
		
        // A NullPointerException from updateView is logged and binding still goes on to the tag
        // and hours steps below.
        try{
            SalonDisplayUtil.updateView(holder, tempStore, distance, false);
        }catch(NullPointerException exception){
            LogUtils.LOGD("SalonListAdapter", "Holder or salon passed as null");
        }
		holder.llSideAction.setTag(tempStore);
        // The store id as a string is the key into hoursMap and the tag that ties a row and its
        // hours text to one salon.
        String storeId=tempStore.getStoreID().toString();
        rowView.setTag(R.id.store_id,storeId);
        // Hours appear once the background load has put them in hoursMap; until then the row
        // shows the loading text. The load shows them only if the row still shows this salon.
        holder.textOpenTil.setTag(R.id.store_id, storeId);
        if(hoursMap.containsKey(storeId)){
            ((TextView) rowView.findViewById(R.id.textOpenTil)).setText(hoursMap.get(storeId));
        }else {
            ((TextView) rowView.findViewById(R.id.textOpenTil)).setText(R.string.loadingHours);
            new UpdateOpenTilTask(getContext(), storeId, holder.textOpenTil, hoursMap).getUrlDataAndExecute();
        }
        return rowView;
    }

    /**
     * ArrayAdapter.sort reorders the items by shortest wait first, breaking ties by distance.
     */
    public void sortByWaitTime() {
        sort(new SalonWaitTimeComparator());
    }

    /**
     * Reorders the items by ascending reference distance.
     */
    public void sortByDistance() {
        sort(new SalonDistanceComparator());
    }

    /**
     * For the un-favouriting dialog, yes switches the activity to tab 4 and leaves the favourite
     * unchanged; for the favouriting dialog it updates the icon via the activity with source MAP,
     * refreshes the my-salon text and rebinds rows.
     */
    @Override
    public void yesSelected(int requestCode) {
        switch (requestCode) {
            case REQUEST_SIGNED_IN_UN_FAVOURITING:
                regisMainActivity.switchTab(4);
                break;
            case REQUEST_SIGNED_IN_FAVOURITING:
                // Does nothing when the selected salon has no store id.
                if(currentSelection.getStoreID()!=null){
                    regisMainActivity.updateFavoriteIcon(favouriteButtonView, currentSelection, AnalyticsTracker.Source.MAP);
                    listFragment.updateMySalonString(favouriteButtonView);
                    notifyDataSetChanged();
                }
        }
    }

    /**
     * Declining either dialog leaves everything unchanged.
     */
    @Override
    public void noSelected(int requestCode) {
    }

    /**
     * Logs a register tap tagged ListView, then opens registration prefilled with the saved
     * unregistered check-in only when that check-in exists and is for the salon last tapped.
     */
    @Override
    public void registerClicked(int requestID) {
        Map<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("registeredFrom", "ListView");
        AnalyticsTracker.trackAction("regis.registerButtonTapped", contextData);

        // Ids are compared by floatValue, e.g. a checked-in salon 1234 and a selected salon 1234
        // both give 1234.0 and take the prefilled branch; a missing checked-in salon or check-in
        // data falls to the plain branch.
        if(RegisPreferences.getCheckedInSalon()!=null && RegisPreferences.getUnregisteredCheckInData()!=null && RegisPreferences.getCheckedInSalon().getStoreID().floatValue() == currentSelection.getStoreID().floatValue()){
            regisMainActivity.openRegistration(RegisPreferences.getUnregisteredCheckInData(), currentSelection, "ListView");
        }else{
            regisMainActivity.openRegistration("ListView");
        }
    }

    /**
     * Opens sign-in from the popup, tagged with the ListView source.
     */
    @Override
    public void signInClicked(int requestID) {
        regisMainActivity.openSignIn("ListView");
    }

    /**
     * Cancelling the popup has no effect here.
     */
    @Override
    public void cancelClicked(int requestID) {

    }
    
    /**
     * Signed-in users (non-null profile id) get a confirm dialog whose kind depends on whether the
     * icon is currently selected; others get the register/sign-in popup. In every case this
     * adapter receives the answer through its listener methods.
     */
    public   void onFavoriteIconSelected(View v,StoreDetail selectedStore){
    	this.favouriteButtonView = v;
    	if (RegisPreferences.getProfileId() != null) {

            if (v.isSelected()) { // unfavouriting salon when favourite

                CustomDialogFragment unFavouriteDialogFragment = CustomDialogFragment.newInstance(regisMainActivity.getString(R.string.fav_salon_popup_logged_changing_fav),
                		regisMainActivity.getString(R.string.fav_salon_popup_account),
                		regisMainActivity.getString(R.string.fav_salon_popup_cancel), REQUEST_SIGNED_IN_UN_FAVOURITING);
                unFavouriteDialogFragment.setListener(this);
                unFavouriteDialogFragment.show(regisMainActivity.getFragmentManager().beginTransaction(), "CustomDialogFragmentUnFavourite");

            } else { // user is trying to add a salon as favourite

                // The salon's title is inserted into the message with String.format.
                CustomDialogFragment favouriteDialogFragment = CustomDialogFragment.newInstance(String.format(regisMainActivity.getString(R.string.fav_salon_pop_up_message), selectedStore.getTitle()),
                		regisMainActivity.getString(R.string.fa_salon_pop_up_positive_btn_text),
                		regisMainActivity.getString(R.string.fav_salon_pop_up_negative_btn_text), REQUEST_SIGNED_IN_FAVOURITING);
                favouriteDialogFragment.setListener(this);
                favouriteDialogFragment.show(regisMainActivity.getFragmentManager().beginTransaction(), "CustomDialogFragmentFavourite");
            }

        } else {// user is not signed in
            HomeScreenFavouritePopupFragment homeScreenFavouritePopupFragment = HomeScreenFavouritePopupFragment.newInstance();
            homeScreenFavouritePopupFragment.setListener(this);
            homeScreenFavouritePopupFragment.show(regisMainActivity.getFragmentManager().beginTransaction(), "MySalonFavPopup");
        }
    }

    private class SalonDistanceComparator implements Comparator<StoreDetail> {
        @Override
        public int compare(StoreDetail lhs, StoreDetail rhs) {
            return Float.valueOf(locatorFragment.getReferenceDistance(lhs))
                    .compareTo(locatorFragment.getReferenceDistance(rhs));
        }
    }

    /**
     * Example: two salons both waiting 10 with distances 2.5 and 1.0 compare equal on wait, so the
     * 1.0 salon sorts first.
     */
    private class SalonWaitTimeComparator implements Comparator<StoreDetail> {
        @Override
        public int compare(StoreDetail lhs, StoreDetail rhs) {
            int waitTimeCompareResult
                    = Integer.valueOf(lhs.getWaitTime()).compareTo(rhs.getWaitTime());

            if (waitTimeCompareResult == 0) {
                waitTimeCompareResult =  Float.valueOf(locatorFragment
                        .getReferenceDistance(lhs))
                        .compareTo(locatorFragment.getReferenceDistance(rhs));
            }
            return waitTimeCompareResult;
        }
    }

    /**
     * map to hold each salon's operating hours time
     */
    private HashMap<String, Spanned> hoursMap = new HashMap<String, Spanned>();

}
