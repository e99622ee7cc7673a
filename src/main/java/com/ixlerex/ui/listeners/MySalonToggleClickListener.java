package com.ixlerex.ui.listeners;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerex.R;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.SalonBrandServiceData;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.event.FavSalonChanged;
import com.ixlerex.network.HttpError;
import com.ixlerex.request.SalonBrandServiceRequest;
import com.ixlerex.service.MobilePushHelper;
import com.ixlerex.task.PreferenceUpdateServiceTask;
import com.ixlerex.task.SalonBrandServiceTask;
import com.ixlerex.task.TaskResultListener;
import com.ixlerex.ui.HomeScreenCardFragment;
import com.ixlerex.ui.map.SalonLocatorFragment;
import com.ixlerex.ui.salon.SalonDetailFragment;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;

import java.util.HashMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Toggles the favourite salon from a heart-style button. Tapping the current favourite clears it;
 * tapping any other salon makes it the favourite, replacing the previous one.
 */
public class MySalonToggleClickListener {
    /**
     * Kept static so a new toast can cancel the one still showing instead of queueing behind it.
     */
    private static Toast favoriteToast;

    public static void onClick(View v, final StoreDetail store , AnalyticsTracker.Source source,Fragment callingFragment) {

        // Null when no favourite is saved, which sends the tap down the "set favourite" branch.
        final String prefStoreID = RegisPreferences.getFavStoreIDPref();  //Check against the saved Fave ID

        // Hit Salon Brand Service To check the salon is Corporate or Franchised
        SalonBrandServiceRequest request = new SalonBrandServiceRequest(store.getStoreID().toString(), "YOUR_SALON_BRAND_SERVICE_TOKEN", UUID.randomUUID().toString(), v.getResources().getInteger(R.integer.site_id));
        // Compared as strings because the preference holds the ID text, not the numeric store ID.
        if (prefStoreID != null && prefStoreID.equals(store.getStoreID().toString())) {
            //The selected store is our Favorite salon
            v.setSelected(false);
            String toast = v.getResources().getString(R.string.favorite_salon_unselected);
            createToast(toast,v.getContext());
            RegisPreferences.clearFavStore();
        } else {

            // Runs in the background and stores the franchise flag, or clears it when it fails. The
            // preferences below are written at once and don't wait for it.
            SalonBrandServiceTask salonBrandServiceTask = new SalonBrandServiceTask(v.getContext(),request,new SalonBrandServicesListener());
            salonBrandServiceTask.getUrlAndExecute();
             // Sends the new favourite to the server. Its listener records whether the update went
             // through.
             new PreferenceUpdateServiceTask(v.getContext(),new PreferenceUpdateServiceListener(),store.getStoreID().toString(),null).getUrlDataAndExecute();

            v.setSelected(true);
            String toast = v.getResources().getString(R.string.favorite_salon_selected);
            createToast(toast, v.getContext());
            LogUtils.LOGFLOWCHECK("Setting of FavSalon: from MySalonToggleClickListener:onClick");
            // The details object, ID and coordinates are stored one by one. Any reader of the
            // favourite expects all four to describe the same store.
            RegisPreferences.setFavStoreDetailsPref(store);
            RegisPreferences.setFavStoreIDPref(store.getStoreID().toString());
            RegisPreferences.setFavStoreLat(store.getLatitude());
            RegisPreferences.setFavStoreLng(store.getLongitude());
             AnalyticsTracker.trackSavingFavoriteSalon(store.getStoreID().toString(),source);
            //Since the favorite salon has changed information has to be refreshed on different activities,
            //for this reason we emit and event to eventBus so who ever is subscribe can react on it
            EventBus.getDefault().post(new FavSalonChanged(store));

            // "Online" only when the store reports a valid wait time.
            String storeAvailability;
            if (store.hasValidWaitTime()) {
                storeAvailability = "Online";
            }
            else {
                storeAvailability = "Offline";
            }

            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("storeAvailability", storeAvailability);
            contextData.put("salonId", store.getStoreID());

            // Only the fragments listed here set "currentPage"; any other caller leaves it out.
            if(callingFragment instanceof SalonLocatorFragment) {
                if (((SalonLocatorFragment) callingFragment).isListFragmentShowing())
                    contextData.put("currentPage", "ListView");
                else
                    contextData.put("currentPage", "MapView");
            }
            else if (callingFragment instanceof SalonDetailFragment)
                contextData.put("currentPage", "SalonDetails");
            else if(callingFragment instanceof HomeScreenCardFragment)
                contextData.put("currentPage", "Home");


            // Holds only the salon ID. The map above with availability and page is built but not
            // sent here.
            HashMap<String, Object> contextDataNew = new HashMap<String, Object>();
            contextDataNew.put("preferredSalonId", store.getStoreID());
            AnalyticsTracker.trackAction("regis.preferredSalonUpdate", contextDataNew);

            //Add Mobile Push User Attributes
            MobilePushHelper.addMobilePushAttributes();

        }
    }

    /**
     * Cancels the earlier toast first, so rapid toggles show only the latest message.
     */
    private static void createToast(String toast,Context context){
        if(favoriteToast != null){
            favoriteToast.cancel();
        }
        favoriteToast  = Toast.makeText(context, toast, Toast.LENGTH_LONG);
        // A text toast has no view from Android 11 (target 30) on, and its view may lack the
        // standard message id, hence the null checks before centring.
        View toastView = favoriteToast.getView();
        TextView textview = toastView == null ? null : (TextView) toastView.findViewById(android.R.id.message);
        if(textview != null){
            textview.setGravity(Gravity.CENTER);
        }
        favoriteToast.show();
    }


    private static class SalonBrandServicesListener implements TaskResultListener<SalonBrandServiceData>{
        /**
         * The franchise flag is cleared, as it would still describe the previous favourite salon.
         */
        @Override
        public void handleNetworkRequestError(final HttpError error) {
            RegisPreferences.clearFavStoreTypePref();
        }

        @Override
        public void handleNetworkRequestSuccess(final SalonBrandServiceData salonBrandServiceData) {
            // Assumes the response always carries a salon; a missing one would throw here.
            boolean isFranchise = salonBrandServiceData.getSalon().isFranchiseIndicator();

            RegisPreferences.setFavStoreTypePref(isFranchise);
        }
    }

    private static class PreferenceUpdateServiceListener implements TaskResultListener<BaseModel>{

        /**
         * Marks the server update as failed, so the preference status shows it did not go through.
         */
        @Override
        public void handleNetworkRequestError(HttpError error) {
            RegisPreferences.setUpdatePreferenceStatus(false);
        }

        @Override
        public void handleNetworkRequestSuccess(BaseModel baseModel) {

            RegisPreferences.setUpdatedToken(baseModel.getToken());
            RegisPreferences.setUpdatePreferenceStatus(true);
        }
    }

}
