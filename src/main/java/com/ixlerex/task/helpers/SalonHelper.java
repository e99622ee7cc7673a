/*
 * Fetches salon details and posts preference updates through the inherited synchronous network
 * executor, wrapping each outcome in a LoaderResult that holds either parsed data or an HttpError.
 * Each network method runs its request first and only then reads the response and error back from
 * this same instance, so a call and its reads must not be interleaved with another call on the
 * same helper. Static methods build the JSON bodies for preference posts, start salon
 * brand-service lookups, and copy a fetched user record into stored preferences and profile
 * managers. That copy derives the user's preferred services, a phone number and up to five guests
 * from preference codes.
 */
package com.ixlerex.task.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixlerex.R;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.ContactDetails;
import com.ixlerex.data.Guest;
import com.ixlerex.data.Preference;
import com.ixlerex.data.ProfileData;
import com.ixlerex.data.SalonBrandServiceData;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.UserDetailBody;
import com.ixlerex.data.UserDetails;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.request.SalonBrandServiceRequest;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.task.SalonBrandServiceTask;
import com.ixlerex.task.TaskResultListener;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisProfileManager;
import com.ixlerex.util.RegisUserProfileManager;
import com.ixlerex.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalonHelper extends RetrofitNetworkExecutorImpl {

    /**
     * Log tag for the messages this class writes through LogUtils and Log.
     */
    private static final String TAG = SalonHelper.class.getSimpleName();

    /**
     * The context goes to the executor base class, which performs the calls whose response and
     * error this helper reads back.
     */
    public SalonHelper(Context context) {
        super(context);
    }

    /**
     * Fetches one salon's details by id, then makes a second synchronous request to learn whether
     * the salon is a franchise. A failed executor call returns its HttpError unchanged. A failure
     * in the franchise lookup is only logged, so the details still come back with the franchise
     * flag as parsed. Any other exception, including a JSON parse failure, becomes an
     * EXCEPTION_WHILE_CONVERTING error with a generic network message.
     */
    public LoaderResult<StoreDetail> getSalonDetails(Context context, String salonId) {
        LogUtils.LOGD(TAG, "SalonHelper: featching Salon data for id: "+salonId);
        LoaderResult<StoreDetail> loaderResult = new LoaderResult<>();
        try {
            String url = UrlFactory.getSalonDetailsURL(salonId);
            createAndExecuteSyncCall(url);
            String response = getResponse();
            HttpError error = getError();
            // A non-null error means the call failed, so the body is not parsed and the error is
            // passed through as is.
            if (error != null) {
                LogUtils.LOGE(TAG, "SalonHelper: got Error while Salon data for id: "+salonId + " erroCode:"+error.getCode() + " error description:"+error.getDescription());
                loaderResult.setError(error);
            } else {
                Gson gson = new Gson();
                StoreDetail data = gson.fromJson(response, StoreDetail.class);
                LogUtils.LOGD(TAG, "SalonHelper: got Salon data for id: "+salonId);

                try {
                    LogUtils.LOGD(TAG, "Setting Salon ISFranIndicator: SalonHelper: setting type");
                    // The lookup is keyed by the store id parsed from the response, not by the
                    // salonId argument; prefixing an empty string turns that id into text.
                    SalonBrandServiceData dataService = getSalonTypeViaAPICallSynchronously(context, ""+data.getStoreID());
                    LogUtils.LOGD(TAG, "Setting Fav Salon: ISFranIndicator: SalonHelper sync call complete");
                    // A null result leaves the franchise flag at whatever value the details
                    // response set.
                    if(dataService !=null){
                        LogUtils.LOGD(TAG, "Setting Fav Salon: ISFranIndicator: SalonHelper data received it not null: " + dataService.toString());
                        data.setFranchise(dataService.getSalon().isFranchiseIndicator());
                    }
                }catch (Exception e){
                    LogUtils.LOGD(TAG, "SalonBrandServiceData fetching erroe: "+ e.getMessage());
                }
                loaderResult.setData(data);
            }
        }catch (Exception e){
            LogUtils.LOGE(TAG, "SalonHelper: got Exception while Salon data for id: "+salonId);
            loaderResult.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, "Network Error. Please try again"));
        }
        return loaderResult;
    }

    /**
     * Posts the given preference list for a salon and parses the reply as a BaseModel. The body
     * carries the stored profile id and token as they are at the time of the call. Executor errors
     * pass through unchanged, and any exception maps to EXCEPTION_WHILE_CONVERTING with the fixed
     * message shown below.
     */
    public LoaderResult<BaseModel> updatePreferences(Context context, String salonId, ArrayList<Preference> listPreferences) {
        LoaderResult<BaseModel> loaderResult = new LoaderResult<>();
        try {
            String url = UrlFactory.getPreferencesUpdateURL(salonId);

            // If building the JSON fails, this is an empty string and the post is still sent with
            // it.
            String postBody = getUpdatePreferencesPostBodyWithListPreferences(listPreferences);

            createAndExecuteSyncPostCall(url, postBody);
            String response = getResponse();
            HttpError error = getError();
            if (error != null) {
                loaderResult.setError(error);
            } else {
                Gson gson = new Gson();
                BaseModel data = gson.fromJson(response, BaseModel.class);
                loaderResult.setData(data);
            }
        }catch (Exception e){
            loaderResult.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, "Error finding nearest store."));
        }
        return loaderResult;
    }

    /**
     * Builds a preference-update body: the stored profile id, one object per list entry in list
     * order, a fixed tracking id and the current stored token. For example, two preferences give a
     * Preferences array of two objects; duplicates are kept. A null code or value drops that key
     * from its object, since org.json's put removes a key given null. On a JSONException the stack
     * trace is printed and an empty string is returned rather than a partial body. A null list
     * throws from the loop, and this method does not catch that.
     */
    public static String getUpdatePreferencesPostBodyWithListPreferences(ArrayList<Preference> listPreferences){
        String postBody = "";
        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("ProfileID", RegisPreferences.getProfileId());

            JSONArray preferencesBody = new JSONArray();

            for (Preference preference : listPreferences) {

                JSONObject preferenceFavSalon = new JSONObject();
                preferenceFavSalon.put("PreferenceCode", preference.getPreferenceCode());
                preferenceFavSalon.put("PreferenceValue", preference.getPreferenceValue());

                preferencesBody.put(preferenceFavSalon);

            }

            jsonBody.put("Preferences", preferencesBody);
            // The same constant tracking id is sent by both body builders.
            jsonBody.put("TrackingId","0e25c5d9-3c1f-4e11-8589-ce5f38537a99");
            // The token is read when the body is built, so a token stored later by
            // setDataInPreferences is only picked up by bodies built after it.
            jsonBody.put("Token",RegisPreferences.getUpdatedToken());

            postBody = jsonBody.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postBody;
    }


    /**
     * Builds the body for setting a favourite salon without a caller-supplied list. A PREF_SALON
     * entry holding salonId is always added. For a franchise salon, FRAN_REMIND_INT with the fixed
     * value "4" and FRAN_REMIND_START_DATE with today's date follow it. So isFranSalon false gives
     * one entry, and true gives three in that order. The envelope fields and the error handling
     * match the list-based builder.
     */
    public static String getUpdatePreferencesPostBodyWithoutListPreferences(Context context,String salonId,boolean isFranSalon){

        String postBody = "";
        JSONObject jsonBody = new JSONObject();
        try {

            jsonBody.put("ProfileID", RegisPreferences.getProfileId());

            JSONArray preferencesBody = new JSONArray();

            JSONObject preferenceFavSalon = new JSONObject();
            preferenceFavSalon.put("PreferenceCode", "PREF_SALON");
            preferenceFavSalon.put("PreferenceValue", salonId);

            preferencesBody.put(preferenceFavSalon);

            if(isFranSalon){

                JSONObject preference_fran_remind_int = new JSONObject();
                preference_fran_remind_int.put("PreferenceCode", "FRAN_REMIND_INT");
                preference_fran_remind_int.put("PreferenceValue", "4");

                preferencesBody.put(preference_fran_remind_int);

                JSONObject preference_fran_remind_start_date = new JSONObject();
                preference_fran_remind_start_date.put("PreferenceCode", "FRAN_REMIND_START_DATE");

                // The context is only used in this branch, to read the date format for today's
                // date.
                String dateFormat = context.getString(R.string.date_format_for_fran_remind_start_date);

                String currentDate = ViewUtils.getCurrentDate(dateFormat);
                preference_fran_remind_start_date.put("PreferenceValue", currentDate);

                preferencesBody.put(preference_fran_remind_start_date);

            }

            jsonBody.put("Preferences", preferencesBody);
            jsonBody.put("TrackingId","0e25c5d9-3c1f-4e11-8589-ce5f38537a99");
            jsonBody.put("Token",RegisPreferences.getUpdatedToken());

            postBody = jsonBody.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postBody;
    }

    /**
     * Returns true only for a non-null store whose name and title are both null and whose id is 0.
     * A name such as "X" gives false, and so does a null storeDetail. Because name and title are
     * checked first, a null store id is only unboxed, and then throws, when both of them are null.
     */
    public static boolean isSalonClosedCompletly(StoreDetail storeDetail){

        boolean response = false;

        if(storeDetail!=null){

            if(storeDetail.getStoreName() == null && storeDetail.getTitle() ==null && storeDetail.getStoreID().intValue() == 0){
                response = true;
            }else{
                response = false;
            }
        }
        return response;
    }

    /**
     * Copies a fetched user record into local storage and returns true for any non-null
     * userDetails, even one with a null body; it returns false only for null. Only the first body
     * entry is read. In order, it stores the individual id, then the favourite salon with its
     * coordinates and type, then the body itself as the user profile. After that come a
     * ProfileData with name, phone and preferred services, then any guests, and last the token.
     * The context is used only to show an error toast.
     */
    public static boolean setDataInPreferences(Context mContext,UserDetails userDetails){

        boolean result = false;

        if(userDetails!=null){

            if(userDetails.getBody() != null) {

                //Setting some essential information in preferences

                UserDetailBody userDetailBody = userDetails.getBody().get(0);

                if (userDetailBody != null) {

                    // Each field is written only when present, so a missing value leaves what was
                    // stored before untouched by this method.
                    if (userDetailBody.getIndividualId() != null) {

                        RegisPreferences.setIndividualId(userDetailBody.getIndividualId());

                    }

                    if(userDetailBody.getPrefferedSalon() != null){

                        LogUtils.LOGFLOWCHECK("Setting of FavSalon: from SalonHelper:setDataInPreferences ");
                        // The salon's details, coordinates and franchise type are stored only when
                        // both the preferred-salon id and the salon object are present.
                        RegisPreferences.setFavStoreIDPref(userDetailBody.getPrefferedSalon());

                        if(userDetailBody.getFavSalon()!=null){

                            RegisPreferences.setFavStoreDetailsPref(userDetailBody.getFavSalon());
                            RegisPreferences.setFavStoreLat(userDetailBody.getFavSalon().getLatitude());
                            RegisPreferences.setFavStoreLng(userDetailBody.getFavSalon().getLongitude());

                            // A failure storing the franchise type is printed and skipped, so the
                            // salon details and coordinates stored just above stay in place.
                            try {

                                RegisPreferences.setFavStoreTypePref(userDetailBody.getFavSalon().isFranchise());

                            }catch (Exception e){

                                e.printStackTrace();
                            }
                        }

                    }

                    List<Preference> listPreferences = userDetailBody.getPreferences();

                    RegisUserProfileManager.setUserProfile(userDetailBody);

                    //Collecting the user's preferred services
                    ArrayList<String> userServices = new ArrayList<>();

                    // Collects CI_SERV_1 to CI_SERV_4 in order, skipping empty values, repeats and
                    // the text "null" in any case. For example, values A, "", A, B give [A, B].
                    if(listPreferences!=null && listPreferences.size()>0){

                        String service1 = userDetailBody.getPreferenceValidValue("CI_SERV_1");
                        String service2 = userDetailBody.getPreferenceValidValue("CI_SERV_2");
                        String service3 = userDetailBody.getPreferenceValidValue("CI_SERV_3");
                        String service4 = userDetailBody.getPreferenceValidValue("CI_SERV_4");

                        if(!TextUtils.isEmpty(service1)  && (!userServices.contains(service1)) && !service1.equalsIgnoreCase("null")) {
                            userServices.add(service1);
                        }
                        if(!TextUtils.isEmpty(service2) && !userServices.contains(service2) && !service2.equalsIgnoreCase("null")) {
                            userServices.add(service2);
                        }
                        if(!TextUtils.isEmpty(service3) && !userServices.contains(service3) && !service3.equalsIgnoreCase("null")) {
                            userServices.add(service3);
                        }
                        if(!TextUtils.isEmpty(service4) && !userServices.contains(service4) && !service4.equalsIgnoreCase("null")) {
                            userServices.add(service4);
                        }
                    }

                    //Setting ProfileData Response
                    try {

                        // Defaults to an empty string when no number is found in either source.
                        String phoneNumberText = "";

                        // The first contact entry with a non-null number wins here; the primary
                        // contact is used only when the contact list is null or empty.
                        // getUserPhoneNumber checks these sources in the opposite order.
                        if(userDetailBody.getContactDetails()!=null && userDetailBody.getContactDetails().size() > 0){

                            for(int i = 0; i<userDetailBody.getContactDetails().size(); i++){
                                if(userDetailBody.getContactDetails().get(i).getPhoneNumber()!=null){
                                    phoneNumberText = userDetailBody.getContactDetails().get(i).getPhoneNumber();
                                    break;
                                }
                            }
                        }
                        else if(userDetailBody.getPrimaryContactDetails() != null && !TextUtils.isEmpty(userDetailBody.getPrimaryContactDetails().getPhoneNumber())){
                            phoneNumberText = userDetailBody.getPrimaryContactDetails().getPhoneNumber();
                        }

                        // The names are read straight from the body's fields; the remaining two
                        // arguments are a fixed empty string and true.
                        ProfileData profileData = new ProfileData(userDetailBody.firstName, userDetailBody.lastName,
                                phoneNumberText,
                                userServices, "", true);

                        RegisProfileManager.setUserProfile(profileData);

                    } catch (IllegalArgumentException e) {
                        // The message of an IllegalArgumentException is shown as a long toast; any
                        // other exception is only logged. In both cases the ProfileData is not
                        // stored, but guests and the token are still processed.
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception " + e.getMessage());
                    }

                    //Setting "GuestList Response"
                    ArrayList<Guest> guestListFromServer = new ArrayList<>();

                    // Guests are read only when the preference list is non-empty and holds a
                    // GUEST1_FN code, compared case-insensitively. Without it, no slot is read,
                    // not even GUEST2 to GUEST5.
                    if(listPreferences!=null && listPreferences.size() > 0) {

                        ArrayList<String> selectedServicesList = new ArrayList<>();
                        boolean bIsGuestsPresent = false;

                        if (listPreferences != null && listPreferences.size() > 0) {

                            for (int i = 0; i < listPreferences.size(); i++) {

                                if (listPreferences.get(i).getPreferenceCode().equalsIgnoreCase("GUEST1_FN")) {

                                    bIsGuestsPresent = true;
                                }
                            }

                            if (bIsGuestsPresent) {

                                String fName = "";
                                String lName = "";

                                // Each slot from 1 to 5 is read when its first-name code has a
                                // valid value. A slot collects a first and last name and up to
                                // four services, filtered the same way as the user's own. A Guest
                                // is added only if both names are non-null and at least one
                                // service remains. Slots 2 to 5 read these fields with
                                // getPreferenceValue.
                                if (userDetailBody.getPreferenceValidValue("GUEST1_FN") != null) {

                                    fName = userDetailBody.getPreferenceValidValue("GUEST1_FN");
                                    lName = userDetailBody.getPreferenceValidValue("GUEST1_LN");

                                    String service1 = userDetailBody.getPreferenceValidValue("GUEST1_SV1");
                                    String service2 = userDetailBody.getPreferenceValidValue("GUEST1_SV2");
                                    String service3 = userDetailBody.getPreferenceValidValue("GUEST1_SV3");
                                    String service4 = userDetailBody.getPreferenceValidValue("GUEST1_SV4");

                                    if (!TextUtils.isEmpty(service1) && !selectedServicesList.contains(service1) && !service1.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service1);
                                    }

                                    if (!TextUtils.isEmpty(service2) && !selectedServicesList.contains(service2) && !service2.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service2);
                                    }

                                    if (!TextUtils.isEmpty(service3) && !selectedServicesList.contains(service3) && !service3.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service3);
                                    }

                                    if (!TextUtils.isEmpty(service4) && !selectedServicesList.contains(service4) && !service4.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service4);
                                    }

                                    // Only slot 1 also rejects a first or last name of "-1".
                                    if (fName != null && !fName.equalsIgnoreCase("-1") && lName != null && !lName.equalsIgnoreCase("-1") && selectedServicesList.size() > 0) {

                                        // Every guest gets the same phone number, the account
                                        // holder's, taken from getUserPhoneNumber.
                                        Guest guest = new Guest(fName, lName, selectedServicesList, getUserPhoneNumber(userDetailBody), true);
                                        guestListFromServer.add(guest);
                                    }

                                }

                                if (userDetailBody.getPreferenceValidValue("GUEST2_FN") != null) {

                                    // A fresh list for each slot keeps one guest's services from
                                    // carrying over into the next guest.
                                    selectedServicesList = new ArrayList<>();
                                    fName = userDetailBody.getPreferenceValue("GUEST2_FN");
                                    lName = userDetailBody.getPreferenceValue("GUEST2_LN");

                                    String service1 = userDetailBody.getPreferenceValue("GUEST2_SV1");
                                    String service2 = userDetailBody.getPreferenceValue("GUEST2_SV2");
                                    String service3 = userDetailBody.getPreferenceValue("GUEST2_SV3");
                                    String service4 = userDetailBody.getPreferenceValue("GUEST2_SV4");

                                    if (!TextUtils.isEmpty(service1) && !selectedServicesList.contains(service1) && !service1.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service1);
                                    }

                                    if (!TextUtils.isEmpty(service2) && !selectedServicesList.contains(service2) && !service2.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service2);
                                    }

                                    if (!TextUtils.isEmpty(service3) && !selectedServicesList.contains(service3) && !service3.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service3);
                                    }

                                    if (!TextUtils.isEmpty(service4) && !selectedServicesList.contains(service4) && !service4.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service4);
                                    }

                                    if (fName != null && lName != null && selectedServicesList.size() > 0) {

                                        Guest guest = new Guest(fName, lName, selectedServicesList, getUserPhoneNumber(userDetailBody), true);
                                        guestListFromServer.add(guest);
                                    }

                                }

                                if (userDetailBody.getPreferenceValidValue("GUEST3_FN") != null) {

                                    selectedServicesList = new ArrayList<>();
                                    fName = userDetailBody.getPreferenceValue("GUEST3_FN");
                                    lName = userDetailBody.getPreferenceValue("GUEST3_LN");

                                    String service1 = userDetailBody.getPreferenceValue("GUEST3_SV1");
                                    String service2 = userDetailBody.getPreferenceValue("GUEST3_SV2");
                                    String service3 = userDetailBody.getPreferenceValue("GUEST3_SV3");
                                    String service4 = userDetailBody.getPreferenceValue("GUEST3_SV4");

                                    if (!TextUtils.isEmpty(service1) && !selectedServicesList.contains(service1) && !service1.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service1);
                                    }

                                    if (!TextUtils.isEmpty(service2) && !selectedServicesList.contains(service2) && !service2.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service2);
                                    }

                                    if (!TextUtils.isEmpty(service3) && !selectedServicesList.contains(service3) && !service3.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service3);
                                    }

                                    if (!TextUtils.isEmpty(service4) && !selectedServicesList.contains(service4) && !service4.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service4);
                                    }

                                    if (fName != null && lName != null && selectedServicesList.size() > 0) {

                                        Guest guest = new Guest(fName, lName, selectedServicesList, getUserPhoneNumber(userDetailBody), true);
                                        guestListFromServer.add(guest);
                                    }

                                }

                                if (userDetailBody.getPreferenceValidValue("GUEST4_FN") != null) {

                                    selectedServicesList = new ArrayList<>();
                                    fName = userDetailBody.getPreferenceValue("GUEST4_FN");
                                    lName = userDetailBody.getPreferenceValue("GUEST4_LN");

                                    String service1 = userDetailBody.getPreferenceValue("GUEST4_SV1");
                                    String service2 = userDetailBody.getPreferenceValue("GUEST4_SV2");
                                    String service3 = userDetailBody.getPreferenceValue("GUEST4_SV3");
                                    String service4 = userDetailBody.getPreferenceValue("GUEST4_SV4");

                                    if (!TextUtils.isEmpty(service1) && !selectedServicesList.contains(service1) && !service1.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service1);
                                    }

                                    if (!TextUtils.isEmpty(service2) && !selectedServicesList.contains(service2) && !service2.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service2);
                                    }

                                    if (!TextUtils.isEmpty(service3) && !selectedServicesList.contains(service3) && !service3.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service3);
                                    }

                                    if (!TextUtils.isEmpty(service4) && !selectedServicesList.contains(service4) && !service4.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service4);
                                    }

                                    if (fName != null && lName != null && selectedServicesList.size() > 0) {

                                        Guest guest = new Guest(fName, lName, selectedServicesList, getUserPhoneNumber(userDetailBody), true);
                                        guestListFromServer.add(guest);
                                    }
                                }

                                if (userDetailBody.getPreferenceValidValue("GUEST5_FN") != null) {

                                    selectedServicesList = new ArrayList<>();
                                    fName = userDetailBody.getPreferenceValue("GUEST5_FN");
                                    lName = userDetailBody.getPreferenceValue("GUEST5_LN");

                                    String service1 = userDetailBody.getPreferenceValue("GUEST5_SV1");
                                    String service2 = userDetailBody.getPreferenceValue("GUEST5_SV2");
                                    String service3 = userDetailBody.getPreferenceValue("GUEST5_SV3");
                                    String service4 = userDetailBody.getPreferenceValue("GUEST5_SV4");

                                    if (!TextUtils.isEmpty(service1) && !selectedServicesList.contains(service1) && !service1.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service1);
                                    }

                                    if (!TextUtils.isEmpty(service2) && !selectedServicesList.contains(service2) && !service2.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service2);
                                    }

                                    if (!TextUtils.isEmpty(service3) && !selectedServicesList.contains(service3) && !service3.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service3);
                                    }

                                    if (!TextUtils.isEmpty(service4) && !selectedServicesList.contains(service4) && !service4.equalsIgnoreCase("null")) {
                                        selectedServicesList.add(service4);
                                    }

                                    if (fName != null && lName != null && selectedServicesList.size() > 0) {

                                        Guest guest = new Guest(fName, lName, selectedServicesList, getUserPhoneNumber(userDetailBody), true);
                                        guestListFromServer.add(guest);
                                    }

                                }
                            }
                        }
                    }

                    // The stored guest list is only replaced when at least one guest was built, so
                    // a record without usable guests does not touch it.
                    if (guestListFromServer != null && guestListFromServer.size() > 0) {

                        RegisProfileManager.updateUserGuestList(guestListFromServer);
                    }
                }
            }

            // The token is stored whenever present, even when the body was null, and the
            // update-body builders read the stored token back.
            if(userDetails.getToken()!=null){
                RegisPreferences.setUpdatedToken(userDetails.getToken());
            }

            result = true;

        }else{

            result = false;
        }

        return result;
    }

    /**
     * Prefers the primary contact's number when it is non-empty, then the first contact entry
     * whose number is non-null, and otherwise returns an empty string. An entry in that fallback
     * loop can still give an empty number, since only null is skipped there.
     */
    private static String getUserPhoneNumber(UserDetailBody userDetailBody) {

        String phoneNumber = "";

        if(userDetailBody.getPrimaryContactDetails() != null && !TextUtils.isEmpty(userDetailBody.getPrimaryContactDetails().getPhoneNumber())){

            phoneNumber = userDetailBody.getPrimaryContactDetails().getPhoneNumber();

        }else if(userDetailBody.getContactDetails()!=null && userDetailBody.getContactDetails().size() > 0){

            for(int i = 0; i < userDetailBody.getContactDetails().size(); i++){

                if(userDetailBody.getContactDetails().get(i).getPhoneNumber()!= null){

                    phoneNumber = userDetailBody.getContactDetails().get(i).getPhoneNumber();

                    break;
                }
            }
        }

        return phoneNumber;
    }

    /**
     * Starts a brand-service lookup for a salon and hands the listener to SalonBrandServiceTask,
     * which receives the result. The request carries the site id from the app's integer resources.
     */
    public static void getSalonTypeViaAPICall(Context context, String salonId, TaskResultListener<SalonBrandServiceData> listener){

        // Each request gets a new random UUID, so no two lookups share one.
        SalonBrandServiceRequest request = new SalonBrandServiceRequest(salonId, "YOUR_SALON_BRAND_SERVICE_API_KEY", UUID.randomUUID().toString(),context.getResources().getInteger(R.integer.site_id));

        SalonBrandServiceTask salonBrandServiceTask = new SalonBrandServiceTask(context, request, listener);
        salonBrandServiceTask.getUrlAndExecute();
    }

    /**
     * Builds the same request as getSalonTypeViaAPICall but runs it on the calling thread with no
     * listener and returns the task's result directly. getSalonDetails relies on this to set the
     * franchise flag before returning.
     */
    public static SalonBrandServiceData getSalonTypeViaAPICallSynchronously(Context context, String salonId){

        SalonBrandServiceRequest request = new SalonBrandServiceRequest(salonId, "YOUR_SALON_BRAND_SERVICE_API_KEY", UUID.randomUUID().toString(),context.getResources().getInteger(R.integer.site_id));

        SalonBrandServiceTask salonBrandServiceTask = new SalonBrandServiceTask(context, request, null);
        SalonBrandServiceData salonBrandServiceData = salonBrandServiceTask.getUrlAndExecuteForSyncCall();

        return salonBrandServiceData;

    }
}
