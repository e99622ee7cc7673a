/*
 * Joins a backend root or a geocoding root with fixed paths and query parameters into full request
 * URLs. Both roots sit in static fields behind synchronized accessors, so a root set on one thread
 * is seen by any later builder call. Every path is written without a leading slash, which is why
 * the setters force a trailing one. Query strings pass through encode, while int values are
 * appended as they are.
 */
package com.ixlerex.service;

import com.ixlerex.Config;
import com.ixlerex.data.CheckInData;
import com.ixlerex.data.SalonService;
import com.ixlerex.util.Environments;
import com.ixlerex.util.RegisPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds every absolute URL the app calls, on the backend root (setBaseUrl) and the geocoding and
 * autocomplete root (setGoogleApiUrl).
 */
public class UrlFactory {

    /**
     * Used until a setter replaces them.
     */
    private static final String DEFAULT_BASE_URL = "https://api.ixlerex.com/";
    private static final String DEFAULT_GOOGLE_API_URL = "https://maps.googleapis.com/";

    private static String sBaseUrl = DEFAULT_BASE_URL;
    private static String sGoogleApiUrl = DEFAULT_GOOGLE_API_URL;

    public static synchronized void setBaseUrl(String baseUrl) {
        // Example: a root ending in "v2" becomes "v2/", so "salons/..." is joined after a slash
        // instead of onto the last segment; a null root throws NullPointerException from endsWith.
        sBaseUrl = withSlash(baseUrl);
    }

    public static synchronized String getBaseUrl() {
        return sBaseUrl;
    }

    public static synchronized void setGoogleApiUrl(String googleApiUrl) {
        sGoogleApiUrl = withSlash(googleApiUrl);
    }

    /**
     * Private: only the two Google builders below read it.
     */
    private static synchronized String getGoogleApiUrl() {
        return sGoogleApiUrl;
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    private static String encode(String value) {
        try {
            // Form encoding: null becomes an empty value, a space becomes "+" and a comma "%2C",
            // so a value cannot split the query.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch would only
            // return the raw value if that ever failed.
            return value;
        }
    }

    /**
     * Read from the stored "regisEnvironment" preference; PRODUCTION when none is stored.
     */
    public static Environments getCurrentEnvironment() {
        String environment = RegisPreferences.getEnvironment();
        // valueOf needs the exact constant name; any other stored text throws
        // IllegalArgumentException.
        return environment == null ? Environments.PRODUCTION : Environments.valueOf(environment);
    }

    // Salon and check-in API

    public static String getSalonSearchURL(String lat, String lng) {
        return getBaseUrl() + "salons/search?lat=" + encode(lat) + "&lng=" + encode(lng) + "&siteId=" + encode(Config.SITE_ID)
                + "&deviceId=" + encode(Config.UUID);
    }

    public static String getNearestSalonSearchURL(String lat, String lng, int radius, int maxSalon) {
        // radius and maxSalon are ints, so they go in unencoded.
        return getBaseUrl() + "salons/nearest?lat=" + encode(lat) + "&lng=" + encode(lng) + "&radius=" + radius
                + "&max=" + maxSalon + "&siteId=" + encode(Config.SITE_ID);
    }

    public static String getSalonDetailsURL(String salonId) {
        return getBaseUrl() + "salons/" + encode(salonId);
    }

    public static String getSalonServicesURL(String salonId) {
        return getBaseUrl() + "salons/" + encode(salonId) + "/services";
    }

    public static String getOpenTilHoursURL(String salonId) {
        return getBaseUrl() + "salons/" + encode(salonId) + "/hours";
    }

    public static String getSalonBrandServicesURL() {
        return getBaseUrl() + "brand/salon";
    }

    /**
     * The check-in is a POST without a body, so the guest, salon and services travel in the query.
     */
    public static String getCheckInURL(CheckInData checkInData) {
        // Service ids are joined by commas; each element must be a SalonService or the cast throws
        // ClassCastException. A null or empty list yields an empty "services=" parameter.
        StringBuilder services = new StringBuilder();
        if (checkInData.getServices() != null) {
            for (Object service : checkInData.getServices()) {
                if (services.length() > 0) {
                    services.append(",");
                }
                services.append(((SalonService) service).getId());
            }
        }
        // Example: ids 5 and 9 give "5,9", sent as "services=5%2C9"; a null name or email is sent
        // as an empty value.
        return getBaseUrl() + "checkins?salonId=" + encode(checkInData.getSalonId())
                + "&firstName=" + encode(checkInData.getFirstName()) + "&lastName=" + encode(checkInData.getLastName())
                + "&email=" + encode(checkInData.getEmail()) + "&phone=" + encode(checkInData.getPhone())
                + "&services=" + encode(services.toString()) + "&deviceId=" + encode(Config.UUID);
    }

    public static String getCancelCheckIn(String ticketId) {
        return getBaseUrl() + "checkins/" + encode(ticketId) + "/cancel?deviceId=" + encode(Config.UUID);
    }

    public static String getOpenTicketsUrl(String salonId) {
        return getBaseUrl() + "checkins/open?salonId=" + encode(salonId) + "&deviceId=" + encode(Config.UUID);
    }

    // App configuration and content

    public static String getForceUpdateUrl() {
        return getBaseUrl() + "config/forceupdate?appId=" + encode(Config.APP_ID) + "&version=" + encode(Config.APP_VERSION);
    }

    public static String getNonParticipatingSalonURL() {
        return getBaseUrl() + "config/nonparticipating?siteId=" + encode(Config.SITE_ID);
    }

    public static String getBannerPromotionsUrl() {
        return getBaseUrl() + "promotions?siteId=" + encode(Config.SITE_ID) + "&platform=" + encode(Config.APP_PLATFORM);
    }

    public static String getServerUrlFeedback(String lat, String lng) {
        return getBaseUrl() + "feedback?lat=" + encode(lat) + "&lng=" + encode(lng) + "&siteId=" + encode(Config.SITE_ID)
                + "&appVersion=" + encode(Config.APP_VERSION);
    }

    public static String getRequestTokenForFeedbackUrl() {
        return getBaseUrl() + "feedback/token";
    }

    // Guest and profile API (JSON POST)

    public static String getSignInURL() {
        return getBaseUrl() + "guest/signin";
    }

    public static String getGuestSearchURL() {
        return getBaseUrl() + "guest/search";
    }

    public static String getGuestAddURL() {
        return getBaseUrl() + "guest/add";
    }

    public static String getGuestDetailsURL() {
        return getBaseUrl() + "guest/details";
    }

    public static String getGuestUpdateURL() {
        return getBaseUrl() + "guest/update";
    }

    public static String getAuthenticationCreateURL() {
        return getBaseUrl() + "guest/authentication";
    }

    public static String getPreferencesURL() {
        return getBaseUrl() + "guest/preferences";
    }

    /**
     * The salon id may be null, and the query then carries none.
     */
    public static String getPreferencesUpdateURL(String salonId) {
        return getBaseUrl() + "guest/preferences/update" + (salonId == null ? "" : "?salonId=" + encode(salonId));
    }

    public static String getSubscriptionsUpdateURL() {
        return getBaseUrl() + "guest/subscriptions/update";
    }

    public static String getForgotPasswordURL() {
        return getBaseUrl() + "guest/password/forgot";
    }

    public static String getUpdatePasswordURL() {
        return getBaseUrl() + "guest/password/update";
    }

    // Google geocoding and place autocomplete

    public static String getLocationFromAddrGoogleAPIURL(String query) {
        // Built on the Google root, not the backend root, so setBaseUrl does not affect these two.
        return getGoogleApiUrl() + "maps/api/geocode/json?address=" + encode(query) + "&key=" + encode(Config.PLACES_API_KEY);
    }

    public static String getGooglePlaceAutocompleteURL(String keyword) {
        return getGoogleApiUrl() + "maps/api/place/autocomplete/json?input=" + encode(keyword) + "&key=" + encode(Config.PLACES_API_KEY);
    }
}
