/*
 * Host-activity callbacks for the error dialog fragments' retry and cancel buttons.
 */
package com.lanvenix.http.dialog;

public interface HttpErrorDialogListener {
    public void onRetryClicked();
    public void onCancelClicked();
}
