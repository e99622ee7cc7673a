/*
 * Keeps the main user's details in a static cache backed by JSON in shared preferences, loaded on
 * first read and rewritten on every set. It shares the preferences file with RegisProfileManager
 * under its own key. Setting null stores the text "null", which reads back as no profile.
 */
package com.ixlerex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixlerex.RegisApplication;
import com.ixlerex.data.UserDetailBody;

public class RegisUserProfileManager {
	
	private static UserDetailBody mUserDetails;
	
	private static String KEY_USER_DETAILS_PROFILE_DATA_PREF = "regisUserDetailsProfileData";

	public static boolean isProfileCreated() {

		
		if (mUserDetails != null) {
			return true;
		}

		if (getUserProfile() != null) {
			return true;
		}

		return false;

	}
	
	/**
	 * Parsed only once; later calls return the cached object without reading preferences again.
	 */
	public static UserDetailBody getUserProfile()
	{
		if(mUserDetails == null)
		{
			String profileJson = getPrefs().getString(KEY_USER_DETAILS_PROFILE_DATA_PREF, null);
			
			if(profileJson == null)
			{
				return null;
			}
			
			Gson gson = new Gson();
			mUserDetails = gson.fromJson(profileJson, UserDetailBody.class);
			
		}
		return mUserDetails;
	}
	
	public static void setUserProfile(UserDetailBody profileDetailData)
	{
		boolean userProfileCreated = RegisProfileManager.isProfileCreated();
		if(userProfileCreated) {
		}
		
		mUserDetails = profileDetailData;
		Gson gson = new Gson();
		String profileJson = gson.toJson(profileDetailData);
		getPrefs().edit().putString(KEY_USER_DETAILS_PROFILE_DATA_PREF, profileJson).apply();
	}
	
	
	private static SharedPreferences getPrefs() {
		return RegisApplication.getInstance().getSharedPreferences("RegisApplicationProfile", Context.MODE_PRIVATE);
	}
}
