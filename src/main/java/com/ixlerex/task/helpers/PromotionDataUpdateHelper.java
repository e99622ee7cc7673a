/*
 * Copies the click flag and API-call date from the saved banner data onto matching promotions in a
 * new response, so these values carry over to the new data. Nothing changes when no banner data is
 * saved.
 */
package com.ixlerex.task.helpers;

import com.ixlerex.data.BannerData;
import com.ixlerex.data.Promotion;
import com.ixlerex.util.RegisPreferences;

public class PromotionDataUpdateHelper {
    public static void updateClickAndApiCallDateStatus(BannerData responseData) {

        if (RegisPreferences.getBannerData() != null) {
            for (int i = 0; i < responseData.getPromotions().size(); i++) {
                for (Promotion temp : RegisPreferences.getBannerData().getPromotions()) {
                    // Identifiers are compared with equals, so if several saved promotions share
                    // one, the last match's values win.
                    if (temp.getIdentifier().equals(responseData.getPromotions().get(i).getIdentifier())) {
                        responseData.getPromotions().get(i).setClickedOnce(temp.getClickedOnce());
                        responseData.getPromotions().get(i).setDateOfAPICall(temp.getDateOfAPICall());
                    }
                }
            }
        }
    }
}
