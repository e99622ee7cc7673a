/*
 * Static helpers that start intents for dialling a number, map directions to a store, and
 * WebViewActivity pages for the privacy policy, terms of use, messages and feedback. Each
 * WebViewActivity page receives its title and URL in the "title" and "url" extras.
 */
package com.ixlerex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.ixlerex.R;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.ui.ErrorMessageDialogFragment;
import com.ixlerex.ui.WebViewActivity;

import java.util.HashMap;
import java.util.Locale;

/**
 * Utility class to aid in the building of complex explicit intents.
 */

public class IntentBuilder {

    /**
     * Create a call intent (ACTION_DIAL)
     * @param phoneNumber String
     */
    public static Intent buildCallSalonIntent(String phoneNumber){
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // NEW_TASK lets the intent start from a Context that is not an Activity; ACTION_DIAL opens
        // the dialler with the number filled in, without placing the call.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return callIntent;
    }

    public static void startDirectionsActivity(Fragment fragment, StoreDetail salon) {
        String address;
        // Uses the subtitle as the destination label when the store has no address.
        if(salon.getAddress() == null){
            address = salon.getSubtitle();
        }else{
            address =  salon.getAddress();
        }
        String latlong = salon.getLatitude() + "," + salon.getLongitude();
        // Destination takes the form daddr=lat,lng(label): the coordinates fix the point and the
        // bracketed text is passed as its label.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=" + latlong + "(" + address + ")");
        Uri gmmIntentUri = Uri.parse(uri);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Targets one Maps activity by class name; startActivity throws ActivityNotFoundException
        // when it is absent, which leads into the fallbacks below.
        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            fragment.startActivity(mapIntent);
            //check if maps is unresolvable
        } catch (ActivityNotFoundException unresolvable) {
            try {
                //Try again without package name
                Intent mapsImplicitIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                fragment.startActivity(mapsImplicitIntent);
            } catch (ActivityNotFoundException unresolvableAgain) {
                //If still unresolvable then show a dialog
                String message = fragment.getString(R.string.error_directions_app);
                DialogFragment newFragment =
                        ErrorMessageDialogFragment.newInstance(message);
                newFragment.show(fragment.getFragmentManager(), "ErrorDialog");
            }
        }
    }

    /**
     * Sends the directions action with the store id under the salonId key.
     */
    private static void trackDirectionsAction(Fragment fragment, Number storeID) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("salonId", storeID);

        AnalyticsTracker.trackAction("regis.getDirections" , data);
    }

    public static void startPrivacyPolicyActivity(Activity activity) {
        Intent webIntent = new Intent(activity, WebViewActivity.class);
        webIntent.putExtra("title", activity.getString(R.string.privacy_policy));
        webIntent.putExtra("url", activity.getString(R.string.privacy_policy_url));
        activity.startActivity(webIntent);
    }

    public static void startTermsOfUseActivity(Activity activity) {
        Intent webIntent = new Intent(activity, WebViewActivity.class);
        webIntent.putExtra("title", activity.getString(R.string.terms_of_use_caps));
        webIntent.putExtra("url", activity.getString(R.string.terms_of_use_url));
        activity.startActivity(webIntent);
    }

    public static void startMessageActivity(Activity activity, String messageUrl) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", activity.getString(R.string.actionbar_title_messages));
        intent.putExtra("url",  messageUrl);
        activity.startActivity(intent);
    }

    public static void startFeedbackActivity(Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", activity.getString(R.string.feedback));
        // The feedback URL is built from the saved favourite store's latitude and longitude,
        // converted to text.
        intent.putExtra("url", UrlFactory.getServerUrlFeedback(RegisPreferences.getFavStoreLat().toString(), RegisPreferences.getFavStoreLng().toString()));
        activity.startActivity(intent);
    }
}
