/*
 * Prompts the user to keep the temporarily held profile, showing its full name and formatted phone
 * number, and ends the hosting activity when the dialog is dismissed. The create button promotes
 * the temporary profile to the user profile and changes the result code, while "not now" only
 * dismisses. onDismiss passes resultCode to the activity, so the button pressed decides what the
 * caller receives.
 */
package com.ixlerex.ui.salon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.data.ProfileData;
import com.ixlerex.ui.map.SalonMapActivity;
import com.ixlerex.util.DisplayConversions;
import com.ixlerex.util.RegisProfileManager;

public class ProfilePromptDialogFragment extends DialogFragment {
	/**
	 * Stays RESULT_OK unless the create button is pressed.
	 */
	private int resultCode = Activity.RESULT_OK;
	
	static ProfilePromptDialogFragment newInstance() {
		ProfilePromptDialogFragment fragment = new ProfilePromptDialogFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		final View createProfileView = inflater.inflate(R.layout.profile_prompt, null);
		ProfileData profile = RegisProfileManager.getTempUserProfile();
		((TextView)createProfileView.findViewById(R.id.user_name)).setText(profile.getUser().getFullName());
		((TextView)createProfileView.findViewById(R.id.user_ph_no)).setText(
				DisplayConversions.formatPhoneNumber(profile.getPhone())
		);
				
		((TextView)createProfileView.findViewById(R.id.create_profile_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The temporary profile is read and stored as the user profile before the
				// temporary data is cleared.
				RegisProfileManager.setUserProfile(RegisProfileManager.getTempUserProfile());
				RegisProfileManager.clearTempProfileData();
				resultCode = SalonMapActivity.ACTIVITY_RESULT_CODE_DISPLAY_PROFILE;
				dismiss();			
			}
		});
		
		((TextView)createProfileView.findViewById(R.id.not_now_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		builder.setView(createProfileView);

		return builder.create();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs for every dismissal, including "not now", so the activity finishes with either
		// RESULT_OK or the display-profile code.
		getActivity().setResult(resultCode);
		getActivity().finish();
	}
}
