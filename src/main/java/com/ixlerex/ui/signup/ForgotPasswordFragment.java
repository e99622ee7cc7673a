/*
 * Lets a user request a password reset by email. The reset button validates the email field,
 * starts a loader with the address, shows a progress bar and blocks touches on the window. The
 * loader callbacks retry once on one specific error text. Otherwise they turn the error or
 * response code into a message and show it through showDialog, which also unblocks the window. A
 * success dialog's positive button, or the back button, asks the host activity to show sign-in,
 * and the text watcher clears the validation error state whenever the email changes.
 */
package com.ixlerex.ui.signup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.data.BaseModel;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.ForgotPasswordLoader;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.util.RegisResponseMessageUtils;
import com.ixlerex.util.ValidationUtil;
import com.ixlerex.util.ViewUtils;

public class ForgotPasswordFragment extends BaseFragment {

    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();
    private static final String EMAIL_BUNDLE_KEY = "email";
    /**
     * ERROR_REQUEST_CODE and SUCCESS_REQUEST_CODE are passed into each dialog and come back in
     * yesSelected, which acts only on the success code.
     */
    private static int ERROR_REQUEST_CODE = 1001;
    private static int SUCCESS_REQUEST_CODE = 1002;
    CallSignInFragmentListener callSignInFragmentListener;
    private Views viewForgotPassword;
    /**
     * Guards the single automatic retry: it is cleared on each reset tap and set when the retry is
     * sent, so one tap sends at most two requests.
     */
    private boolean resetRequestRetried;

    /**
     * @return A new instance of fragment ForgotPasswordFragment.
     */
    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        return fragment;
    }

    @Override
    protected void onValidActivityAttached(Context activity) {
        super.onValidActivityAttached(activity);
        // The host activity must implement CallSignInFragmentListener or this cast throws
        // ClassCastException on attach; RegisSignUpActivity implements it.
        callSignInFragmentListener = (CallSignInFragmentListener)activity;
    }

    /**
     * Undoes what Views.validateEditText does on failure by hiding the error label and restoring
     * the normal text color; it runs after every text change.
     */
    private void updateUI() {
        viewForgotPassword.emailErrorMsg.setVisibility(View.GONE);
        viewForgotPassword.emailEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewForgotPassword = new Views(view);
        viewForgotPassword.emailEditText.addTextChangedListener(userFieldTextWatcher);
        viewForgotPassword.buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetPasswordButtonClicked();
            }
        });
        viewForgotPassword.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before handing navigation to the host, which adds a new
                // sign-in fragment.
                hideKeyboard();
                callSignInFragmentListener.openSignInScreen();
            }
        });
    }


    private void onResetPasswordButtonClicked() {
        // Invalid input only shows the error state set in Views; no request is sent.
        if (viewForgotPassword.validateEditText(getActivity())) {
            hideKeyboard();
            resetRequestRetried = false;
            callForForgotPasswordLoader();
        }
    }

    private void callForForgotPasswordLoader() {
        Bundle bundle = new Bundle();
        // Reads the field text at call time, so the retry from onLoadFinished resends whatever the
        // field holds at that moment.
        bundle.putString(EMAIL_BUNDLE_KEY, this.viewForgotPassword.emailEditText.getText().toString());
        // restartLoader with id 0 drops any earlier loader under that id and builds a new one
        // through onCreateLoader, so every call, including the retry, sends a fresh request
        // instead of returning the last result.
        getLoaderManager().restartLoader(0, bundle, mLoaderForgotPasswordCallbacks);
        // progressBar was itself found by R.id.progress, and findViewById on a view returns that
        // view when its own id matches, so this shows the same bar.
        viewForgotPassword.progressBar.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // The whole window ignores touches while the request runs; in this file only showDialog
        // clears the flag again.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>> mLoaderForgotPasswordCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>>() {

                private Bundle args;

                @Override
                public Loader<LoaderResult<BaseModel>> onCreateLoader(int id, Bundle args) {
                    this.args = args;
                    // The email comes from the bundle built in callForForgotPasswordLoader under
                    // EMAIL_BUNDLE_KEY.
                    return new ForgotPasswordLoader(getActivity(), args.getString(EMAIL_BUNDLE_KEY));
                }

                @Override
                public void onLoadFinished(Loader<LoaderResult<BaseModel>> loader, LoaderResult<BaseModel> loaderResult) {
                    View rootView = getView();
                    // When the fragment's view is gone, the result is dropped and no dialog is
                    // shown.
                    if (rootView != null) {
                        if (loaderResult.getError() != null) {
                            // This one exact description text re-sends the same request once. If
                            // the server returns it again, the error dialog is shown.
                            if (!resetRequestRetried && loaderResult.getError().getDescription().equals("Error processing request")) {
                                resetRequestRetried = true;
                                callForForgotPasswordLoader();
                            } else {
                                // Errors other than the retried one are turned into text by
                                // RegisResponseMessageUtils and shown with the error request code.
                                String errorMessage = RegisResponseMessageUtils.getErrorMessageForNonRegistrationFlow(getContext(), loaderResult.getError(), "mLoaderForgotPasswordCallbacks");

                                showDialog(errorMessage, getActivity().getString(R.string.dialog_sign_in_alert_okay),
                                        ERROR_REQUEST_CODE);
                            }

                        } else {
                            BaseModel signInData = loaderResult.getData();
                            String responseMessage;
                            // Response code "000" is the only success case; any other code in a
                            // non-error result is mapped to a message and shown as an error
                            // dialog.
                            if (signInData.getResponseCode().equals("000")) {
                                responseMessage = getActivity().getString(R.string.dialog_forgot_password_success_alert_message);
                                showDialog(responseMessage, getActivity().getString(R.string.dialog_sign_in_alert_okay),
                                        SUCCESS_REQUEST_CODE);
                            } else {
                                responseMessage = RegisResponseMessageUtils.getResponseMessageForLoginCode(getContext(), signInData);
                                showDialog(responseMessage, getActivity().getString(R.string.dialog_sign_in_alert_okay),
                                        ERROR_REQUEST_CODE);
                            }
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResult<BaseModel>> loaderResult) {

                }
            };

    TextWatcher userFieldTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Resizes only when the editable passed in has the same hash as the field's text: 16sp
            // while there is text, 12sp when empty, so deleting the last character drops it to
            // 12sp.
            if (viewForgotPassword.emailEditText.getText().hashCode() == s.hashCode()) {
                viewForgotPassword.emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
            }
            // Reapplies the typeface on every change, passing both the regular and the semibold
            // font names to ViewUtils.setTypeFace.
            ViewUtils.setTypeFace(getActivity(), viewForgotPassword.emailEditText, getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));

            updateUI();
        }
    };

    private void showDialog(String message, String positiveButton, int requestCode) {

        CustomDialogFragment newDialog = null;
        String nameDialog;
        nameDialog = "CustomDialogFragment";
        // A message equal to the general_guest_add_error string, ignoring case, gets a call button
        // and an upper-cased cancel label instead of the given positive button.
        if (message.equalsIgnoreCase(getString(R.string.general_guest_add_error))) {
            String textButton = getActivity().getString(R.string.button_text_call);
            newDialog = CustomDialogFragment.newInstance(message, textButton, getString(R.string.cancel_label).toUpperCase(), requestCode);
        } else {
            newDialog = CustomDialogFragment.newInstance(message, positiveButton, requestCode);
        }
        newDialog.setListener(customDialogListener);
        newDialog.show(getActivity().getFragmentManager().beginTransaction(), nameDialog);
        // Hiding the progress bar and clearing FLAG_NOT_TOUCHABLE here ends the busy state set in
        // callForForgotPasswordLoader, for both success and error dialogs.
        viewForgotPassword.progressBar.findViewById(R.id.progress).setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public CustomDialogFragment.CustomDialogListener customDialogListener = new CustomDialogFragment.CustomDialogListener() {


        @Override
        public void yesSelected(int requestCode) {
            // An error dialog needs no action here; the user stays on this screen to try again.
            if (requestCode == ERROR_REQUEST_CODE) {

            } else if (requestCode == SUCCESS_REQUEST_CODE) {
                // Posting to the main looper runs openSignInScreen after this dialog callback
                // returns, not inside it; the null check covers a listener that was never
                // attached.
                final android.os.Handler mHandler = new android.os.Handler(getActivity().getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callSignInFragmentListener != null) {
                            callSignInFragmentListener.openSignInScreen();
                        }
                    }
                });
            }
        }

        @Override
        public void noSelected(int requestCode) {
        }
    };


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Implemented by the host activity to replace this screen with sign-in.
     */
    public interface CallSignInFragmentListener {
        void openSignInScreen();
    }

    /**
     * Holds the views looked up once in onViewCreated; viewForgotPassword stays null until then,
     * and the listeners and loader callbacks read it.
     */
    static class Views {
        EditText emailEditText;
        TextView emailErrorMsg;
        TextView buttonResetPassword;
        ImageView backButton;
        ProgressBar progressBar;

        public Views(View rootView) {
            emailEditText = (EditText)rootView.findViewById(R.id.email_edit_text);
            emailErrorMsg = (TextView)rootView.findViewById(R.id.email_error_msg_label);
            buttonResetPassword = (TextView)rootView.findViewById(R.id.button_next);
            backButton = (ImageView)rootView.findViewById(R.id.back_button);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        }

        /**
         * Passes only when both ValidationUtil checks accept the current text. On failure it
         * colors the text with the contrast color, shows the error label and returns false.
         */
        public boolean validateEditText(Context context) {
            boolean isEditTextValid = false;
            if(ValidationUtil.validateEditText(emailEditText.getText()) &&
                    ValidationUtil.validateEmail(emailEditText.getText())) {
                isEditTextValid = true;
            } else {
                emailEditText.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                emailErrorMsg.setVisibility(View.VISIBLE);
            }
            return isEditTextValid;
        }
    }

}
