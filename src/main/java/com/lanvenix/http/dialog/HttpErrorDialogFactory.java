/*
 * Builds plain AlertDialogs for HTTP error cases. The two named factories choose a message
 * resource and pass it to createDialog, which adds retry and cancel buttons wired to the same
 * listener. The nested listener turns button clicks into onRetryClicked or onCancelClicked calls,
 * and both do nothing unless a subclass overrides them.
 */
package com.lanvenix.http.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvenix.http.R;

public class HttpErrorDialogFactory {
    public static Dialog createNoDataDialog(Context context, HttpErrorDialogListener listener) {
        return createDialog(context, R.string.no_data_error_msg, listener);
    }
    
    public static Dialog createNoNetworkDialog(Context context, HttpErrorDialogListener listener) {
        return createDialog(context, R.string.no_network_error_msg, listener);
    }
    
    /**
     * The message is a string resource id. Because one listener serves both buttons, it tells them
     * apart only by the which argument.
     */
    public static Dialog createDialog(Context context, int message, HttpErrorDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.retry_label,listener);
        builder.setNegativeButton(R.string.cancel_label, listener);
        return builder.create();
    }
    
    public static class HttpErrorDialogListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Any which value other than the positive and negative buttons is ignored.
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    onRetryClicked();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    onCancelClicked();
                    break;
            }
        }
        
        public void onRetryClicked() {}
        public void onCancelClicked() {}
    }
}
