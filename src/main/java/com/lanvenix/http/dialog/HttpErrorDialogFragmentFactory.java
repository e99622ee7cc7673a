/*
 * Creates platform DialogFragments, which are marked for API level 11, that show an HTTP error
 * message with retry and cancel buttons. newInstance keeps the message resource id in the fragment
 * arguments under "message", and onCreateDialog reads it back to build an AlertDialog. Clicks on
 * either button are relayed to the host activity, which must implement HttpErrorDialogListener.
 */
package com.lanvenix.http.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanvenix.http.R;

@TargetApi(11)
public class HttpErrorDialogFragmentFactory {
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
            // The interface check happens when the dialog is created, so a wrong host fails early
            // with a clear message instead of at the cast in onClick.
            if (!(getActivity() instanceof HttpErrorDialogListener)){
                throw new ClassCastException(getActivity().getClass().getName() + " must implement HttpErrorDialogListener");
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Reads the id stored by newInstance, so both places must use the same key.
            builder.setMessage(getArguments().getInt("message"));
            builder.setPositiveButton(R.string.retry_label,this);
            builder.setNegativeButton(R.string.cancel_label, this);
            return builder.create();
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // The host is looked up at click time instead of being cached, so the activity
            // attached at that moment receives onRetryClicked or onCancelClicked.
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
