/*
 * Builds a list of Promotion objects from Marketing Cloud cloud-page messages. The SDK ready
 * callback stores the cloud-page message manager in a static field, and the rest of the method
 * reads that field. If the field is still null when it is read, an empty list comes back. Each
 * message becomes one Promotion, with its icon taken from the attribute whose key matches
 * MESSAGE_ICON_URL.
 */
package com.ixlerex.util;

import android.util.Log;

import com.ixlerex.data.Promotion;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.messages.cloudpage.CloudPageMessage;
import com.salesforce.marketingcloud.messages.cloudpage.CloudPageMessageManager;
import com.salesforce.marketingcloud.registration.Attribute;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SalesForceMessageUtil {

    /**
     * Set only inside the ready callback and shared across calls, so a later call can use a
     * manager cached by an earlier one.
     */
    private static CloudPageMessageManager cloudPageMessageManager;
    private static List<CloudPageMessage> cloudMessagesList;
    static  private final String MESSAGE_ICON_URL = "messageIcon_URL";

    public static ArrayList<Promotion> getSalesForceMessageList() {
        ArrayList<Promotion> listOfPromotion = new ArrayList<Promotion>();

        MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
            @Override
            public void ready(MarketingCloudSdk sdk) {
                sdk.getAnalyticsManager().trackPageView("data://CloudPageInbox", "Cloud Page Inbox index view displayed", null, null);
                cloudPageMessageManager = sdk.getCloudPageMessageManager();
                Log.e("messages ", "messageCount--XX--cloudPage  " + cloudPageMessageManager.getCloudPageMessages());
            }
        });

        // Reads the field straight after requestSdk; if no ready callback has set it yet, the loop
        // is skipped and the empty list is returned.
        if (cloudPageMessageManager != null && cloudPageMessageManager.getMessages().size() > 0) {

            cloudMessagesList = cloudPageMessageManager.getMessages();
            int messageCount = cloudPageMessageManager.getMessages().size();
            Log.e("messages ", "messageCount--XX--messages  " + messageCount);

            for (int i = 0; i < cloudMessagesList.size(); i++) {
                String messageIdentifier = cloudMessagesList.get(i).id();
                String messageTitle = cloudMessagesList.get(i).subject();
                // Stays empty when the message has no keys or none matches MESSAGE_ICON_URL; the
                // first match wins.
                String thumbnailImage = "";
                String msgDetailUrl = cloudMessagesList.get(i).url();

                List<Attribute> keys = cloudMessagesList.get(i).keys();
                if (keys != null && keys.size() > 0) {
                    for (int j = 0; j < keys.size(); j++) {
                        if (keys.get(j).key().equals(MESSAGE_ICON_URL)) {
                            thumbnailImage = keys.get(j).value();
                            break;
                        }
                    }
                }

                Promotion promotion = new Promotion();
                promotion.setIdentifier(messageIdentifier);

                // Checked because value() of the matching attribute may return null.
                if (thumbnailImage != null) {
                    promotion.setMessageThumbnailImage(thumbnailImage);
                }

                // Every promotion built in one call is stamped with the current time.
                promotion.setDateOfAPICall(Calendar.getInstance());

                // A null or empty subject leaves the promotion's title unset rather than storing
                // an empty string.
                if (messageTitle != null && !messageTitle.isEmpty()) {
                    promotion.setMessageTitle(messageTitle.toUpperCase());
                }

                if (msgDetailUrl != null && !msgDetailUrl.isEmpty()) {
                    promotion.setMessageDetailsUrl(msgDetailUrl);
                }

                listOfPromotion.add(promotion);
            }


        }
        return listOfPromotion;
    }

}
