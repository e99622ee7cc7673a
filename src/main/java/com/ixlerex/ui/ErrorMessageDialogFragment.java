/*
 * Builds an alert dialog whose message is kept in the fragment's arguments, so it is still there
 * when the system recreates the fragment.
 */
package com.ixlerex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixlerex.R;

/**
 * Shows an error message with an OK button.
 */
public class ErrorMessageDialogFragment extends DialogFragment {

    private static final String MESSAGE_KEY = "message";

    public static ErrorMessageDialogFragment newInstance(String message) {
        ErrorMessageDialogFragment fragment = new ErrorMessageDialogFragment();
        Bundle args = new Bundle();
        // Arguments rather than a field: a fragment recreated after a configuration change gets
        // its Bundle back but not its fields.
        args.putString(MESSAGE_KEY, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null OK listener means the button only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE_KEY))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
