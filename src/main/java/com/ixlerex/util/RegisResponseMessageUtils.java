/*
 * Turns server response codes and HTTP errors into user-facing messages. Code "000" means success,
 * and each response method returns an empty string for it. Other codes pick a string resource or
 * the server's own message, depending on the flow. Codes are compared as text, some ignoring case
 * and some exactly.
 */
package com.ixlerex.util;

import android.content.Context;

import com.ixlerex.R;
import com.ixlerex.data.BaseModel;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;

public class RegisResponseMessageUtils {

	/**
	 * The response and its code must be non-null; the comparison ignores case.
	 */
	public static boolean isResponseSuccess(BaseModel response) {
		if(response.getResponseCode().equalsIgnoreCase("000")) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only for failures with code 004, 003 or 012; the methods below all show the
	 * profile-exists message for these.
	 */
	public static boolean isEmailAlreadyPresent(BaseModel response) {
		if(!isResponseSuccess(response)) {
			
			String responseCode = response.getResponseCode();
			if(responseCode.equalsIgnoreCase("004")|| responseCode.equalsIgnoreCase("003") || responseCode.equalsIgnoreCase("012")) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * For example "012" gives profile_exists and "005" gives the generic unexpected error.
	 */
	public static String getResponseMessageForPreferenceUpdate(Context context, BaseModel response) {
		String errorMessage = "";
		
		if(!isResponseSuccess(response)) {
			
			String responseCode = response.getResponseCode();
			if(isEmailAlreadyPresent(response)) {
				errorMessage = context.getString(R.string.profile_exists);
			} else {
				errorMessage = context.getString(R.string.error_unexpected_generic);
			}
		}
		return errorMessage;
	}
	
	/**
	 * The profile-exists codes are tested first, then 002 and 008; any other failure gets the
	 * general guest-add error, so "008" gives the invalid email text.
	 */
	public static String getResponseMessageForAuthenticationCreateCode(Context context, BaseModel response) {
		String errorMessage = "";
		
		if(!isResponseSuccess(response)) {
			
			String responseCode = response.getResponseCode();
			if(isEmailAlreadyPresent(response)) {
				errorMessage = context.getString(R.string.profile_exists);
			} else if(responseCode.equals("002"))  {
				errorMessage = context.getString(R.string.profile_id_unavailable);
			} else if(responseCode.equals("002")) {
				errorMessage = response.getResponseMessage();
			} else if(responseCode.equals("008")) {
				errorMessage = context.getString(R.string.error_invalid_email);
			}else {	
				errorMessage = context.getString(R.string.general_guest_add_error);
			} 
		}
		return errorMessage;
	}
	
	
	
	/**
	 * Only this method accepts a null response, returning an empty message. For 002, the first
	 * time the stored count is -1 it is set to 1 and the generic error is shown; after that, the
	 * general guest-add error is shown.
	 */
	public static String getResponseMessageForLoginCode(Context context, BaseModel response) {
		String errorMessage = "";
		
		if(response == null || isResponseSuccess(response)) {
			return errorMessage;
		}
		
		
		String responseCode = response.getResponseCode();
		if(responseCode.equalsIgnoreCase("003")) {
			errorMessage = context.getString(R.string.username_not_unique_code);
		}else if(responseCode.equalsIgnoreCase("002")) {
			if(RegisPreferences.getProfileIdNotFoundErrorCount() == -1) 
			{
				RegisPreferences.setProfileIdNotFoundErrorCount(1);
				errorMessage = context.getString(R.string.error_unexpected_generic);
			} else {
				errorMessage = context.getString(R.string.general_guest_add_error);
			}
		}else if(responseCode.equalsIgnoreCase("005")) {
			errorMessage = context.getString(R.string.error_no_password_for_id);
		}else {	
			errorMessage = context.getString(R.string.error_unexpected_generic);
		}
		return errorMessage;
	}
	
	/**
	 * 007, 009 and 999 get the general guest-add error; any other failure shows the server's own
	 * message text.
	 */
	public static String getResponseMessageForGuestAddAPICode(Context context, BaseModel response) {
		String errorMessage = "";
		
		if(!isResponseSuccess(response)) {
			
			String responseCode = response.getResponseCode();
			if(responseCode.equalsIgnoreCase("007") || responseCode.equals("009") || responseCode.equals("999")) {
				errorMessage = context.getString(R.string.general_guest_add_error);
			} else {
				errorMessage = response.getResponseMessage();
			}
		}
		return errorMessage;
	}	
	
	/**
	 * The three listed codes get the general guest-add error; any other HTTP error shows its own
	 * description. sscProfileId is not used.
	 */
	public static String getErrorMessageForRegistrationFlow(Context context, HttpError error, String sscProfileId) {
		String errorMessage = "";
		errorMessage = context.getString(R.string.general_guest_add_error);
		if(!error.getCode().equals(HttpErrorCode.UNEXPECTED_HTTP_RESPONSE_STATUS) &&
				!error.getCode().equals(HttpErrorCode.EXCEPTION_WHILE_CONVERTING) &&
				!error.getCode().equals(HttpErrorCode.PROTOCOL_EXCEPTION)) {
			errorMessage = error.getDescription();
		}
			
		return errorMessage;
	}
	
	/**
	 * Same rule as the registration flow, but the fallback is the generic unexpected error.
	 */
	public static String getErrorMessageForNonRegistrationFlow(Context context, HttpError error, String sscProfileId) {
		String errorMessage = "";
		errorMessage = context.getString(R.string.error_unexpected_generic);
		if(!error.getCode().equals(HttpErrorCode.UNEXPECTED_HTTP_RESPONSE_STATUS) &&
				!error.getCode().equals(HttpErrorCode.EXCEPTION_WHILE_CONVERTING) &&
				!error.getCode().equals(HttpErrorCode.PROTOCOL_EXCEPTION)) {
			errorMessage = error.getDescription();
		}
			
		return errorMessage;
	}
	
	
	
}
