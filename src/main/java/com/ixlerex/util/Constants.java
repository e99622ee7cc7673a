/*
 * Holds the string and number constants shared across the app: bundle keys, server field names and
 * response codes, HTTP status class bounds, subscription and preference codes, and date patterns.
 * Values are read straight through nested classes such as Constants.Gender.FEMALE_VALUE, and
 * nothing here holds state or is instantiated. Many values are field names or codes matched as
 * exact text, so editing one changes what is recognised, not just a label. PreferencesKeys is the
 * only nested class with methods, each returning a fresh array of related keys.
 */
package com.ixlerex.util;

/**
 * Defines application global constants
 */
public class Constants {

    /**
     * Used as the fragment tag when ForceUpdateHelper shows its dialog, so a fragment manager can
     * find that dialog again by this name.
     */
    public static final String CUSTOM_DIALOG_FRAGMENT = "CustomDialogFragment";
    public static final String FAVOURITE_ICON_POPUP = "FavouriteIconPopup";

    public static final int SUCCESS__REQUEST_CODE = 100;
    public static final int ERROR__REQUEST_CODE = 101;

    /**
     * Start and end pairs bound the standard HTTP status classes 3xx, 4xx and 5xx, and each end
     * value is the last code of its class, so a range test must include both ends: 404 passes 400
     * <= code <= 499, and 499 itself would be missed by a strict less-than.
     */
    public static final int HTTP_REDIRECT_START_CODE = 300;
    public static final int HTTP_REDIRECT_END_CODE = 399;
    public static final int HTTP_INAVLID_REQ_START_CODE = 400;
    public static final int HTTP_INAVLID_REQ_END_CODE = 499;
    public static final int HTTP_SERVER_ERROR_START_CODE = 500;
    public static final int HTTP_SERVER_ERROR_END_CODE = 599;
    /**
     * Kept as a String, unlike the int bounds above, so it is matched with equals against textual
     * codes rather than tested against those ranges.
     */
    public static final String ERROR_CODE_FOR_INVALID_INPUTS = "403";

    public static final String ERROR_PLEASE_TRY_AGAIN = "Network Error. Please try again";
    public static final String ERROR_FINDING_NEAREST_STORE = "Error finding nearest store.";

    public static final int CONSTANT_REQUEST_TIMEOUT = 45;
    public static final int CONSTANT_SOCKET_TIMEOUT = 30;

    public static final String HTTPS = "https";
    public static final String HTTP = "http";

    public static final String REGIS = "REGIS";

    public static final String REGIS_SALON_ID = "regis.salon.id";
    public static final String REGIS_MESSAGE_ID = "regis.message.id";

    public static class DateFormatConstants {
        /**
         * Matches the layout of java.util.Date.toString(), with short weekday and month, 24-hour
         * time and zone name before the year, so that text can be parsed back; in
         * SimpleDateFormat, EE gives the same short weekday as EEE.
         */
        public static final String Calender_date_format = "EE MMM dd HH:mm:ss z yyyy";
        /**
         * The quoted T is a literal separator; there are no seconds and no zone, so text written
         * with this pattern does not record which time zone it was formatted in.
         */
        public static final String YEAR_MONTH_DAY_T_HH_MM = "yyyy-MM-dd'T'HH:mm";
    }

    /**
     * An inner (non-static) class, which compiles only because every member is a compile-time
     * constant; a static method or non-constant static field here would be rejected before Java
     * 16, and PreferencesKeys, which has static methods, is declared static.
     */
    public
    class Salon {
        public static final String SALON_ID_BUNDLE_KEY = "SalonId";
    }

    public
    class DefaultEditTextFontSize {
        public static final int hintSize = 12;
        public static final int normalSize = 16;
    }

    public
    class Gender {
        public static final String FEMALE_VALUE = "F";
        public static final String MALE_VALUE = "M";
        public static final String GENDER_UNKNOWN_VALUE = "U";
    }


    /**
     * Bundle keys are exact strings: a value written under one key is found only by reading with
     * the same string.
     */
    public
    class bundleKeys
    {
        public static final String USERNAME_BUNDLE_KEY = "userName";
        public static final String PASSWORD_BUNDLE_KEY = "password";
        public static final String FIRSTNAME_BUNDLE_KEY = "firstName";
        public static final String LASTNAME_BUNDLE_KEY = "lastName";
        public static final String EMAIL_BUNDLE_KEY = "emailAddress";
        public static final String PHONE_NUMBER_BUNDLE_KEY = "phoneNumber";
        public static final String FAV_SALON_ID_BUNDLE_KEY = "favSalonId";
        /**
         * A message text rather than a key, although it sits among the keys.
         */
        public static final String ERROR_PROCCESSING_REQUEST = "Error processing request";
        /**
         * Same string as UserDetails.USER_DETAIL_BODY_KEY, so either constant reads and writes the
         * same bundle entry.
         */
        public static final String USER_DETAILS_BODY = "userDetailBody";
        public static final String ADD_FAV_BUNDLE = "add_fav_bundle";

        public
        class UpdatePasswordKeys
        {
            /**
             * Same strings as LoaderConstants.UpdatePasswordConstants, so these keys and those
             * names are interchangeable.
             */
            public static final String OLD_PASSWORD_KEY = "OldPassword";
            public static final String NEW_PASSWORD_KEY = "NewPassword";
        }


        public class UserDetails
        {
            public static final String USER_DETAIL_BODY_KEY = "userDetailBody";

        }
    }


    /**
     * Mixes field names such as TrackingId and ProfileID with fixed values such as
     * EMAIL_ADDRESS_TYPE, CUSTOMER_GROUP_VALUE and REGISTRATION_CHANNEL_VALUE; the names are
     * case-sensitive as written, e.g. ProfileID ends in a capital D.
     */
    public
    class LoaderConstants {
        public static final String TRACKING_ID = "TrackingId";
        public static final String PROFILE_ID = "ProfileID";
        public static final String USERNAME = "UserName";
        public static final String FIRSTNAME = "FirstName";
        public static final String LASTNAME = "LastName";
        public static final String EMAILADDRESS = "EmailAddress";
        public static final String EMAIL_ADDRESS_TYPE = "H";
        public static final String PHONE = "Phone";
        public static final String SUBSCRIPTIONS = "Subscriptions";
        public static final String CUSTOMER_GROUP = "CustomerGroup";
        public static final String CUSTOMER_GROUP_VALUE = "SC";
        public static final String REGISTRATION_CHANNEL_VALUE = "APP";
        public static final String PASSWORD = "Password";
        /**
         * Three characters with leading zeros, equal to GuestServiceResponseCode.SUCCESS_CODE;
         * codes must stay strings, since parsing "000" or "002" to a number drops the zeros.
         */
        public static final String SUCCESS_CODE = "000";
        public static final String TOKEN = "Token";
        public static final String GET_PREFERENCES = "GetPreferences";
        public static final String GET_SUBSCRIPTIONS = "GetSubscriptions";

        public
        class UpdatePasswordConstants
        {

            public static final String OLD_PASSWORD = "OldPassword";
            public static final String NEW_PASSWORD = "NewPassword";

        }

        public
        class GuestUpdateConstants
        {
            public static final String GUEST = "Guest";
            public static final String SALONID = "SalonId";
        }

        /**
         * Each code is matched as exact text with its leading zeros.
         */
        public
        class GuestServiceResponseCode {
            public static final String PROFILE_ID_NOT_FOUND_CODE = "002";
            public static final String PROFILE_EXISTS_CODE = "004";
            public static final String EMAIL_ALREADY_EXISTS_CODE = "012";
            public static final String INVALID_EMAIL_PARENT_ID_CODE = "009";
            public static final String GENERAL_EXCEPTION_CODE = "999";
            public static final String SUCCESS_CODE = "000";
            public static final String SUCCESS_TEXT = "Success";
            public static final String ERROR_001_CODE="002";
            public static final String USERNAME_NOT_UNIQUE_CODE="003";
            public static final String ERROR_005_CODE="005";
            public static final String ERROR_006_CODE="006";
            public static final String ERROR_007_CODE="007";
            public static final String ERROR_008_CODE="008";
        }

        public
        class GuestDetailsConstants {
            public static final String SOURCE = "Source";
            public static final String SOURCE_VALUE = "APP";
        }
    }

    public
    class MimeType {
        public static final String CONTENT_TYPE = "Content-Type";
        public static final String APPLICATION_JSON = "application/json";
        public static final String MIME_TYPE_PLAIN_TEXT = "text/plain";
    }

    /**
     * Each value is exact text, including the spaces in Email Newsletter and Fran HC Reminder and
     * the lower-case e of eReceipt; trimming or recasing produces a different key.
     */
    public
    class SubscriptionKeys {
        public static final String Birthday = "Birthday";
        public static final String Reminders = "Reminders";
        public static final String Email = "Email";
        public static final String Loyalty = "Loyalty";
        public static final String Email_Newsletter = "Email Newsletter";
        public static final String Fran_HC_Reminder = "Fran HC Reminder";
        public static final String eReceipt = "eReceipt";

    }

    public static
    class PreferencesKeys {

        /**
         * Preference entries are addressed by a code and a value; PREFERENCES_CODE_KEY and
         * PREFERENCES_VALUE_KEY name those two fields.
         */
        public static final String PREFERENCES = "Preferences";
        public static final String PREFERENCES_CODE_KEY = "PreferenceCode";
        public static final String PREFERENCES_VALUE_KEY = "PreferenceValue";

        public static final String PREF_SALON = "PREF_SALON";

        public static final String CI_SERV_1 = "CI_SERV_1";
        public static final String CI_SERV_2 = "CI_SERV_2";
        public static final String CI_SERV_3 = "CI_SERV_3";
        public static final String CI_SERV_4 = "CI_SERV_4";


        /**
         * Name codes for up to five guests: guest n uses GUESTn_FN and GUESTn_LN.
         */
        public static final String GUEST1_FN = "GUEST1_FN";
        public static final String GUEST1_LN = "GUEST1_LN";
        public static final String GUEST2_FN = "GUEST2_FN";
        public static final String GUEST2_LN = "GUEST2_LN";
        public static final String GUEST3_FN = "GUEST3_FN";
        public static final String GUEST3_LN = "GUEST3_LN";
        public static final String GUEST4_FN = "GUEST4_FN";
        public static final String GUEST4_LN = "GUEST4_LN";
        public static final String GUEST5_FN = "GUEST5_FN";
        public static final String GUEST5_LN = "GUEST5_LN";


        /**
         * Five service codes per guest follow the pattern GUESTn_SVm, m from 1 to 5.
         */
        public static final String GUEST1_SV1 = "GUEST1_SV1";
        public static final String GUEST1_SV2 = "GUEST1_SV2";
        public static final String GUEST1_SV3 = "GUEST1_SV3";
        public static final String GUEST1_SV4 = "GUEST1_SV4";
        public static final String GUEST1_SV5 = "GUEST1_SV5";

        public static final String GUEST2_SV1 = "GUEST2_SV1";
        public static final String GUEST2_SV2 = "GUEST2_SV2";
        public static final String GUEST2_SV3 = "GUEST2_SV3";
        public static final String GUEST2_SV4 = "GUEST2_SV4";
        public static final String GUEST2_SV5 = "GUEST2_SV5";

        public static final String GUEST3_SV1 = "GUEST3_SV1";
        public static final String GUEST3_SV2 = "GUEST3_SV2";
        public static final String GUEST3_SV3 = "GUEST3_SV3";
        public static final String GUEST3_SV4 = "GUEST3_SV4";
        public static final String GUEST3_SV5 = "GUEST3_SV5";

        public static final String GUEST4_SV1 = "GUEST4_SV1";
        public static final String GUEST4_SV2 = "GUEST4_SV2";
        public static final String GUEST4_SV3 = "GUEST4_SV3";
        public static final String GUEST4_SV4 = "GUEST4_SV4";
        public static final String GUEST4_SV5 = "GUEST4_SV5";

        public static final String GUEST5_SV1 = "GUEST5_SV1";
        public static final String GUEST5_SV2 = "GUEST5_SV2";
        public static final String GUEST5_SV3 = "GUEST5_SV3";
        public static final String GUEST5_SV4 = "GUEST5_SV4";
        public static final String GUEST5_SV5 = "GUEST5_SV5";

        /**
         * Builds a new array on each call, so a caller may overwrite entries without affecting
         * later calls; index i holds CI_SERV_(i+1).
         */
        public static String[] getServiceKeys() {
            return new String[]{CI_SERV_1, CI_SERV_2, CI_SERV_3, CI_SERV_4};
        }

        /**
         * Index 0 holds GUEST1_SV1 and index 3 holds GUEST1_SV4; the four guest methods below
         * follow the same shape, and none includes SV5.
         */
        public static String[] getGuest1ServiceKeys() {
            return new String[]{GUEST1_SV1, GUEST1_SV2, GUEST1_SV3, GUEST1_SV4};
        }

        public static String[] getGuest2ServiceKeys() {
            return new String[]{GUEST2_SV1, GUEST2_SV2, GUEST2_SV3, GUEST2_SV4};
        }

        public static String[] getGuest3ServiceKeys() {
            return new String[]{GUEST3_SV1, GUEST3_SV2, GUEST3_SV3, GUEST3_SV4};
        }

        public static String[] getGuest4ServiceKeys() {
            return new String[]{GUEST4_SV1, GUEST4_SV2, GUEST4_SV3, GUEST4_SV4};
        }

        public static String[] getGuest5ServiceKeys() {
            return new String[]{GUEST5_SV1, GUEST5_SV2, GUEST5_SV3, GUEST5_SV4};
        }

        /**
         * The four-letter text "null", not a null reference, so it is matched with equals and a
         * real null does not match it.
         */
        public static final String CI_SERV_NULL_VALUE = "null";

        public static final String FRAN_REMIND_START_DATE = "FRAN_REMIND_START_DATE";
        public static final String FRAN_REMIND_INT = "FRAN_REMIND_INT";

    }

    public
    class FeedbackToken {
        public static final String CLIENT_ID = "clientId";
        public static final String cLIENT_SECRET = "clientSecret";
    }

    /**
     * Case is mixed: From, To, RequestType, EmailAddress, Name and SubscriberKey start with
     * capitals while most others are lower case, so each must be used exactly as written.
     */
    public
    class SendFeedback {
        public static final String BRAND_NAME = "brandname";
        public static final String SALON_ID = "salonid";
        public static final String APP_VERSION = "app_version";
        public static final String PHONE_OS = "phone_os";
        public static final String PHONE_MODEL = "phone_model";
        public static final String FROM = "From";
        public static final String TO = "To";
        public static final String CC_ADDRESSES = "cc_addresses";
        public static final String SUBJECT_LINE = "subjectline";
        public static final String COMMENTS = "comments";
        public static final String FIRST_NAME = "firstname";
        public static final String LAST_NAME = "lastname";
        public static final String ADDRESS = "address";
        public static final String PHONE_NUMBER = "phonenumber";
        public static final String EMAIL = "email";
        public static final String STYLIST_NAME = "stylistname";
        public static final String SERVICES = "services";
        public static final String CHECKINTIME = "checkintime";
        public static final String REQUEST_TYPE = "RequestType";
        public static final String OPTIONS = "OPTIONS";
        public static final String EMAIL_ADDRESS = "EmailAddress";
        public static final String NAME = "Name";
        public static final String SUBSCRIBER_KEY = "SubscriberKey";
        public static final String SUBSCRIBER_ATTRIBUTES = "SubscriberAttributes";
        public static final String CONTACT_ATTRIBUTES = "ContactAttributes";
    }

    public static
    class MobilePushConstants {
        public static final String MESSAGE_ID = "message_id";
        public static final String PROFILE_ID_KEY = "Profile_ID";
        public static final String FAV_SALON_KEY = "FavSalon";
        public static final String OPENDIRECT_URL = "opendirecturl";
        public static final String OPEN_DIRECT = "OPEN_DIRECT";
    }
}
