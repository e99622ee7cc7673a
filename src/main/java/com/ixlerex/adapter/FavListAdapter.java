/*
 * List adapter for picking a favorite salon. Each row shows a salon's name, two address lines and
 * its distance, and marks the salon that matches the stored or current favorite. A row tap goes
 * through the static onSalonSelected to the most recently constructed adapter, which records the
 * selection and shows a confirmation dialog. A positive answer reports the salon to the
 * SalonSelectedListener, and either answer can clear the pending salon stored in preferences. Rows
 * read from salonList, which sortByDistance reorders in place and favSalonAtTop replaces with a
 * rearranged copy. Distances come from the AddFavoriteSalonFragment.
 */
package com.ixlerex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.ui.favoritesalon.AddFavoriteActivity;
import com.ixlerex.ui.favoritesalon.AddFavoriteSalonFragment;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.util.DisplayConversions;
import com.ixlerex.util.RegisPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter to display the list of favorite salons.
 */
public class FavListAdapter extends ArrayAdapter<StoreDetail> implements CustomDialogFragment.CustomDialogListener {
    /**
     * Request code shared by the dialog created in onFavoriteIconSelected and the switch in
     * yesSelected.
     */
    private static final int REQUEST_SIGNED_IN_FAVOURITING = 1;
    /**
     * Overwritten by each constructor call, so row taps always reach the newest adapter.
     */
    public static FavListAdapter myInstance;
    /**
     * The context
     */
    Context mContext;
    /**
     * List of Salons
     */
    List<StoreDetail> salonList;
    private boolean isFromCheckinFlow = false;
    private boolean isOpenedFromAccount = false;
    /**
     * The view group
     */
    private Views viewFavListItemHolder;
    private AddFavoriteActivity addFavoriteActivity;
    private AddFavoriteSalonFragment addFavoriteSalonFragment;
    /**
     * Callback for selection
     */
    private SalonSelectedListener mSalonSelectedListener;
    /**
     * Salon that is awaiting confirmation or matched as favorite. Whenever a favorite is saved in
     * preferences, setData replaces this value with the stored favorite.
     */
    private StoreDetail currentSelection;

    /**
     * Constructor
     *
     * @param context Activity context
     * @param values  List of values
     */
    public FavListAdapter(SalonSelectedListener salonSelectedListener, Context context, List<StoreDetail> values,
                          AddFavoriteActivity addFavoriteActivity, AddFavoriteSalonFragment addFavoriteSalonFragment,
                          boolean isFromCheckinFlow, boolean isOpenedFromAccount) {
        super(context, 0, values);
        mSalonSelectedListener = salonSelectedListener;
        this.mContext = context;
        this.addFavoriteActivity = addFavoriteActivity;
        salonList = values;
        this.addFavoriteSalonFragment = addFavoriteSalonFragment;
        this.isFromCheckinFlow = isFromCheckinFlow;
        this.isOpenedFromAccount = isOpenedFromAccount;
        myInstance = this;
    }

    /**
     * Static because the row holder class is static and holds no adapter reference. The position
     * indexes salonList, so it must match the row that getView showed.
     */
    public static void onSalonSelected(int layoutPosition) {
        StoreDetail sd = myInstance.salonList.get(layoutPosition);
        myInstance.onFavoriteIconSelected(sd, true);
    }

    @Override
    public StoreDetail getItem(int position) {
        // Reads salonList instead of the ArrayAdapter's own list, so favSalonAtTop's reordering
        // shows up in the rows while the item count stays the same.
        return salonList.get(position);
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Check if an existing view is being reused, otherwise inflate the view
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.fav_salon_list_row_item, parent, false);
            // configure view holder
            viewFavListItemHolder = new Views(rowView);
            rowView.setTag(viewFavListItemHolder);
        }
        // Any row can be reused for any position, so this separator is reset to visible on every
        // bind.
        rowView.findViewById(R.id.viewBottom).setVisibility(View.VISIBLE);
        // fill data
        viewFavListItemHolder = (Views) rowView.getTag();
        StoreDetail tempStore = getItem(position);
        // Updates the stored position of the recycled row so its click listener reports the row
        // now shown.
        viewFavListItemHolder.setPosition(position);
        setData(tempStore);
        return rowView;
    }

    /**
     * Sort the contents by distance
     */
    public void sortByDistance() {
        // Sorts salonList, the list rows are read from, which may differ from the ArrayAdapter's
        // backing list after favSalonAtTop.
        Collections.sort(salonList, new SalonDistanceComparator());
        notifyDataSetChanged();
    }

    public void favSalonAtTop() {

        // Does nothing when no favorite id is stored or the list is empty.
        if (RegisPreferences.getFavStoreIDPref() != null) {
            if (salonList.size() > 0) {
                // Stays 0 when no id matches, and rearrange with 0 leaves the order unchanged.
                int favSalonPosition = 0;
                for (int i = 0; i < salonList.size(); i++) {
                    // Compares the string form of each store id with the stored id string.
                    if (salonList.get(i).getStoreID().toString().equals(RegisPreferences.getFavStoreIDPref())) {
                        favSalonPosition = i;
                        break;
                    }
                }
                salonList = rearrange(salonList, favSalonPosition);
                notifyDataSetChanged();

            }
        }
    }

    /**
     * Returns a new list with the item at the given position moved to the front and the rest kept
     * in order. For example, [A, B, C, D] with position 2 gives [C, A, B, D]. A negative position
     * returns the same list.
     */
    private List<StoreDetail> rearrange(List<StoreDetail> items, int position) {
        if (position >= 0) {
            List<StoreDetail> result = new ArrayList<>(items.size());
            result.add(items.get(position));
            result.addAll(items.subList(0, position));
            result.addAll(items.subList(position + 1, items.size()));
            return result;
        }
        return items;
    }

    /**
     * Affects rows only while no favorite is stored, because otherwise setData reloads
     * currentSelection from preferences.
     */
    public void clearFavSalon() {
        currentSelection = null;
        notifyDataSetChanged();
    }

    private void clearSalonForFavScreenFromPreferences() {
        if (RegisPreferences.getSalonForFavScreen() != null) {
            RegisPreferences.clearSalonForFavScreen();
        }
    }

    @Override
    public void yesSelected(int requestCode) {
        // Only the favoriting request code is handled; other codes are ignored. It confirms the
        // pending selection to the listener, redraws the list, then drops the salon saved for the
        // favorites screen.
        switch (requestCode) {
            case REQUEST_SIGNED_IN_FAVOURITING:
                mSalonSelectedListener.favSalonSelected(currentSelection);
                notifyDataSetChanged();
                clearSalonForFavScreenFromPreferences();
                break;
        }
    }

    @Override
    public void noSelected(int requestCode) {
        // Declining always clears the pending selection in the check-in flow. Elsewhere it is
        // cleared only when a salon was saved for the favorites screen, and that saved salon is
        // then removed too.
        if (isFromCheckinFlow) {
            clearFavSalon();
        }
        if (RegisPreferences.getSalonForFavScreen() != null) {
            clearFavSalon();
            clearSalonForFavScreenFromPreferences();
        }

    }

    /**
     * Select a salon and optionally ask the user to confirm it as favorite
     *
     * @param currentSelectedSalon the selected salon
     * @param showPopup            whether to show the confirmation dialog
     */
    public void onFavoriteIconSelected(StoreDetail currentSelectedSalon, boolean showPopup) {
        // The selection is recorded even when no popup is shown, so the next redraw can mark this
        // salon.
        currentSelection = currentSelectedSalon;
        if (showPopup) {
            String name = currentSelectedSalon.getTitle();
            // Falls back to the store name when the title is null or empty.
            if (TextUtils.isEmpty(name)) {
                name = currentSelection.getStoreName();
            }
            String message;
            message = String.format(addFavoriteActivity.getString(R.string.fav_salon_pop_up_message_in_list), name);
            // The account variant replaces the in-list message text; both take the salon name as
            // their format argument.
            if (isOpenedFromAccount) {
                message = String.format(addFavoriteActivity.getString(R.string.fav_salon_pop_up_message), name);
            }
            CustomDialogFragment dialog = CustomDialogFragment.newInstance(message,
                    addFavoriteActivity.getString(R.string.fa_salon_pop_up_positive_btn_text),
                    addFavoriteActivity.getString(R.string.fav_salon_pop_up_negative_btn_text),
                    REQUEST_SIGNED_IN_FAVOURITING);
            dialog.setListener(this);
            // Shows the dialog through the activity's framework fragment manager, and the dialog
            // reports back to this adapter with REQUEST_SIGNED_IN_FAVOURITING.
            dialog.show(addFavoriteActivity.getFragmentManager().beginTransaction(), "CustomDialogFragment");
        }

    }

    /**
     * Populate the view with data
     *
     * @param tempStore StoreDetail object
     */
    private void setData(StoreDetail tempStore) {
        // Set the distance
        float distance = addFavoriteSalonFragment.getReferenceDistance(tempStore);
        // Formats the distance that the fragment calculates for this store into the miles string.
        viewFavListItemHolder.textDistance.setText(
                String.format(mContext.getString(R.string.__miles_away), DisplayConversions.getDistanceDisplayString(distance)));
        // Determine the favorite state
        if (RegisPreferences.getFavStoreDetailsPref() != null) {
            currentSelection = RegisPreferences.getFavStoreDetailsPref();
        }
        // change check status
        if (tempStore.equals(currentSelection)) {
            viewFavListItemHolder.checkBox.setChecked(true);
            viewFavListItemHolder.favouriteButtonView.setVisibility(View.VISIBLE);
        } else {
            viewFavListItemHolder.checkBox.setChecked(false);
            viewFavListItemHolder.favouriteButtonView.setVisibility(View.GONE);
        }
        // Set the data
        if (null != tempStore.getTitle()) {
            viewFavListItemHolder.textTitle.setText(DisplayConversions.toCamelCase(tempStore.getTitle()));
        } else if (null != tempStore.getStoreName()) {
            viewFavListItemHolder.textTitle.setText(DisplayConversions.toCamelCase(tempStore.getStoreName()));
        }
        if (null != tempStore.getSubtitle()) {
            String subtitle = tempStore.getSubtitle();
            // Finds the second-to-last comma, which splits the subtitle into street and locality.
            // For example, "12 Main St, Springfield, MN 55401" puts "12 Main St" on line one and
            // "Springfield, MN 55401" on line two, both passed through toUpperCase. With fewer
            // than two commas the index is -1 and the whole subtitle goes on line one.
            int seperatorIndex = subtitle.lastIndexOf(",", subtitle.lastIndexOf(",") - 1);
            if (seperatorIndex < 0) {
                viewFavListItemHolder.textSubTitleAddressLine1.setText(DisplayConversions.toUpperCase(subtitle));
                viewFavListItemHolder.textSubTitleAddressLine2.setText("");
            } else {
                viewFavListItemHolder.textSubTitleAddressLine1
                        .setText(DisplayConversions.toUpperCase(subtitle.substring(0, seperatorIndex)));
                viewFavListItemHolder.textSubTitleAddressLine2.setText(
                        DisplayConversions.toUpperCase(subtitle.substring(seperatorIndex + 2, subtitle.length()).trim()));
            }
        } else {
            // Without a subtitle, the lines come from the separate address fields. Line two is
            // written only when city, state and zip are all present, formatted as "city, state
            // zip".
            if (null != tempStore.getAddress()) {
                viewFavListItemHolder.textSubTitleAddressLine1.setText(tempStore.getAddress().toUpperCase());
            }
            if (null != tempStore.getCity() && null != tempStore.getState() && null != tempStore
                    .getZip()) {
                viewFavListItemHolder.textSubTitleAddressLine2.setText(
                        DisplayConversions.toUpperCase(
                                String.format("%s, %s %s", tempStore.getCity(), tempStore.getState(), tempStore.getZip())));
            }
        }
    }

    // *********************************************************
    // Inner class
    // *********************************************************

    /**
     * View group
     */
    public static class Views {

        public TextView textTitle;
        public TextView textSubTitleAddressLine1;
        public TextView textSubTitleAddressLine2;
        public TextView textDistance;
        public ImageView icon;
        public TextView mySalonLabel;
        public View favouriteIcon;
        public TextView topLabel;
        public TextView bottomLabel;
        private int myViewPosition;
        private View favouriteButtonView;
        private RadioButton checkBox;
        private RelativeLayout viewParentContainer;

        /**
         * Constructor
         *
         * @param rowView Inflated view
         */
        public Views(View rowView) {
            viewParentContainer = (RelativeLayout) rowView.findViewById(R.id.parent_row);
            // favouriteButtonView and favouriteIcon both look up fav_salon_btn, so they refer to
            // the same view.
            favouriteButtonView = (ImageView) rowView.findViewById(R.id.fav_salon_btn);
            textTitle = (TextView) rowView.findViewById(R.id.textTitle);
            textSubTitleAddressLine1 = (TextView) rowView.findViewById(R.id.textSubtitleAddr1);
            textSubTitleAddressLine2 = (TextView) rowView.findViewById(R.id.textSubtitleAddr2);
            textDistance = (TextView) rowView.findViewById(R.id.textDistance);
            mySalonLabel = (TextView) rowView.findViewById(R.id.mySalonLabel);
            favouriteIcon = rowView.findViewById(R.id.fav_salon_btn);
            checkBox = (RadioButton) rowView.findViewById(R.id.checkedbox);
            // The listener is set once per inflated row, but the position it reads changes with
            // each setPosition call made at bind time.
            viewParentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSalonSelected(Views.this.myViewPosition);
                }
            });

        }


        public void setPosition(int pos) {
            myViewPosition = pos;
        }
    }

    /**
     * Comparator to sort salon list by distance
     */
    private class SalonDistanceComparator implements Comparator<StoreDetail> {
        @Override
        public int compare(StoreDetail lhs, StoreDetail rhs) {
            float distanceA = addFavoriteSalonFragment.getReferenceDistance(lhs);
            float distanceB = addFavoriteSalonFragment.getReferenceDistance(rhs);
            return Float.valueOf(distanceA).compareTo(distanceB);
        }

    }

    /**
     * Callback for salon selection
     */
    public interface SalonSelectedListener {
        /**
         * Receives the salon the user confirmed in the dialog.
         */
        void favSalonSelected(StoreDetail salon);
    }

}
