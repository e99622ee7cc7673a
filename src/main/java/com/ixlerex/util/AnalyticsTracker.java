/*
 * Static helpers that report user events to up to three analytics services: Google Analytics
 * events through EasyTracker, AppsFlyer events, and Adobe Mobile actions through trackAction. Each
 * method typically builds a Google Analytics event from a category, an action and a label, usually
 * a store id or search text. Most methods also send an AppsFlyer event with the same action name,
 * carrying the label under "af_param_1", and several also send an Adobe action whose context map
 * holds "salonId". Every tracker is looked up on each call from the application instance or the
 * library singleton, so the class holds no state besides its log tag. The Source enum supplies the
 * Google Analytics category whenever the screen an event comes from can vary.
 */
package com.ixlerex.util;

import static com.ixlerex.util.LogUtils.LOGD;
import static com.ixlerex.util.LogUtils.makeLogTag;

import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.appsflyer.AppsFlyerLib;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ixlerex.RegisApplication;
import com.ixlerex.data.StoreDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsTracker
    {

    /**
     * Tag passed to every LOGD call in this class.
     */
    private static final String TAG = makeLogTag(AnalyticsTracker.class);

    /** Tracks a user change to the service selections in edit profile */
    public static void trackProfileEditServicesChanged(List<String> selectedServiceIds)
        {
        // The service ids are joined with colons, e.g. ["12","40"] becomes "12:40", and an empty
        // list gives an empty label; only Google Analytics receives this event.
        String selectedServices = TextUtils.join(":", selectedServiceIds);
        LOGD(TAG, "trackProfileEditServicesChanged(" + selectedServices + ")");
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        easyTracker.send(MapBuilder.createEvent("EditProfileCategory", "select_services",
            selectedServices, null).build());
        }

    public static void trackProfileSaved(String profileName)
        {
        // A null name sends nothing to any service; otherwise the name is both the Google
        // Analytics label and the AppsFlyer "af_param_1" value.
        if (profileName != null)
            {
            LOGD(TAG, profileName);
            EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
            easyTracker.send(MapBuilder.createEvent("ui_action", "profile_saved", profileName,
                null).build());
            Map<String, Object> appsFlyerEventValue = new HashMap<String, Object>();
            appsFlyerEventValue.put("af_param_1", profileName);
            AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
                "profile_saved", appsFlyerEventValue);
            }
        }

    public static void trackSalonSearch(String query,
                                        Source source)
        {
        // The source must be non-null because its category is read below, which splits the same
        // "salon_search" action by the screen it came from.
        LOGD(TAG, String.format("trackSalonSearch : Query=%s - Source=%s", query,
            source));
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        easyTracker.send(MapBuilder.createEvent(source.getCategory(), "salon_search", query,
            null).build());
        Map<String, Object> appsFlyerEventValue = new HashMap<String, Object>();
        appsFlyerEventValue.put("af_param_1", query);
        AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
            "salon_search", appsFlyerEventValue);
        }

    public static void trackMapSearch(double latitude,
                                      double longitude,
                                      float zoomLevel)
        {
        // The coordinates are rounded to whole degrees, e.g. 45.52 and -122.68 give "lat:46
        // long:-123"; the zoom is cast to long for the event value, so 12.7 is sent as 12 while
        // the log's %.0f prints 13.
        String label = "lat:" + String.valueOf(Math.round(latitude)) + " long:" + Math.round(longitude);
        LOGD(TAG, String.format("trackMapSearch : LatLng=%s - zoom=%.0f",
            label, zoomLevel));
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        easyTracker
            .send(MapBuilder.createEvent("MapViewCategory", "map_search", label, (long) zoomLevel)
                .build());
        Map<String, Object> appsFlyerEventValue = new HashMap<String, Object>();
        appsFlyerEventValue.put("af_param_1", label);
        AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
            "map_search", appsFlyerEventValue);
        }

    public static void trackViewListSearch()
        {
        LOGD(TAG, "trackViewListSearch");
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        // Both the Google Analytics label and the AppsFlyer "af_param_1" value are null for this
        // event.
        easyTracker.send(MapBuilder.createEvent("ListViewCategory", "view_list_search", null, null).build());
        Map<String, Object> appsFlyerEventValue = new HashMap<String, Object>();
        appsFlyerEventValue.put("af_param_1", null);
        AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
            "view_list_search", appsFlyerEventValue);
        }

    public static void trackViewListViewSort(boolean sortingByDistance)
        {
        // true selects "sortByDistance" and false selects "sortByWaitTime"; the same string goes
        // to both services.
        String sortType = sortingByDistance ? "sortByDistance" : "sortByWaitTime";
        LOGD(TAG, "trackViewListViewSort(" + sortType + ")");
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        easyTracker.send(MapBuilder.createEvent("ListViewCategory", "list_view_sort", sortType, null)
            .build());
        Map<String, Object> appsFlyerEventValue = new HashMap<String, Object>();
        appsFlyerEventValue.put("af_param_1", sortType);
        AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
            "list_view_sort", appsFlyerEventValue);
        }

    public static void trackDirections(String storeId,
                                       Source source,
                                       String storeAvailability)
        {
        LOGD(TAG, String.format(
            "trackDirections : storeId = %s source = %s",
            storeId, source));

        // The Adobe context carries only the salon id and is sent before the Google Analytics and
        // AppsFlyer events; the store id is the label for both of those.
        HashMap<String, Object> pushAnalyticsData = new HashMap<String, Object>();
        pushAnalyticsData.put("salonId", storeId);

        AnalyticsTracker.trackAction("regis.getDirections", pushAnalyticsData);

        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        easyTracker.send(MapBuilder.createEvent(source.getCategory(), "get_directions",
            storeId, null).build());
        Map<String, Object> appsFlyerEventValue = new HashMap<String, Object>();
        appsFlyerEventValue.put("af_param_1", storeId);

        AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
            "get_directions", appsFlyerEventValue);
        }

    public static void trackCallSalon(String storeId,
                                      Source source,
                                      String storeAvailability)
        {
        LOGD(TAG, String.format(
            "trackCallSalon : storeId = %s source = %s",
            storeId, source));

        // Same three-service sequence as trackDirections, with a different Adobe action name and
        // event name.
        HashMap<String, Object> pushAnalyticsData = new HashMap<String, Object>();
        pushAnalyticsData.put("salonId", storeId);

        AnalyticsTracker.trackAction("regis.callSalon", pushAnalyticsData);

        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        easyTracker.send(MapBuilder.createEvent(source.getCategory(), "call_salon",
            storeId, null).build());
        Map<String, Object> appsFlyerEventValue = new HashMap<String, Object>();
        appsFlyerEventValue.put("af_param_1", storeId);

        AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
            "call_salon", appsFlyerEventValue);
        }

    public static void trackMyCheckInsFindSalon()
        {
        LOGD(TAG, "trackMyCheckInsFindSalon");
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        // Only Google Analytics receives this event, with no label and no value.
        easyTracker.send(MapBuilder.createEvent("MyCheckInsCategory", "mycheckins_find_salon",
            null, null).build());
        }

    public static void trackCancelCheckIn(String storeId,
                                          Source source)
        {
        LOGD(TAG, String.format(
            "trackCancelCheckIn : storeId = %s source = %s",
            storeId, source));
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        // Here the Google Analytics and AppsFlyer events go first and the Adobe action is sent
        // last.
        easyTracker.send(MapBuilder.createEvent(source.getCategory(), "cancel_checkin", storeId,
            null).build());
        Map<String, Object> appsFlyerEventValue = new HashMap<String, Object>();
        appsFlyerEventValue.put("af_param_1", storeId);
        AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
            "cancel_checkin", appsFlyerEventValue);

        // The Adobe context holds only the salon id, keyed as in trackDirections and
        // trackCallSalon.
        Map<String, Object> pushAnalyticsData = new HashMap<String, Object>();
        pushAnalyticsData.put("salonId", storeId);
        AnalyticsTracker.trackAction("regis.cancelCheckMeIn", pushAnalyticsData);
        }

    public static void trackSavingFavoriteSalon(String storeId,
                                                Source source)
        {
        LOGD(TAG, String.format(
            "trackSavingFavoriteSalon : storeId = %s source = %s",
            storeId, source));
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        // The category comes from the source, so a favorite saved from different screens is
        // counted separately.
        easyTracker.send(MapBuilder.createEvent(source.getCategory(), "save_favorite_salon",
            storeId, null).build());
        Map<String, Object> appsFlyerEventValue = new HashMap<String, Object>();
        appsFlyerEventValue.put("af_param_1", storeId);
        AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
            "save_favorite_salon", appsFlyerEventValue);
        }

    public static void trackViewFavoriteSalon(String storeId)
        {
        LOGD(TAG, String.format(
            "trackViewFavoriteSalon : storeId = %s",
            storeId));
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        // The category is fixed to "DrawerCategory" rather than taken from a Source.
        easyTracker.send(MapBuilder.createEvent("DrawerCategory", "view_favorite_salon",
            storeId, null).build());
        Map<String, Object> appsFlyerEventValue = new HashMap<String, Object>();
        appsFlyerEventValue.put("af_param_1", storeId);
        AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
            "view_favorite_salon", appsFlyerEventValue);
        }

    public static void trackCheckInCreated(String storeId,
                                           List<String> listOfSelectedService,
                                           boolean firstStylist,
                                           boolean firstTimeslot,
                                           Map<String, Object> pushAnalytics)
        {
        final String category = "CheckInCategory";
        final String action = "check_in_created";

        LOGD(TAG, String.format(
            "CheckIn Created : Salon ID = %s - List of services = %s - First Stylist = %b - First Timeslot = %b",
            storeId, listOfSelectedService, firstStylist, firstTimeslot));
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        // The Google Analytics event uses the store id as label and no value.
        easyTracker.send(MapBuilder.createEvent(category, action, storeId, null).build());
        // AppsFlyer receives the caller's map as its event values, unlike the other methods, which
        // build an "af_param_1" map.
        AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
            "check_in_created", pushAnalytics);

        // The message id is read from RegisPreferences and added only when TextUtils.isEmpty is
        // false, that is, when it is neither null nor ""; the put changes the caller's map in
        // place and runs after the AppsFlyer call.
        String notificationMessageId = RegisPreferences.getKeySalesforcePushMessageId();
        if (!TextUtils.isEmpty(notificationMessageId))
            {
            pushAnalytics.put("notificationMessageId", notificationMessageId);
            }
        trackAction("regis.completedCheckMeIn", pushAnalytics);
        }

    public static void trackAddAnotherGuest(String storeId)
        {
        LOGD(TAG, String.format("trackAddAnotherGuest : storeId = %s",
            storeId));
        // The Adobe action is sent first, with a null context map, before the Google Analytics and
        // AppsFlyer events.
        trackAction("regis.addGuest", null);
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        easyTracker.send(MapBuilder.createEvent("CheckInCategory", "add_another_guest", storeId,
            null).build());
        Map<String, Object> appsFlyerEventValue = new HashMap<String, Object>();
        appsFlyerEventValue.put("af_param_1", storeId);
        AppsFlyerLib.getInstance().trackEvent(RegisApplication.getInstance(),
            "add_another_guest", appsFlyerEventValue);
        }

    public static void trackAllDonePrompt(boolean createProfile)
        {
        // true gives the label "create_profile" and false gives "not_now"; only Google Analytics
        // receives it.
        String orientation = Boolean.valueOf(createProfile) ? "create_profile" : "not_now";
        LOGD(TAG, String.format("trackAllDonePrompt: createProfile = %s", orientation));
        EasyTracker easyTracker = EasyTracker.getInstance(RegisApplication.getInstance());
        easyTracker.send(MapBuilder.createEvent("CheckInCategory", "all_done_prompt", orientation,
            null).build());
        }

    public static void trackDrawerMenuClicked()
        {
        // On first launch the tap is not reported; otherwise an Adobe action with no context is
        // sent.
        if (!RegisPreferences.isFirstLaunch())
            {
            AnalyticsTracker.trackAction("regis.menuIconTapped", null);
            }
        }

    public static void trackCheckMeInButtonClick(StoreDetail storeDetail)
        {
        HashMap<String, Object> pushAnalytics = new HashMap<String, Object>();
        // storeDetail and its store id must be non-null here; availability is "Online" when the
        // store has a valid wait time and "Offline" otherwise.
        pushAnalytics.put("salonId", storeDetail.getStoreID().toString());
        pushAnalytics.put("storeAvailability",
            storeDetail.hasValidWaitTime() ? "Online" : "Offline");
        AnalyticsTracker.trackAction("regis.checkInClicked", pushAnalytics);
        }

    /**
     * Convenience method for Adobe Sitecatalyst tracking on state change.
     * 
     * @param name
     *            Unique string identifier for the state.
     * @param contextData
     *            Map of string key-value pairs to be sent within the hit.
     */
    public static void trackState(String name,
                                  Map<String, Object> contextData)
        {
        // Passes straight through to the Adobe Mobile static API; no method in this class calls
        // it.
        Analytics.trackState(name, contextData);
        }

    /**
     * Convenience method for Adobe Sitecatalyst tracking on a user action.
     * 
     * @param name
     *            Unique string identifier for the action.
     * @param contextData
     *            Map of string key-value pairs to be sent within the hit.
     */
    public static void trackAction(String name,
                                   Map<String, Object> contextData)
        {
        // Shared Adobe entry point used by the event methods above; a null context map is passed
        // on as is.
        Analytics.trackAction(name, contextData);
        }

    /**
     * Maps the screen an event comes from to its Google Analytics category; the strings match the
     * literals used elsewhere, e.g. MAP and trackMapSearch both use "MapViewCategory".
     */
    public enum Source
        {
        MAP("MapViewCategory"),
        LIST_SEARCH("ListViewCategory"),
        MY_CHECKINS("MyCheckInsCategory"),
        CHECK_IN("CheckInCategory"),
        PROFILE_HOME("ProfileCategory"),
        PROFILE_EDIT("EditProfileCategory"),
        SALON_DETAIL("SalonDetailCategory"),
        HOME("HomeCategory"),
        ACCOUNT("AccountCategory");

        private String category;

        private Source(String category)
            {
            this.category = category;
            }

        public String getCategory()
            {
            return category;
            }
        }

    }
