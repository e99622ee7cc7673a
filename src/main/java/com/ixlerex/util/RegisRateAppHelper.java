/*
 * Shows a non-cancelable rate-the-app dialog tagged "rateDialog" unless the never-ask-again
 * preference is set; the Context argument is not used.
 */
package com.ixlerex.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.ixlerex.ui.RateTheApp.RateTheAppDialogFragment;

public class RegisRateAppHelper {

	private static final String RATE_DIALOG = "rateDialog";
	/**
	 * Holds the most recent fragment manager passed in.
	 */
	private static FragmentManager sFragmentManager;
	
	public static void rateAppLaunchCheck(Context ctx, FragmentManager supportFragmentManager) {

		// don't show rate dialog if checked Never Ask Me Again
		if (RegisPreferences.getRateUsNeverAskMeAgain()) {
			return;
		}

			// create dialog
			sFragmentManager = supportFragmentManager;
			RateTheAppDialogFragment rateDialog = RateTheAppDialogFragment.newInstance();
			rateDialog.setCancelable(false);
			rateDialog.show(sFragmentManager, RATE_DIALOG);
	}
}
