/*
 * Creates support-library DialogFragments that show an HTTP error message with retry and cancel
 * buttons. The two factories pass a message resource id to newInstance, which stores it in the
 * fragment's arguments under "message". onCreateDialog reads the id back from there when it builds
 * the AlertDialog. Button clicks are forwarded to the hosting activity, which must implement
 * HttpErrorDialogListener.
 */
package com.lanvenix.http.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lanvenix.http.R;

public class HttpErrorDialogFragmentCompatFactory {
    public static DialogFragment createNoDataDialog() {
        return HttpErrorDialogFragment.newInstance(R.string.no_data_error_msg);
    }
    
    public static DialogFragment createNoNetworkDialog() {
        return HttpErrorDialogFragment.newInstance(R.string.no_network_error_msg);
    }
    
    public static class HttpErrorDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        public static DialogFragment newInstance(int messageId) {
            Bundle args = new Bundle();
            args.putInt("message", messageId);
            DialogFragment fragment = new HttpErrorDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Checking here makes a host without the listener fail as soon as the dialog is built,
            // not later at the cast in onClick.
            if (!(getActivity() instanceof HttpErrorDialogListener)){
                throw new ClassCastException(getActivity().getClass().getName() + " must implement HttpErrorDialogListener");
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The key must match the one written in newInstance.
            builder.setMessage(getArguments().getInt("message"));
            builder.setPositiveButton(R.string.retry_label,this);
            builder.setNegativeButton(R.string.cancel_label, this);
            return builder.create();
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // The activity is fetched on each click rather than kept in a field, so whichever
            // activity currently hosts the fragment gets the callback.
            HttpErrorDialogListener listener = (HttpErrorDialogListener)getActivity();
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    listener.onRetryClicked();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    listener.onCancelClicked();
                    break;
            }
        }
    }
}
