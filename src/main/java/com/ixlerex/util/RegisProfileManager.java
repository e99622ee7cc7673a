/*
 * Keeps the app's profile data, a main user plus a guest list, in a static in-memory copy backed
 * by JSON in shared preferences. It loads the data lazily and writes it back on each set. A
 * second, memory-only temporary profile can be built up and is moved into the stored profile by
 * getUserListForCheckIn. getTotalUserListForCheckIn joins the user details held by
 * RegisUserProfileManager with the stored guests into one check-in list. Both managers use the
 * same preferences file under different keys, and clearProfile clears both.
 */
package com.ixlerex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixlerex.R;
import com.ixlerex.RegisApplication;
import com.ixlerex.data.Guest;
import com.ixlerex.data.ProfileData;
import com.ixlerex.data.UserDetailBody;

import java.util.ArrayList;

public class RegisProfileManager {

	private static String KEY_PROFILE_DATA_PREF = "regisProfileData";
	private static String KEY_PROFILE_GUEST_DATA_PREF = "regisProfileGuestsData";
	private static ProfileData mProfileData;
	private static ProfileData mTempProfileData;

	private static String KEY_CI_SERV = "CI_SERV"; 

	/**
	 * Loading from preferences also fills the cache, so later checks are answered from memory.
	 */
	public static boolean isProfileCreated() {

		if (mProfileData != null) {
			return true;
		}

		if (getUserProfile() != null) {
			return true;
		}

		return false;

	}
	
	/**
	 * Parses the stored JSON only on first use; returns null when nothing is stored.
	 */
	public static ProfileData getUserProfile()
	{
		if(mProfileData == null)
		{
			String profileJson = getPrefs().getString(KEY_PROFILE_DATA_PREF, null);
			
			if(profileJson == null)
			{
				return null;
			}
			
			Gson gson = new Gson();
			mProfileData = gson.fromJson(profileJson, ProfileData.class);
			
		}
		return mProfileData;
	}
	
	/**
	 * Replaces the cache, then stores its JSON with apply, which writes in the background.
	 */
	public static void setUserProfile(ProfileData profileData)
	{
		boolean userProfileCreated = RegisUserProfileManager.isProfileCreated();
		if(userProfileCreated) {
		}
		
		mProfileData = profileData;
		Gson gson = new Gson();
		getPrefs().edit().putString(KEY_PROFILE_DATA_PREF, gson.toJson(profileData)).apply();
	}
	
	/**
	 * The temporary profile lives only in memory and is lost when the process ends.
	 */
	public static boolean isTempProfileCreated() {

		if (mTempProfileData != null) {
			return true;
		}

		return false;

	}
	
	public static ProfileData getTempUserProfile()
	{
		return mTempProfileData;
	}
	
	public static void setTempUserProfile(ProfileData profileData)
	{
		mTempProfileData = profileData;
	}
	
	public static void clearTempProfileData() {
		mTempProfileData = null;
	}

	public static void clearProfile() {
		mProfileData = null;
		RegisUserProfileManager.setUserProfile(null);
		Gson gson = new Gson();
		// Gson writes null as the text "null", which getUserProfile parses back to null, so the
		// profile then counts as absent.
		getPrefs().edit().putString(KEY_PROFILE_DATA_PREF, gson.toJson(mProfileData)).apply();
	}

	
	/**
	 * Returns a new list holding the stored guests. If there is no stored profile, the temporary
	 * one is moved in and saved; failing that, an empty ProfileData is created and saved, so a
	 * profile always exists after this call.
	 */
	public static ArrayList<Guest> getUserListForCheckIn()
	{
		ArrayList<Guest> userList = new ArrayList<Guest>();
		
		if( !RegisProfileManager.isProfileCreated() &&
				RegisProfileManager.isTempProfileCreated()) 
		{
			mProfileData = RegisProfileManager.getTempUserProfile();
			RegisProfileManager.setUserProfile(mProfileData);
		}
		
		if(mProfileData == null) {
			mProfileData = new ProfileData();
			RegisProfileManager.setUserProfile(mProfileData);
		}
		
		if(mProfileData.getGuestList() != null)
		{
			userList.addAll(mProfileData.getGuestList());
		}
		return userList;
	}
	
	/**
	 * Builds the check-in list with the main user first, taken from RegisUserProfileManager's
	 * details, followed by the stored guests.
	 */
	public static ArrayList<Guest> getTotalUserListForCheckIn(Context context)
	{
		ArrayList<Guest> userList = new ArrayList<Guest>();
		UserDetailBody mainUser = RegisUserProfileManager.getUserProfile();
		if(mainUser != null)
		{
			Gson gson = new Gson();
			
			String supercutsServiceWT = context.getString(R.string.supercut_service_wo_tdm);
			String supercutsService = context.getString(R.string.supercut_service);
			String supercolorServiceWT = context.getString(R.string.supercolor_service_wo_tdm);
			String supercolorService = context.getString(R.string.supercolor_service);
			
			ArrayList<String> serviceList = new ArrayList<String>();
			
			// Only preferences whose code starts with CI_SERV give services. Empty values and the
			// literal "null" are skipped. Values matching either form of the two known service
			// strings, ignoring case, are reduced to the plain form; any other value is kept as it
			// is.
			if(mainUser.getPreferences() != null && mainUser.getPreferences().size() > 0)
			{
				for(int i = 0; i < mainUser.getPreferences().size(); i++) {
						if(mainUser.getPreferences().get(i).getPreferenceCode().startsWith(KEY_CI_SERV)) {
							String v = mainUser.getPreferences().get(i).getPreferenceValue();
							if(!TextUtils.isEmpty(v) && !v.equalsIgnoreCase("null")) {
								if(v.equalsIgnoreCase(supercolorServiceWT) || v.equalsIgnoreCase(supercolorService)) {
									serviceList.add(supercolorService);
								} else	if(v.equalsIgnoreCase(supercutsService) || v.equalsIgnoreCase(supercutsServiceWT)) {
									serviceList.add(supercutsService);
								} else {
									serviceList.add(v);
								}	
							}
												
					}
				}
			}
			
			// Phone comes from the first contact detail with a non-null number. The primary
			// contact is only used when that list is null or empty; if every number in the list is
			// null, the phone stays empty.
			String phone = "";
			if(RegisUserProfileManager.getUserProfile() != null && 
					RegisUserProfileManager.getUserProfile().getContactDetails() != null
					&& RegisUserProfileManager.getUserProfile().getContactDetails().size() > 0) {
				for(int i = 0; i < RegisUserProfileManager.getUserProfile().getContactDetails().size(); i++) {
					if( RegisUserProfileManager.getUserProfile().getContactDetails().get(i).getPhoneNumber() != null)  {
						phone = RegisUserProfileManager.getUserProfile().getContactDetails().get(i).getPhoneNumber();
						break;
					}
				}
			} else {
				if(RegisUserProfileManager.getUserProfile() != null && 
						RegisUserProfileManager.getUserProfile().getPrimaryContactDetails() != null &&
						!TextUtils.isEmpty(RegisUserProfileManager.getUserProfile().getPrimaryContactDetails().getPhoneNumber())) {
					phone = RegisUserProfileManager.getUserProfile().getPrimaryContactDetails().getPhoneNumber();
				}
			}
			
			
			Guest user = new Guest(RegisUserProfileManager.getUserProfile().getFirstName(), 
									RegisUserProfileManager.getUserProfile().getLastName(), 
									serviceList, phone, true);
			userList.add(user);
		}
		
		// getUserListForCheckIn may create and save a profile as a side effect, and each call
		// returns a fresh copy.
		if(getUserListForCheckIn().size() > 0)
		{
			userList.addAll(getUserListForCheckIn());
		}
		return userList;
	}
	
	/**
	 * Needs a stored profile; with none, getUserProfile returns null and the call throws
	 * NullPointerException.
	 */
	public static void updateUserGuestList(ArrayList<Guest> guestList)
	{
		ProfileData mProfileData = getUserProfile();
		mProfileData.setGuestList(guestList);
		setUserProfile(mProfileData);
	}
	
	/**
	 * Swaps the first guest equal to oldGuest for newGuest at the same index. The list is changed
	 * in place on the cached profile, but this method does not save it to preferences.
	 */
	public static boolean editUsersGuest(Guest oldGuest, Guest newGuest)
	{
		ProfileData mProfileData = getUserProfile();
		ArrayList<Guest> guestList = mProfileData.getGuestList();
		boolean result = false;
		for(int i = 0; i < guestList.size(); i++)
		{
			if(guestList.get(i).equals(oldGuest))
			{
				guestList.remove(i);
				guestList.add(i, newGuest);
				result = true;
				break;
			}
		}
		mProfileData.setGuestList(guestList);
		return result;
	}
	
	/**
	 * Adds the guest only if isGuestPresent is false, but saves the profile either way; returns
	 * true only when a guest was added.
	 */
	public static boolean addUsersGuest(final Guest newGuest)
	{
		ProfileData mProfileData = getUserProfile();
		boolean result = false;
		if(!mProfileData.isGuestPresent(newGuest)) {
			mProfileData.addGuest(newGuest);
			result = true;
		}
		RegisProfileManager.setUserProfile(mProfileData);
		return result;
	}
	
	
	/**
	 * Same file that RegisUserProfileManager uses; the two classes keep their data under different
	 * keys.
	 */
	private static SharedPreferences getPrefs() {
		return RegisApplication.getInstance().getSharedPreferences("RegisApplicationProfile", Context.MODE_PRIVATE);
	}
	
	/**
	 * The first call makes the given profile the temporary one; later calls add that profile's
	 * user to it as a guest with no phone.
	 */
	public static void buildTempProfileData(ProfileData profileData) {
		if(!RegisProfileManager.isTempProfileCreated()){
			RegisProfileManager.setTempUserProfile(profileData);
		} else {
			Guest user = new Guest(profileData.getUser().getFirstName(), profileData.getUser().getLastName(), profileData.getUser().getServiceList(), null, true);
			RegisProfileManager.getTempUserProfile().addGuest(user);
		}
	}
	
	/**
	 * The temporary profile must exist. If the name, ignoring case, is not the main user's, the
	 * first matching guest is removed. If it is the main user, the first guest is promoted to main
	 * user and keeps the temporary phone, and the remaining guests are copied over; with no guests
	 * left, the temporary profile is cleared.
	 */
	public static void removeUserFromTempProfile(String customerName) {
		if(!mTempProfileData.getUser().getFullName().equalsIgnoreCase(customerName)) {
			for( Guest guest: mTempProfileData.getGuestList()) {
				if(customerName.equalsIgnoreCase(guest.getFullName())) {
					// Returning right after the removal stops the for-each iterator from throwing
					// ConcurrentModificationException.
					mTempProfileData.getGuestList().remove(guest);
					return;
				}
			}
		} else {
			if( mTempProfileData.getGuestList().size() > 0) {
				Guest temp = mTempProfileData.getGuestList().get(0);
				
				ProfileData newMainUser = new ProfileData( temp.getFirstName(), temp.getLastName(), mTempProfileData.getPhone(),temp.getServiceList(), null, true);
				
				// The promoted guest is removed before copying, so it is not both the main user
				// and a guest.
				mTempProfileData.getGuestList().remove(0);
				
				for(Guest tmpGuest : mTempProfileData.getGuestList()) {
					newMainUser.addGuest(tmpGuest);
				}
				RegisProfileManager.setTempUserProfile(newMainUser);
			} else {
				RegisProfileManager.clearTempProfileData();
			}
		}
	}
	
}
