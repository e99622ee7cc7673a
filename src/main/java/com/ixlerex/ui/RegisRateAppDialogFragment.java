/*
 * Shows a rate-the-app dialog built from the rate_app_dialog layout, which has three text buttons.
 * Each button's click listener ends by dismissing the dialog. "Now" opens the store listing for
 * the app's own package name, records the directedToAppStore action and calls setNeverRateOn.
 * "Never" calls the same preference method and records declinedToRateApp. "Later" only dismisses,
 * leaving preferences and analytics untouched.
 */
package com.ixlerex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.RegisPreferences;

/**
 * Regis Rate App Dialog Fragment
 */
public class RegisRateAppDialogFragment extends DialogFragment {

	public static RegisRateAppDialogFragment newInstance() {
		RegisRateAppDialogFragment fragment = new RegisRateAppDialogFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme of 0 lets DialogFragment pick its default theme for STYLE_NORMAL.
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The null parent is used because the AlertDialog hosts the view through setView below.
		View containerView = inflater.inflate(R.layout.rate_app_dialog, null);

		TextView rateNowTextView = (TextView) containerView.findViewById(R.id.rate_button_now);
		rateNowTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Start the Google Play app
				final Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
				// If no app handles the market URI, the exception is swallowed. The analytics call
				// and setNeverRateOn still run, so a device without a store app is marked the same
				// as one that opened it.
				try {
					getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					// No app on this device handles the store link
				}

				// Register that we rated the app
				AnalyticsTracker.trackAction("regis.directedToAppStore", null);
				RegisPreferences.setNeverRateOn();

				// Dismiss the dialog
				RegisRateAppDialogFragment.this.dismiss();
			}
		});

		TextView rateLaterTextView = (TextView) containerView.findViewById(R.id.rate_button_later);
		rateLaterTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RegisRateAppDialogFragment.this.dismiss();
			}
		});

		TextView rateNeverTextView = (TextView) containerView.findViewById(R.id.rate_button_never);
		rateNeverTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Register that we don't want to rate the app
				RegisPreferences.setNeverRateOn();

				AnalyticsTracker.trackAction("regis.declinedToRateApp", null);
				RegisRateAppDialogFragment.this.dismiss();
			}
		});

		builder.setView(containerView);
		return builder.create();
	}
}
