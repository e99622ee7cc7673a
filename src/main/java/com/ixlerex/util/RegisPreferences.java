/*
 * Keeps the app's small persistent state (account identifiers, favourite and checked-in salons,
 * prompt flags, dates and cached server payloads) in one private SharedPreferences file, exposed
 * as static getter/setter pairs with no instance state of their own. Primitive values are stored
 * directly, while object types such as StoreDetail, BannerData, CheckInData, ForceUpdatesResult
 * and Calendar are turned into JSON strings with Gson on write and parsed back on read. Each
 * getter supplies its own default when the key is absent, so "never set" shows up as null, -1, 0,
 * false, true or an empty string depending on the method. Writes use apply(), so later reads in
 * the same process see the new value at once while the disk write happens in the background. Clear
 * methods remove groups of related keys together, for example the login data or the
 * favourite-salon data.
 */
package com.ixlerex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlerex.RegisApplication;
import com.ixlerex.data.BannerData;
import com.ixlerex.data.CheckInData;
import com.ixlerex.data.ForceUpdatesResult;
import com.ixlerex.data.StoreDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class RegisPreferences {

    /**
     * Sentinel for "no value stored" in int getters such as getLastCheckInType and
     * getPreviousFavStoreSalonType; because it is -1, any real stored value must be zero or
     * positive to stay distinguishable.
     */
    public static int NULL_INT = -1;

    /**
     * Store-type codes written by setFavStoreTypePref and setPreviousFavStoreType: false stores 1,
     * true stores 2, and an unset key reads back as -1.
     */
    public static int CORPORATE_CHECK_IN = 1;
    public static int FRANCHISE_CHECK_IN = 2;
    /**
     * The string values of these KEY_ constants are the names actually saved on the device;
     * renaming a constant is harmless, but changing its string leaves earlier values stranded
     * under the old name, and the value, not the constant name, decides which key is used.
     */
    private static String KEY_FAV__TEMPORARY_TOKEN = "temporary_token";
    private static String KEY_PROFILE_ID = "profileId";
    private static String KEY_INDIVIDUAL_ID = "individualId";
    private static String KEY_USERNAME = "username";
    private static String KEY_PASSWORD = "password";
    private static String KEY_FAV_STORE_ID_PREF = "regisfavstoreidpref";
    private static String KEY_FAV_STORE_TYPE_PREF = "regisfavstoretypepref";
    private static String KEY_FAV_STORE_LAT = "regisfavstorelat";
    private static String KEY_FAV_STORE_LNG = "regisfavstorelng";
    private static String KEY_FIRST_MAP_LAUNCH = "regisfirstmaplaunch";
    private static String KEY_LOCATION_PERMISSION_DENY = "regispermissiondeny";
    private static String KEY_IS_FIRST_TIME_LAUNCH = "firstTimeApplicationLaunch";
    private static String KEY_LIST_SORT_PREF = "regislistsortpref";
    private static String KEY_CHECKED_IN_STORE_PREF = "regisCheckedInStore";
    private static String KEY_RATE_US_NEVER_ASK_ME_AGAIN = "regisRateUsNeverAskMeAgain";
    private static String KEY_RATE_US_ASK_ME_LATER = "regisRateUsAskMeLater";
    private static String KEY_PROMPT_LOCATION = "regisNeverPromptLocation";
    private static String KEY_RATE_LAUNCHED_DATE = "regisRateUsPopUpLaunchedDate";
    private static String KEY_GIVE_FEEDBACK_LAUNCHED_DATE = "regisGiveFeedbackLaunchedDate";
    private static String KEY_DRAWER_DISCOVERED = "regisDrawerDiscovered";
    private static String KEY_DISPLAY_NOTIFICATIONS_PREF = "regisDisplayNotifications";
    private static String KEY_LAST_CHECK_IN_TYPE = "regisLastCheckIn";
    private static String KEY_LAST_CHECK_IN_SALON_ID = "regisLastCheckInSalon";
    private static String KEY_IS_FIRST_LAUNCH = "regisIsFirstLaunch";
    private static String KEY_IS_FIRST_CHECK_IN = "regisIsFirstCheckIn";
    private static String KEY_SET_ENVIRONEMNT = "regisEnvironment";
    private static String KEY_UUID = "regisUUID";
    /**
     * Not read or written by any method here; getUUID declares its own local variable with the
     * same name.
     */
    private static String uuid = "";

    private static String KEY_SHOW_LOCATION_PROMPT = "regisShowLocationPrompt";
    private static String KEY_FAV_STORE_DETAILS_PREF = "regisfavstoredetailspref";
    private static String KEY_SALON_FOR_FAV_SCREEN = "regisSalonForFavScreen";
    private static String KEY_PROMOTIONS_PREF = "regisPromotionsPref";
    private static String KEY_APP_OPENED_FROM_NOTIFICATION = "regisAppOpenedFromNotification";
    private static String KEY_UPDATE_PREFERENCE_STATUS = "regisUpdatePreferenceStatus";
    private static String KEY_CHECKIN_COUNTER = "regisCheckinCounter";
    private static String KEY_MESSAGE_SALON_ID = "messageSalonId";
    private static String KEY_REGISTERED_CHECK_IN_DATA = "regisRegisteredCheckInData";
    private static String KEY_LIST_OF_REGISTERED_CHECK_IN_DATA = "regisListOfRegisteredCheckInData";
    private static String UNREGISTERED_CHECK_IN_DATA = "regisUnregisteredCheckInData";
    private static String LISTOFUNREGISTERED_CHECK_IN_DATA = "regisListOfUnregisteredCheckInData";

    private static String KEY_BANNER_TAG_DONE = "keyBannerTagDone";
    private static String KEY_AUTHENTICATIONCREATE_TAG_DONE = "keyAUTHENTICATIONCreateTagDone";
    private static String KEY_REGISTRATIONPREFERNCEUPDATE_TAG_DONE = "keyREGISTRATIONPREFERENCEUPDATETagDone";

    private static String KEY_UNREGISTERED_PHONE_NUMBER = "regisUnregisteredPhoneNumber";
    private static String KEY_PROFILE_ID_NOT_FOUND_COUNT = "regisProfileIdNotFoundCount";
    private static String KEY_LAST_FAV_STORE_ID = "regislastfavstoreidpref";
    private static String KEY_LAST_FAV_STORE_TYPE = "regislastfavstoretypepref";
    private static String KEY_LOCATOR_TO_DETAILS = "regisLocatorToDetails";
    private static String KEY_IS_LOCATOR_FRAGMENT = "regisIsLocatorFragment";
    private static String KEY_PREFERENCES_SAVED_ON_SERVER = "regisPreferencesSavedOnServer";
    private static String KEY_UPDATE_APP_CHECK_DATE = "regisUpdateAppCheckDate";
    private static String KEY_FORCE_UPDATE_DATA = "regisForceUpdateData";
    private static String KEY_FORCE_UPDATE_POPUP_SHOWN_DATE = "regisForceUpdatePopupShownDate";

    /**
     * The stored key string does not match the constant name; the string decides where the push
     * message id lives, so it must stay as it is for existing data to be found.
     */
    private static String KEY_SALESFORCE_PUSH_MESSAGE_ID = "regisSalesForceUpdatePopupShownDate";

    private static String KEY_MESSAGES_IDENTIFIERS = "regisMessagesIdentifiers";

    private static String KEY_NON_PARTICIPANTS_SALONS = "nonParticipantsSalons";

    private static String KEY_BANNER_ONE_IDENTIFIER = "bannerOneIdentifier";
    private static String KEY_BANNER_TWO_IDENTIFIER = "bannerTwoIdentifier";


    /**
     * Every accessor goes through this call, so all keys share the single file
     * "RegisApplicationPreference" in private mode; Android returns the same cached
     * SharedPreferences object for the same name, so repeated calls do not reopen the file.
     */
    private static SharedPreferences getPrefs() {

        return RegisApplication.getInstance().getSharedPreferences("RegisApplicationPreference", Context.MODE_PRIVATE);
    }

    /**
     * Returns a random id that stays the same across launches: the first call finds no value,
     * creates a UUID and saves it, and later calls return the saved string until the app data is
     * cleared.
     */
    public static String getUUID() {
        String uuid = getPrefs().getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            getPrefs().edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }



    public static String getBannerOneIdentifier() {
        return getPrefs().getString(KEY_BANNER_ONE_IDENTIFIER, null);
    }

    public static void setBannerOneIdentifier(String bannerIdentifier) {
        getPrefs().edit().putString(KEY_BANNER_ONE_IDENTIFIER, bannerIdentifier).apply();
    }

    public static String getBannerTwoIdentifier() {
        return getPrefs().getString(KEY_BANNER_TWO_IDENTIFIER, null);
    }

    public static void setBannerTwoIdentifier(String bannerIdentifier) {
        getPrefs().edit().putString(KEY_BANNER_TWO_IDENTIFIER, bannerIdentifier).apply();
    }


    public static String getIndividualId() {
        return getPrefs().getString(KEY_INDIVIDUAL_ID, null);
    }

    public static void setIndividualId(String individualId) {
        getPrefs().edit().putString(KEY_INDIVIDUAL_ID, individualId).apply();
    }

    public static String getProfileId() {
        return getPrefs().getString(KEY_PROFILE_ID, null);
    }

    public static void setProfileId(String profileId) {
        getPrefs().edit().putString(KEY_PROFILE_ID, profileId).apply();
    }

    public static String getUserName() {
        return getPrefs().getString(KEY_USERNAME, null);
    }

    public static void setUserName(String user) {
        getPrefs().edit().putString(KEY_USERNAME, user).apply();
    }

    public static String getPassword() {
        return getPrefs().getString(KEY_PASSWORD, null);
    }

    public static void setPassword(String password) {
        getPrefs().edit().putString(KEY_PASSWORD, password).apply();
    }

    public static String getUpdatedToken() {
        return getPrefs().getString(KEY_FAV__TEMPORARY_TOKEN, null);
    }

    public static void setUpdatedToken(String token) {
        getPrefs().edit().putString(KEY_FAV__TEMPORARY_TOKEN, token).apply();
    }

    public static String getFavStoreIDPref() {
        return getPrefs().getString(KEY_FAV_STORE_ID_PREF, null);
    }

    public static void setFavStoreIDPref(String salonID) {
        getPrefs().edit().putString(KEY_FAV_STORE_ID_PREF, salonID).apply();
    }

    /**
     * Reads the code written by setFavStoreTypePref; the literal -1 default is the same value as
     * NULL_INT, and clearFavStoreTypePref or clearFavStore bring the getter back to that default.
     */
    public static int getFavStoreTypePref() {
        return getPrefs().getInt(KEY_FAV_STORE_TYPE_PREF, -1);
    }

    public static void clearFavStoreTypePref() {
        getPrefs().edit().remove(KEY_FAV_STORE_TYPE_PREF).apply();
    }

    /**
     * Maps the boolean to a code instead of storing it directly, so a third state, unset (-1),
     * stays available to readers.
     */
    public static void setFavStoreTypePref(boolean bFranchise) {
        if (bFranchise) {
            getPrefs().edit().putInt(KEY_FAV_STORE_TYPE_PREF, FRANCHISE_CHECK_IN).apply();
        } else {
            getPrefs().edit().putInt(KEY_FAV_STORE_TYPE_PREF, CORPORATE_CHECK_IN).apply();
        }
    }

    /**
     * Returns null when no favourite details were ever saved or after clearFavStoreDetails;
     * otherwise Gson builds a fresh StoreDetail from the JSON, so changing the returned object
     * does not alter what is stored until setFavStoreDetailsPref is called again.
     */
    public static StoreDetail getFavStoreDetailsPref() {
        StoreDetail salon = null;
        String salonJson = getPrefs().getString(KEY_FAV_STORE_DETAILS_PREF, null);

        if (salonJson != null) {
            Gson gson = new Gson();
            salon = gson.fromJson(salonJson, StoreDetail.class);
        }


        return salon;
    }

    /**
     * The argument must not be null, because salon.getStoreName() is called for the log line
     * before anything is written; a null salon throws before the key changes.
     */
    public static void setFavStoreDetailsPref(StoreDetail salon) {
        LogUtils.LOGFLOWCHECK("Setting of FavSalon: " + salon.getStoreName());
        Gson gson = new Gson();
        String salonJson = gson.toJson(salon);
        getPrefs().edit().putString(KEY_FAV_STORE_DETAILS_PREF, salonJson).apply();
    }

    /**
     * Works like getFavStoreDetailsPref but on a separate key, so the salon picked for the
     * favourite screen and the saved favourite salon can differ; clearSalonForFavScreen makes this
     * return null again.
     */
    public static StoreDetail getSalonForFavScreen() {
        StoreDetail salon = null;
        String salonJson = getPrefs().getString(KEY_SALON_FOR_FAV_SCREEN, null);

        if (salonJson != null) {
            Gson gson = new Gson();
            salon = gson.fromJson(salonJson, StoreDetail.class);
        }


        return salon;
    }

    /**
     * Unlike setFavStoreDetailsPref this does not dereference the argument; Gson writes null as
     * the text "null", which reads back as a null StoreDetail.
     */
    public static void setSalonForFavScreen(StoreDetail salon) {
        Gson gson = new Gson();
        String salonJson = gson.toJson(salon);
        getPrefs().edit().putString(KEY_SALON_FOR_FAV_SCREEN, salonJson).apply();
    }

    /**
     * Previous-favourite id and type live on their own keys beside the current favourite, so both
     * can be kept at once; clearFavStore removes both pairs.
     */
    public static String getPreviousFavStoreSalonId() {
        return getPrefs().getString(KEY_LAST_FAV_STORE_ID, null);
    }

    public static void setPreviousFavStoreId(String salonId) {
        getPrefs().edit().putString(KEY_LAST_FAV_STORE_ID, salonId).apply();
    }

    /**
     * Returns NULL_INT (-1) when unset, otherwise CORPORATE_CHECK_IN (1) or FRANCHISE_CHECK_IN (2)
     * as written by setPreviousFavStoreType.
     */
    public static int getPreviousFavStoreSalonType() {
        return getPrefs().getInt(KEY_LAST_FAV_STORE_TYPE, NULL_INT);
    }

    public static void setPreviousFavStoreType(boolean bFranchise) {
        if (bFranchise) {
            getPrefs().edit().putInt(KEY_LAST_FAV_STORE_TYPE, FRANCHISE_CHECK_IN).apply();
        } else {
            getPrefs().edit().putInt(KEY_LAST_FAV_STORE_TYPE, CORPORATE_CHECK_IN).apply();
        }
    }


    /**
     * Coordinates are stored as 32-bit floats, keeping about seven significant digits, and read
     * back as 0f when unset, so a stored value of exactly 0 cannot be told apart from no value.
     */
    public static Float getFavStoreLat() {
        return getPrefs().getFloat(KEY_FAV_STORE_LAT, 0f);
    }

    /**
     * The boxed Float is unboxed for putFloat, so passing null throws a NullPointerException
     * before anything is written; the same holds for setFavStoreLng.
     */
    public static void setFavStoreLat(Float latitude) {
        getPrefs().edit().putFloat(KEY_FAV_STORE_LAT, latitude).apply();
    }

    public static Float getFavStoreLng() {
        return getPrefs().getFloat(KEY_FAV_STORE_LNG, 0f);
    }

    public static void setFavStoreLng(Float longitude) {
        getPrefs().edit().putFloat(KEY_FAV_STORE_LNG, longitude).apply();
    }

    public static boolean getFirstMapLaunch() {
        return getPrefs().getBoolean(KEY_FIRST_MAP_LAUNCH, false);
    }

    public static void setFirstMapLaunch(Boolean firstMapLaunch) {
        getPrefs().edit().putBoolean(KEY_FIRST_MAP_LAUNCH, firstMapLaunch).apply();
    }

    public static boolean getPermissionDeny() {
        return getPrefs().getBoolean(KEY_LOCATION_PERMISSION_DENY, false);
    }

    public static void setPermissionDeny(Boolean permissionDeny) {
        getPrefs().edit().putBoolean(KEY_LOCATION_PERMISSION_DENY, permissionDeny).apply();
    }

    /**
     * This key defaults to false, while isFirstLaunch on a different key defaults to true; the two
     * flags are independent and neither setter changes the other.
     */
    public static boolean getIsFirstTimeLaunch() {
        return getPrefs().getBoolean(KEY_IS_FIRST_TIME_LAUNCH, false);
    }

    public static void setIsFirstTimeLaunch(Boolean firstTimeLaunch) {
        getPrefs().edit().putBoolean(KEY_IS_FIRST_TIME_LAUNCH, firstTimeLaunch).apply();
    }

    /**
     * Removes only the favourite-screen pre-selection; the saved favourite details and the id and
     * type keys are left alone.
     */
    public static void clearSalonForFavScreen() {
        LogUtils.LOGD("PREFERENCES", "==================================================");
        LogUtils.LOGD("PREFERENCES", "Clearing the pre-selected store for Favorite screen.");
        LogUtils.LOGD("PREFERENCES", "==================================================");
        getPrefs().edit().remove(KEY_SALON_FOR_FAV_SCREEN).apply();
    }

    /**
     * Clears the favourite id, type and coordinates and the previous-favourite id and type, each
     * with its own editor and apply, but leaves the JSON details, which clearFavStoreDetails
     * removes separately.
     */
    public static void clearFavStore() {
        getPrefs().edit().remove(KEY_FAV_STORE_ID_PREF).apply();
        getPrefs().edit().remove(KEY_FAV_STORE_TYPE_PREF).apply();
        getPrefs().edit().remove(KEY_FAV_STORE_LAT).apply();
        getPrefs().edit().remove(KEY_FAV_STORE_LNG).apply();
        getPrefs().edit().remove(KEY_LAST_FAV_STORE_ID).apply();
        getPrefs().edit().remove(KEY_LAST_FAV_STORE_TYPE).apply();
    }

    /**
     * Removes the account keys (token, password, profile id, username), both tag-done flags and
     * the cached banner JSON; the individual id, the UUID and all favourite-salon data stay in
     * place.
     */
    public static void clearRegistrationDetails() {
        LogUtils.LOGD("PREFERENCES", "==================================================");
        LogUtils.LOGD("PREFERENCES", "Clearing the Registration details now.");
        LogUtils.LOGD("PREFERENCES", "==================================================");
        getPrefs().edit().remove(KEY_AUTHENTICATIONCREATE_TAG_DONE).apply();
        getPrefs().edit().remove(KEY_REGISTRATIONPREFERNCEUPDATE_TAG_DONE).apply();
        getPrefs().edit().remove(KEY_FAV__TEMPORARY_TOKEN).apply();
        getPrefs().edit().remove(KEY_PASSWORD).apply();
        getPrefs().edit().remove(KEY_PROFILE_ID).apply();
        getPrefs().edit().remove(KEY_USERNAME).apply();
        getPrefs().edit().remove(KEY_PROMOTIONS_PREF).apply();
    }


    public static void clearFavStoreDetails() {
        LogUtils.LOGD("PREFERENCES", "==================================================");
        LogUtils.LOGD("PREFERENCES", "Clearing the fav store details now.");
        LogUtils.LOGD("PREFERENCES", "==================================================");
        getPrefs().edit().remove(KEY_FAV_STORE_DETAILS_PREF).apply();

    }


    /**
     * False when unset, so a list that was never configured counts as not sorted by wait time.
     */
    public static boolean isListSortedByWaitTime() {
        return getPrefs().getBoolean(KEY_LIST_SORT_PREF, false);
    }

    public static void setSortListByWaitTime(boolean sorted) {
        getPrefs().edit().putBoolean(KEY_LIST_SORT_PREF, sorted).apply();
    }


    /**
     * Same JSON round trip as the favourite details, on its own key; returns null until
     * setCheckedInSalon has been called at least once.
     */
    public static StoreDetail getCheckedInSalon() {
        StoreDetail salon = null;

        String salonJson = getPrefs().getString(KEY_CHECKED_IN_STORE_PREF, null);

        if (salonJson != null) {
            Gson gson = new Gson();
            salon = gson.fromJson(salonJson, StoreDetail.class);
        }

        return salon;
    }

    public static void setCheckedInSalon(StoreDetail salon) {
        Gson gson = new Gson();

        String salonJson = gson.toJson(salon);
        getPrefs().edit().putString(KEY_CHECKED_IN_STORE_PREF, salonJson).apply();
    }

    /**
     * Only ever set to true by setRateUsNeverAskMeAgain or setNeverRateOn; no method here sets it
     * back to false.
     */
    public static boolean getRateUsNeverAskMeAgain() {
        return getPrefs().getBoolean(KEY_RATE_US_NEVER_ASK_ME_AGAIN, false);
    }

    public static void setRateUsNeverAskMeAgain() {
        getPrefs().edit().putBoolean(KEY_RATE_US_NEVER_ASK_ME_AGAIN, true).apply();
    }

    /**
     * Same effect as setRateUsNeverAskMeAgain.
     */
    public static void setNeverRateOn() {
        setRateUsNeverAskMeAgain();
    }

    /**
     * Unlike the never-ask flag, callers may set this one back to false.
     */
    public static boolean getRateUsAskMeLater() {
        return getPrefs().getBoolean(KEY_RATE_US_ASK_ME_LATER, false);
    }

    public static void setRateUsAskMeLater(boolean askMeLater) {
        getPrefs().edit().putBoolean(KEY_RATE_US_ASK_ME_LATER, askMeLater).apply();
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until updateIsFirstLaunch stores
     * false; after that it stays false because nothing here sets it to true again.
     */
    public static boolean isFirstLaunch() {
        return getPrefs().getBoolean(KEY_IS_FIRST_LAUNCH, true);
    }

    /**
     * Returns NULL_INT (-1) if no check-in type was stored; any int the caller passes to
     * setLastCheckInType is stored as given, without checking it against the CHECK_IN codes.
     */
    public static int getLastCheckInType() {
        return getPrefs().getInt(KEY_LAST_CHECK_IN_TYPE, NULL_INT);
    }

    public static void setLastCheckInType(int key) {
        getPrefs().edit().putInt(KEY_LAST_CHECK_IN_TYPE, key).apply();
    }

    /**
     * Unlike most string getters here, this returns an empty string rather than null when unset,
     * so callers should test for emptiness, not null.
     */
    public static String getLastCheckInSalon() {
        return getPrefs().getString(KEY_LAST_CHECK_IN_SALON_ID, "");
    }

    public static void setLastCheckInSalon(String key) {
        getPrefs().edit().putString(KEY_LAST_CHECK_IN_SALON_ID, key).apply();
    }

    public static void updateIsFirstLaunch() {
        getPrefs().edit().putBoolean(KEY_IS_FIRST_LAUNCH, false).apply();
    }

    /**
     * Same one-way pattern as isFirstLaunch: true until updateIsFirstCheckIn stores false.
     */
    public static boolean isFirstCheckIn() {
        return getPrefs().getBoolean(KEY_IS_FIRST_CHECK_IN, true);
    }

    public static void updateIsFirstCheckIn() {
        getPrefs().edit().putBoolean(KEY_IS_FIRST_CHECK_IN, false).apply();
    }

    /**
     * Returns null when no date was saved or when reading or parsing fails, because the catch
     * block swallows every exception; a date saved as null reads back null too, since Gson writes
     * it as "null".
     */
    public static Calendar getRateUsPopUpLaunchedDate() {
        Calendar popUpLaunchedDate = null;
        String salonJson;
        try {
            // "1" marks a date that was never stored
            salonJson = getPrefs().getString(KEY_RATE_LAUNCHED_DATE, "1");
            if (salonJson.equals("1")) {
                popUpLaunchedDate = null;
            } else {
                // Gson's built-in Calendar handling writes and rebuilds the calendar's date and
                // time fields; the result is a new Calendar each time, not the one that was saved.
                Gson gson = new Gson();
                popUpLaunchedDate = gson.fromJson(salonJson, Calendar.class);
            }
        } catch (Exception e) {

        }


        return popUpLaunchedDate;
    }

    /**
     * The feedback date has its own key and getter and follows the same JSON round trip as the
     * rate-us date.
     */
    public static void setGiveFeedBackLaunchedDate(Calendar calendar) {
        Gson gson = new Gson();
        String salonJson = gson.toJson(calendar);
        getPrefs().edit().putString(KEY_GIVE_FEEDBACK_LAUNCHED_DATE, salonJson).apply();
    }

    public static Calendar getGiveFeedbackLaunchedDate() {
        Calendar popUpLaunchedDate = null;
        String salonJson;
        try {
            // "1" marks a date that was never stored
            salonJson = getPrefs().getString(KEY_GIVE_FEEDBACK_LAUNCHED_DATE, "1");
            // Logs the raw stored JSON at error level on every call, including the "1" default
            // when nothing is stored.
            Log.e("@@@", "dateJosn " + salonJson);
            if (salonJson.equals("1")) {
                popUpLaunchedDate = null;
            } else {
                Gson gson = new Gson();
                popUpLaunchedDate = gson.fromJson(salonJson, Calendar.class);
            }
        } catch (Exception e) {

        }


        return popUpLaunchedDate;
    }

    /**
     * Writes the value read by getRateUsPopUpLaunchedDate; any Calendar passed is replaced as a
     * whole, and null is stored as the text "null".
     */
    public static void setRateUsPopUsLaunchedDate(Calendar calendar) {
        Gson gson = new Gson();
        String salonJson = gson.toJson(calendar);
        getPrefs().edit().putString(KEY_RATE_LAUNCHED_DATE, salonJson).apply();
    }

    /**
     * One-way flag: setNeverPromptLocation only writes true, so once set this keeps returning
     * true.
     */
    public static boolean isNeverPromptLocation() {
        return getPrefs().getBoolean(KEY_PROMPT_LOCATION, false);
    }

    public static void setNeverPromptLocation() {
        getPrefs().edit().putBoolean(KEY_PROMPT_LOCATION, true).apply();
    }

    /**
     * Also one-way; false until setDrawerDiscovered is called once.
     */
    public static boolean isDrawerDiscovered() {
        return getPrefs().getBoolean(KEY_DRAWER_DISCOVERED, false);
    }

    public static void setDrawerDiscovered() {
        getPrefs().edit().putBoolean(KEY_DRAWER_DISCOVERED, true).apply();
    }

    /**
     * Defaults to true, so notifications count as enabled until the user turns them off through
     * setDisplayNotification.
     */
    public static boolean isDisplayNotificationOn() {
        return getPrefs().getBoolean(KEY_DISPLAY_NOTIFICATIONS_PREF, true);
    }

    public static void setDisplayNotification(boolean value) {
        getPrefs().edit().putBoolean(KEY_DISPLAY_NOTIFICATIONS_PREF, value).apply();
    }

    /**
     * Returns null when no environment was ever chosen; the stored string is returned as saved,
     * without any check.
     */
    public static String getEnvironment() {
        return getPrefs().getString(KEY_SET_ENVIRONEMNT, null);
    }

    public static void setEnvironment(String environemnt) {
        getPrefs().edit().putString(KEY_SET_ENVIRONEMNT, environemnt).apply();
    }

    /**
     * Defaults to true, so the location prompt counts as wanted until setShowLocationPrompt(false)
     * is stored.
     */
    public static boolean getShowLocationPrompt() {
        return getPrefs().getBoolean(KEY_SHOW_LOCATION_PROMPT, true);
    }

    public static void setShowLocationPrompt(boolean value) {
        getPrefs().edit().putBoolean(KEY_SHOW_LOCATION_PROMPT, value).apply();
    }


    /**
     * Reads the banner payload kept under the promotions key; clearRegistrationDetails also
     * removes that key, so this returns null after a logout-style clear.
     */
    public static BannerData getBannerData() {
        BannerData bannerData = null;
        String savedData = getPrefs().getString(KEY_PROMOTIONS_PREF, null);

        if (savedData != null) {
            Gson gson = new Gson();
            bannerData = gson.fromJson(savedData, BannerData.class);
        }


        return bannerData;
    }

    /**
     * A null argument is ignored and leaves the earlier banner JSON in place, so this setter can
     * replace cached banners but never delete them.
     */
    public static void setBannerData(BannerData bannerData) {
        Gson gson = new Gson();
        if (bannerData != null) {
            String banners = gson.toJson(bannerData);
            getPrefs().edit().putString(KEY_PROMOTIONS_PREF, banners).apply();
        }
    }


    /**
     * Returns null both when the key is missing and when the stored set is empty, so callers see
     * no difference between "never set" and "set to nothing".
     */
    public static ArrayList<String> getMessagesIdentifiers() {


        Set<String> values = getPrefs().getStringSet(KEY_MESSAGES_IDENTIFIERS, null);
        ArrayList<String> identifiers = new ArrayList<String>();
        // The set from getStringSet is copied into a new list rather than handed out, because
        // Android does not allow changes to the set it returns.
        if (values != null && values.size() > 0) {
            identifiers.addAll(values);
        } else
            identifiers = null;


        return identifiers;
    }

    /**
     * Stores the identifiers as a string set, so duplicates collapse and order is lost:
     * ["a","b","a"] is saved as {"a","b"} and read back as a two-element list in no fixed order.
     */
    public static void setMessagesIdentifiers(ArrayList<String> messageIdentifiers) {

        Set<String> identifiers = new HashSet<String>();
        if (messageIdentifiers == null) {
            identifiers = null;
        } else
            identifiers.addAll(messageIdentifiers);

        // When the argument was null the set is null here, and putStringSet with null acts like
        // remove, so the key is deleted rather than saved as empty.
        getPrefs().edit().putStringSet(KEY_MESSAGES_IDENTIFIERS, identifiers).apply();

    }


    public static boolean getAppOpenedFromNotification() {
        return getPrefs().getBoolean(KEY_APP_OPENED_FROM_NOTIFICATION, false);
    }

    public static void setAppOpenedFromNotification(boolean value) {
        getPrefs().edit().putBoolean(KEY_APP_OPENED_FROM_NOTIFICATION, value).apply();

    }

    /**
     * Defaults to true when nothing has been stored.
     */
    public static boolean getUpdatePreferenceStatus() {
        return getPrefs().getBoolean(KEY_UPDATE_PREFERENCE_STATUS, true);
    }

    public static void setUpdatePreferenceStatus(boolean value) {
        getPrefs().edit().putBoolean(KEY_UPDATE_PREFERENCE_STATUS, value).apply();

    }

    /**
     * Starts at 0; the counter only changes through setCheckinCounter, so incrementing means
     * reading, adding one and writing back.
     */
    public static int getCheckinCounter() {
        return getPrefs().getInt(KEY_CHECKIN_COUNTER, 0);
    }

    public static void setCheckinCounter(int count) {
        getPrefs().edit().putInt(KEY_CHECKIN_COUNTER, count).apply();

    }

    public static String getMessageSalonId() {
        return getPrefs().getString(KEY_MESSAGE_SALON_ID, null);
    }

    public static void setMessageSalonID(String messageSalonId) {
        getPrefs().edit().putString(KEY_MESSAGE_SALON_ID, messageSalonId).apply();
    }

    /**
     * A null argument is ignored and the previously stored check-in JSON is kept.
     */
    public static void setRegisteredCheckInData(CheckInData checkInData) {
        Gson gson = new Gson();
        if (checkInData != null) {
            String banners = gson.toJson(checkInData);
            getPrefs().edit().putString(KEY_REGISTERED_CHECK_IN_DATA, banners).apply();
        }
    }

    /**
     * Returns null until setRegisteredCheckInData has stored a non-null value; no method here
     * removes this key.
     */
    public static CheckInData getRegisteredCheckInData() {
        CheckInData registeredCheckInData = null;
        String savedData = getPrefs().getString(KEY_REGISTERED_CHECK_IN_DATA, null);

        if (savedData != null) {
            Gson gson = new Gson();
            registeredCheckInData = gson.fromJson(savedData, CheckInData.class);
        }

        return registeredCheckInData;
    }

    /**
     * Appends one entry to the stored registered check-in list with duplicates removed, building a
     * new list and writing it back as a whole.
     */
    public static void addListOfRegisteredCheckInData(CheckInData checkInData) {
        ArrayList<CheckInData> registeredCheckInDataList = new ArrayList<>();
        if (RegisPreferences.getListOfRegisteredCheckInData() != null) {
            // Each step reads and parses the stored JSON again; the values are the same each time
            // because nothing is written until the end, and the contains check also drops
            // duplicates already in storage.
            for (int i = 0; i < RegisPreferences.getListOfRegisteredCheckInData().size(); i++) {
                if (!registeredCheckInDataList.contains(RegisPreferences.getListOfRegisteredCheckInData().get(i)))
                    registeredCheckInDataList.add(RegisPreferences.getListOfRegisteredCheckInData().get(i));
            }
        }
        // Duplicates are found with List.contains, which uses CheckInData.equals; adding a value
        // equal to one already stored leaves the list unchanged but still rewrites it. Example:
        // stored [A, A, B] plus C gives [A, B, C].
        if (!registeredCheckInDataList.contains(checkInData))
            registeredCheckInDataList.add(checkInData);
        Gson gson = new Gson();

        if (registeredCheckInDataList != null) {
            String banners = gson.toJson(registeredCheckInDataList);
            getPrefs().edit().putString(KEY_LIST_OF_REGISTERED_CHECK_IN_DATA, banners).apply();
        }
    }

    /**
     * Replaces the stored list wholesale without removing duplicates; a null argument is ignored
     * and the old list is kept.
     */
    public static void setListOfRegisteredCheckInData(ArrayList<CheckInData> listOfCheckInData) {
        Gson gson = new Gson();
        if (listOfCheckInData != null) {
            String banners = gson.toJson(listOfCheckInData);
            getPrefs().edit().putString(KEY_LIST_OF_REGISTERED_CHECK_IN_DATA, banners).apply();
        }
    }

    /**
     * Returns null when no list was ever stored, and otherwise a new list parsed from JSON, so
     * changes to it are not saved until one of the setters is called.
     */
    public static ArrayList<CheckInData> getListOfRegisteredCheckInData() {
        ArrayList<CheckInData> registeredCheckInData = null;
        String savedData = getPrefs().getString(KEY_LIST_OF_REGISTERED_CHECK_IN_DATA, null);
        if (savedData != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CheckInData elements instead of plain maps; Gson builds an ArrayList for a List
            // target, which fits the declared return type.
            Type type = new TypeToken<List<CheckInData>>() {
            }.getType();
            registeredCheckInData = gson.fromJson(savedData, type);
        }

        return registeredCheckInData;
    }

    /**
     * Same ignore-null rule as setRegisteredCheckInData, on the unregistered key.
     */
    public static void setUnregisteredCheckInData(CheckInData checkInData) {
        Gson gson = new Gson();
        if (checkInData != null) {
            String banners = gson.toJson(checkInData);
            getPrefs().edit().putString(UNREGISTERED_CHECK_IN_DATA, banners).apply();
        }
    }

    /**
     * Returns null when nothing is stored or after clearUnregisteredCheckInData; the variable name
     * says registered but it holds the unregistered value.
     */
    public static CheckInData getUnregisteredCheckInData() {
        CheckInData registeredCheckInData = null;
        String savedData = getPrefs().getString(UNREGISTERED_CHECK_IN_DATA, null);

        if (savedData != null) {
            Gson gson = new Gson();
            registeredCheckInData = gson.fromJson(savedData, CheckInData.class);
        }

        return registeredCheckInData;
    }

    /**
     * Removes only the single unregistered check-in entry; the list kept under the separate list
     * key stays as it was.
     */
    public static void clearUnregisteredCheckInData() {
        LogUtils.LOGD("PREFERENCES", "==================================================");
        LogUtils.LOGD("PREFERENCES", "Clearing the UnregisteredCheckInData now.");
        LogUtils.LOGD("PREFERENCES", "==================================================");
        getPrefs().edit().remove(UNREGISTERED_CHECK_IN_DATA).apply();

    }

    /**
     * Mirror of addListOfRegisteredCheckInData on the unregistered list key, with the same
     * de-duplication through CheckInData.equals and full rewrite of the list.
     */
    public static void addListOfUnregisteredCheckInData(CheckInData checkInData) {
        ArrayList<CheckInData> unregisteredCheckInDataList = new ArrayList<>();
        if (RegisPreferences.getListOfUnregisteredCheckInData() != null) {
            for (int i = 0; i < RegisPreferences.getListOfUnregisteredCheckInData().size(); i++) {
                if (!unregisteredCheckInDataList.contains(RegisPreferences.getListOfUnregisteredCheckInData().get(i)))
                    unregisteredCheckInDataList.add(RegisPreferences.getListOfUnregisteredCheckInData().get(i));
            }
        }
        if (!unregisteredCheckInDataList.contains(checkInData))
            unregisteredCheckInDataList.add(checkInData);
        Gson gson = new Gson();

        if (unregisteredCheckInDataList != null) {
            String banners = gson.toJson(unregisteredCheckInDataList);
            getPrefs().edit().putString(LISTOFUNREGISTERED_CHECK_IN_DATA, banners).apply();
        }
    }

    /**
     * Replaces the unregistered list as a whole; a null argument is ignored.
     */
    public static void setListOfUnregisteredCheckInData(ArrayList<CheckInData> listOfCheckInData) {
        Gson gson = new Gson();
        if (listOfCheckInData != null) {
            String banners = gson.toJson(listOfCheckInData);
            getPrefs().edit().putString(LISTOFUNREGISTERED_CHECK_IN_DATA, banners).apply();
        }
    }

    /**
     * Parses the unregistered list with the same TypeToken approach; returns null when the key is
     * missing.
     */
    public static ArrayList<CheckInData> getListOfUnregisteredCheckInData() {
        ArrayList<CheckInData> registeredCheckInData = null;
        String savedData = getPrefs().getString(LISTOFUNREGISTERED_CHECK_IN_DATA, null);
        if (savedData != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<CheckInData>>() {
            }.getType();
            registeredCheckInData = gson.fromJson(savedData, type);
        }

        return registeredCheckInData;
    }

    /**
     * Stored as given; passing null deletes the key, because putString with null acts like remove.
     */
    public static void setUnregisteredPhoneNumber(String unregisteredPhoneNumber) {
        getPrefs().edit().putString(KEY_UNREGISTERED_PHONE_NUMBER, unregisteredPhoneNumber).apply();

    }

    public static String getUnregisteredPhoneNumber() {
        return getPrefs().getString(KEY_UNREGISTERED_PHONE_NUMBER, null);
    }

    /**
     * The three tag-done flags are one-way here: setters only write true, getters default to
     * false, and clearRegistrationDetails resets the authentication and registration-update flags
     * but not the banner flag.
     */
    public static void setBannerTagDone() {
        getPrefs().edit().putBoolean(KEY_BANNER_TAG_DONE, true).apply();

    }

    public static boolean getBannerTagStatus() {
        return getPrefs().getBoolean(KEY_BANNER_TAG_DONE, false);
    }

    public static void setAuthenticationCreateTagDone() {
        getPrefs().edit().putBoolean(KEY_AUTHENTICATIONCREATE_TAG_DONE, true).apply();

    }

    public static boolean getAuthenticationCreateTagStatus() {
        return getPrefs().getBoolean(KEY_AUTHENTICATIONCREATE_TAG_DONE, false);
    }

    public static void setRegistrationPreferenceUpdateTagDone() {
        getPrefs().edit().putBoolean(KEY_REGISTRATIONPREFERNCEUPDATE_TAG_DONE, true).apply();

    }

    public static boolean getRegistrationPreferenceUpdateTagStatus() {
        return getPrefs().getBoolean(KEY_REGISTRATIONPREFERNCEUPDATE_TAG_DONE, false);
    }

    /**
     * Stores whatever count the caller passes; counting up is the caller's job.
     */
    public static void setProfileIdNotFoundErrorCount(int i) {
        getPrefs().edit().putInt(KEY_PROFILE_ID_NOT_FOUND_COUNT, i).apply();
    }

    /**
     * Returns -1 when no count was stored, so a stored 0 and no value are different answers.
     */
    public static int getProfileIdNotFoundErrorCount() {
        return getPrefs().getInt(KEY_PROFILE_ID_NOT_FOUND_COUNT, -1);
    }


    /**
     * Plain boolean flags with a false default; nothing here clears them, so they hold until set
     * again.
     */
    public static void setLocatorToDetails(boolean b) {
        getPrefs().edit().putBoolean(KEY_LOCATOR_TO_DETAILS, b).apply();
    }

    public static boolean getLocatorToDetails() {
        return getPrefs().getBoolean(KEY_LOCATOR_TO_DETAILS, false);
    }

    public static void setIsLocatorFragment(boolean b) {
        getPrefs().edit().putBoolean(KEY_IS_LOCATOR_FRAGMENT, b).apply();
    }

    public static boolean getIsLocatorFragment() {
        return getPrefs().getBoolean(KEY_IS_LOCATOR_FRAGMENT, false);
    }

    public static void setIsPreferencesSavedOnServer(boolean value){

        getPrefs().edit().putBoolean(KEY_PREFERENCES_SAVED_ON_SERVER, value).apply();


    }

    /**
     * Defaults to true, so without a stored value the preferences are treated as already saved on
     * the server.
     */
    public static boolean getIsPreferencesSavedOnServer() {
        return getPrefs().getBoolean(KEY_PREFERENCES_SAVED_ON_SERVER, true);
    }


    /**
     * Same "1" sentinel and swallowed-exception rule as the other date getters: a missing key, the
     * text "null" or any parse failure all give null.
     */
    public static Calendar getAppUpdateCheckDate() {
        Calendar updateCheckDate = null;
        String salonJson;
        try {
            // "1" marks a date that was never stored
            salonJson = getPrefs().getString(KEY_UPDATE_APP_CHECK_DATE, "1");
            if (salonJson.equals("1")) {
                updateCheckDate = null;
            } else {
                Gson gson = new Gson();
                updateCheckDate = gson.fromJson(salonJson, Calendar.class);
            }
        } catch (Exception e) {

        }


        return updateCheckDate;
    }

    /**
     * Replaces the stored check date; passing null is saved as "null", which the getter turns back
     * into null.
     */
    public static void setAppUpdateCheckDate(Calendar calendar) {
        Gson gson = new Gson();
        String salonJson = gson.toJson(calendar);
        getPrefs().edit().putString(KEY_UPDATE_APP_CHECK_DATE, salonJson).apply();
    }


    /**
     * Returns null until setForceUpdateResult has run; a stored null result reads back null as
     * well, since Gson writes it as "null".
     */
    public static ForceUpdatesResult getForceUpdateResult() {
        ForceUpdatesResult forceUpdatesResult = null;
        String dataJson = getPrefs().getString(KEY_FORCE_UPDATE_DATA, null);


        if (dataJson != null) {
            Gson gson = new Gson();
            forceUpdatesResult = gson.fromJson(dataJson, ForceUpdatesResult.class);
        }
        return forceUpdatesResult;


    }

    public static void setForceUpdateResult(ForceUpdatesResult forceUpdatesResult) {
        Gson gson = new Gson();
        String dataJson = gson.toJson(forceUpdatesResult);
        getPrefs().edit().putString(KEY_FORCE_UPDATE_DATA, dataJson).apply();
    }

    /**
     * Each call replaces the previous shown date; there is no history of earlier values.
     */
    public static void setForceUpdatePopupShownDate(Calendar calendar) {
        Gson gson = new Gson();
        String dateJson = gson.toJson(calendar);
        getPrefs().edit().putString(KEY_FORCE_UPDATE_POPUP_SHOWN_DATE, dateJson).apply();
    }

    /**
     * Returns null for a missing key, a stored null, or JSON that cannot be parsed, so callers
     * must treat null as "not shown yet".
     */
    public static Calendar getForceUpdatePopupShownDate() {
        Calendar calendar = null;
        String dateJson;
        try {
            // "1" marks a date that was never stored
            dateJson = getPrefs().getString(KEY_FORCE_UPDATE_POPUP_SHOWN_DATE, "1");
            if (dateJson.equals("1")) {
                calendar = null;
            } else {
                Gson gson = new Gson();
                calendar = gson.fromJson(dateJson, Calendar.class);
            }
        } catch (Exception e) {

        }


        return calendar;
    }

    /**
     * The value is kept as one opaque string; any splitting into separate salons is left to the
     * caller.
     */
    public static String getNonParticipantSalons() {
        return getPrefs().getString(KEY_NON_PARTICIPANTS_SALONS, null);
    }

    public static void setNonParticipantSalons(String nonParticipantSalons) {
        getPrefs().edit().putString(KEY_NON_PARTICIPANTS_SALONS, nonParticipantSalons).apply();
    }

    /**
     * Null or empty values are skipped with TextUtils.isEmpty, so this setter never erases a
     * stored id; clearKeySalesforcePushMessageId is the only way to remove it.
     */
    public static void setKeySalesforcePushMessageId(String value) {

        if(!TextUtils.isEmpty(value)){
            LogUtils.LOGD("PREFERENCES","SalesforcePushMessageId: "+value);
            getPrefs().edit().putString(KEY_SALESFORCE_PUSH_MESSAGE_ID, value).apply();
        }


    }

    /**
     * Returns an empty string rather than null when nothing is stored, and logs the value on every
     * read.
     */
    public static String getKeySalesforcePushMessageId() {

        String value = getPrefs().getString(KEY_SALESFORCE_PUSH_MESSAGE_ID, "");
        LogUtils.LOGD("PREFERENCES","SalesforcePushMessageId: "+value);
        return value;
    }

    /**
     * Removes the push message id, so getKeySalesforcePushMessageId returns its empty-string
     * default again.
     */
    public static void clearKeySalesforcePushMessageId() {
        LogUtils.LOGD("PREFERENCES", "==================================================");
        LogUtils.LOGD("PREFERENCES", "Clearing the KEY_SALESFORCE_PUSH_MESSAGE_ID details now.");
        LogUtils.LOGD("PREFERENCES", "==================================================");
        getPrefs().edit().remove(KEY_SALESFORCE_PUSH_MESSAGE_ID).apply();
    }

}
