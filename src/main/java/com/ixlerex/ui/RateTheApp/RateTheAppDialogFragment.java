package com.ixlerex.ui.RateTheApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.ixlerex.R;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.RegisPreferences;

/**
 * Asks the user to rate the app: now (Play Store), later, or never.
 */
public class RateTheAppDialogFragment extends DialogFragment {

    public static RateTheAppDialogFragment newInstance() {
        return new RateTheAppDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.rate_app_dialog, null);
        view.findViewById(R.id.rate_button_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException ignored) {
                }
                AnalyticsTracker.trackAction("regis.directedToAppStore", null);
                RegisPreferences.setRateUsNeverAskMeAgain();
                dismiss();
            }
        });
        view.findViewById(R.id.rate_button_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisPreferences.setRateUsAskMeLater(true);
                dismiss();
            }
        });
        view.findViewById(R.id.rate_button_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisPreferences.setRateUsNeverAskMeAgain();
                AnalyticsTracker.trackAction("regis.declinedToRateApp", null);
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
}
