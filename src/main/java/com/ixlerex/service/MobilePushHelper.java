/*
 * Sends the saved favourite store ID and profile ID to the Marketing Cloud SDK as contact
 * attributes. The work runs in the WhenReadyListener callback once the SDK is ready, so the
 * preference values are read at that moment, not when addMobilePushAttributes is called.
 */
package com.ixlerex.service;

import android.text.TextUtils;

import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.registration.RegistrationManager;

public class MobilePushHelper {

    public static void addMobilePushAttributes()
    {
        MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
            @Override
            public void ready(MarketingCloudSdk sdk) {
                RegistrationManager rm = sdk.getRegistrationManager();

                // Missing preferences stay as empty strings, so both attributes are always
                // written, empty when unknown.
                String storeID = "";
                String profileID = "";
                if(!TextUtils.isEmpty(RegisPreferences.getFavStoreIDPref()))
                {
                    storeID = RegisPreferences.getFavStoreIDPref();
                }
                if(!TextUtils.isEmpty(RegisPreferences.getProfileId()))
                {
                    profileID = RegisPreferences.getProfileId();
                }
                // The joined value is only logged. For example, store "123" and profile "abc" log
                // as "123abc".
                String finalAttribute = storeID+profileID;
                LogUtils.LOGD("ATTRIBUTES", finalAttribute);
                // A single set of changes that can be commited all at one time.
                RegistrationManager.Editor editor = rm.edit();

                // Add a "string" attribute to the contact
                editor.setAttribute("FavSalon", storeID);
                // Both attributes go into one editor, so a single commit carries them together.
                editor.setAttribute("Profile_ID", profileID);
                editor.commit();  // attempt to send all changes.
            }
        });
    }
}
