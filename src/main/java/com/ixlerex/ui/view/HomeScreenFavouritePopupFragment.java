/*
 * Builds a three-button AlertDialog whose buttons share one click handler. That handler turns the
 * pressed button into a call on a listener set from outside, always with the same request code.
 * The listener is a plain field, set through setListener after creation and not kept in arguments.
 * A dialog recreated by the system therefore has no listener, and its clicks then do nothing.
 */
package com.ixlerex.ui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixlerex.R;

/**
 * Asks a signed-out user to register or sign in before saving a favourite salon.
 */
public class HomeScreenFavouritePopupFragment extends DialogFragment {

    /**
     * Sent with every callback, so the listener can tell this prompt's answers apart; it is always
     * 0.
     */
    private static final int REQUEST_FAVOURITE = 0;
    private PopUpClickListener listener;

    public static HomeScreenFavouritePopupFragment newInstance() {
        return new HomeScreenFavouritePopupFragment();
    }

    public void setListener(PopUpClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) {
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.registerClicked(REQUEST_FAVOURITE);
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    listener.signInClicked(REQUEST_FAVOURITE);
                } else {
                    // The negative button, and any other button value, counts as cancel.
                    listener.cancelClicked(REQUEST_FAVOURITE);
                }
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.fav_popup_message)
                .setPositiveButton(R.string.please_register, clickListener)
                .setNeutralButton(R.string.button_text_sign_in, clickListener)
                .setNegativeButton(R.string.fav_salon_popup_cancel, clickListener)
                .create();
    }

    public interface PopUpClickListener {
        void registerClicked(int requestID);

        void signInClicked(int requestID);

        void cancelClicked(int requestID);
    }
}
