/*
 * Collects an email and password, checks them, then signs in with two loaders that run one after
 * the other. The first is a sign-in load: on success it saves the profile ID, token, user name and
 * encrypted password to preferences. The second is a guest-detail load: it stores the guest data
 * and shows a success dialog. A progress view is shown and touches to the window are blocked from
 * the start of the sign-in load until a dialog appears or the guest load succeeds. Errors and
 * unsuccessful responses from either load end in a dialog, except one processing error, which
 * restarts the guest-detail load once per attempt. The host context must implement
 * RegisSignInRegisterListener, which receives the success, forgot-password and register actions.
 */
package com.ixlerex.ui.signup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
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
import com.ixlerex.data.SignInModel;
import com.ixlerex.data.UserDetails;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.service.MobilePushHelper;
import com.ixlerex.task.GuestDetailLoader;
import com.ixlerex.task.SignInLoader;
import com.ixlerex.task.helpers.SalonHelper;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.ui.view.CustomPasswordTransformation;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisResponseMessageUtils;
import com.ixlerex.util.ValidationUtil;
import com.ixlerex.util.ViewUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class SignInFragment extends BaseFragment {

    public static final String TAG = SignInFragment.class.getSimpleName();
    /**
     * Argument key for an email used to prefill the email field.
     */
    private static final String ARG_KEY_EMAIL = "email";
    /**
     * Set from the host in onValidActivityAttached; every call through it is null-checked.
     */
    RegisSignInRegisterListener mRegisSignInRegisterListener;
    /**
     * View holder built in onViewCreated; the handlers and loader callbacks read the fields
     * through it.
     */
    private Views viewSignIn;
    /**
     * Becomes true once the sign-in success dialog is shown, so its confirm button triggers the
     * success callback, while confirming an error dialog before that does nothing.
     */
    private boolean isFromSuccess = false;
    /**
     * Set once the guest-detail load has been started again after a processing error.
     */
    private boolean isGuestDetailsRetried = false;
    /**
     * Shared by every dialog this fragment shows; the request code is not read and choosing no
     * does nothing.
     */
    public CustomDialogFragment.CustomDialogListener customDialogListener = new CustomDialogFragment.CustomDialogListener() {
        @Override
        public void yesSelected(int requestCode) {
            if (isFromSuccess) {
                if (mRegisSignInRegisterListener != null) {
                    mRegisSignInRegisterListener.onSignInSuccessButtonClicked();
                }
            }
        }

        @Override
        public void noSelected(int requestCode) {
        }
    };

    public SignInFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a fragment with no arguments, so the email field starts as laid out.
     */
    public static SignInFragment newInstance(String openingFrom) {
        SignInFragment signInFragment = new SignInFragment();

        return signInFragment;
    }

    /**
     * Stores the email under ARG_KEY_EMAIL; onViewCreated copies it into the email field when it
     * is non-empty.
     */
    public static SignInFragment newInstance(String openingFrom, String email) {
        SignInFragment signInFragment = new SignInFragment();
        Bundle bud = new Bundle();
        bud.putString(ARG_KEY_EMAIL, email);
        signInFragment.setArguments(bud);
        return signInFragment;
    }


    /**
     * Shows an error or info dialog and ends the busy state started by callSignInLoader, hiding
     * the progress view and letting touches reach the window again.
     */
    private void showDialog(String msg) {
        /**
         * For showing the phone call button
         */
        CustomDialogFragment alertDialogFragment;
        String sign_up_txt = getActivity().getString(R.string.dialog_sign_in_alert_okay);
        // A message equal to the guest-add error text, ignoring case, gets a call button plus an
        // upper-cased cancel button; any other message gets a single okay button.
        if (msg.equalsIgnoreCase(getString(R.string.general_guest_add_error))) {
            sign_up_txt = getActivity().getString(R.string.button_text_call);
            alertDialogFragment = CustomDialogFragment.newInstance(msg, sign_up_txt, getString(R.string.cancel_label).toUpperCase());
        } else {
            alertDialogFragment = CustomDialogFragment.newInstance(msg, sign_up_txt);
        }
        alertDialogFragment.setListener(customDialogListener);
        alertDialogFragment.show(getActivity().getFragmentManager().beginTransaction(),
                "CustomDialogFragment");
        // Clearing FLAG_NOT_TOUCHABLE here is what lets the user interact again; without it the
        // window keeps ignoring touches after the dialog closes.
        viewSignIn.progressBar.findViewById(R.id.progress).setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Shows the success dialog; the guest-detail callback hides the progress view and lifts the
     * touch block after calling this.
     */
    private void showSuccessMessage() {
        String message = getActivity().getString(R.string.sign_in_successful_message);
        String buttonText = getActivity().getString(R.string.dialog_sign_in_alert_okay);
        CustomDialogFragment alertDialogFragment = CustomDialogFragment.newInstance(message, buttonText);
        alertDialogFragment.setListener(customDialogListener);

        alertDialogFragment.show(getActivity().getFragmentManager().beginTransaction(),
                "CustomDialogFragment");

        // Set after show(), but the dialog's button can only be tapped later, so the flag is
        // already true by then.
        isFromSuccess = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewSignIn = new Views(view);
        // Masks the password with the custom transformation rather than showing plain text.
        viewSignIn.passwordEditText.setTransformationMethod(new CustomPasswordTransformation());
        // One watcher serves both fields; afterTextChanged works out which field changed.
        viewSignIn.emailEditText.addTextChangedListener(userFieldTextWatcher);
        viewSignIn.passwordEditText.addTextChangedListener(userFieldTextWatcher);
        viewSignIn.buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextButtonClicked();
            }
        });

        viewSignIn.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseButtonClicked();
            }
        });

        viewSignIn.forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRegisSignInRegisterListener != null) {
                    mRegisSignInRegisterListener.onSignInForgotPasswordClicked();
                }
            }
        });

        viewSignIn.buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRegisSignInRegisterListener != null) {
                    // Passes whatever is in the email field, possibly empty, so registration can
                    // start with it.
                    mRegisSignInRegisterListener.showRegistrationFromSignIn(viewSignIn.emailEditText.getText().toString());
                }
            }
        });

        // Prefills only when the argument exists and is non-empty; a missing or empty email leaves
        // the field untouched.
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_EMAIL) && !TextUtils.isEmpty(getArguments().getString(ARG_KEY_EMAIL))) {
            viewSignIn.emailEditText.setText(getArguments().getString(ARG_KEY_EMAIL));
        }
    }

    /**
     * Validation marks the failing field itself; the network call starts only when both fields
     * pass.
     */
    private void onNextButtonClicked() {
        hideKeyboard();
        if (viewSignIn.validateEditText(getActivity())) {
            callSignInLoader();
        }
    }

    /**
     * Reports RESULT_CANCELED to whatever started the activity and closes it.
     */
    private void onCloseButtonClicked() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    /**
     * Clears error marking by hiding both error labels and restoring the normal text colour; it
     * runs after every edit.
     */
    private void updateUI() {
        viewSignIn.emailErrorMsg.setVisibility(View.GONE);
        viewSignIn.passwordErrorMsg.setVisibility(View.GONE);
        viewSignIn.emailEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));
        viewSignIn.passwordEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));
    }

    private void callSignInLoader() {
        Bundle bundle = new Bundle();
        // The user name is sent lower-cased and the password only after
        // ValidationUtil.encryptPassword; the same transformed values are later saved to
        // preferences.
        bundle.putString("userName", viewSignIn.emailEditText.getText().toString().toLowerCase());
        bundle.putString("password", ValidationUtil.encryptPassword
                (viewSignIn.passwordEditText.getText().toString()));
        viewSignIn.progressBar.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // Blocks touches on the whole window so nothing can be edited or tapped while loading;
        // showDialog or the guest-detail success path removes the flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Reset here so each sign-in attempt allows one guest-detail retry.
        isGuestDetailsRetried = false;
        // restartLoader discards any earlier loader with id 0, so each tap runs a fresh request
        // instead of receiving an old result.
        getLoaderManager().restartLoader(0, bundle, mSignInLoaderCallback);
    }

    /**
     * Runs after a successful sign-in and again on the single retry; it reuses loader id 0, so
     * restartLoader replaces the sign-in loader with the guest-detail loader.
     */
    private void callGuestDetailsLoader() {
        Bundle bundle = new Bundle();
        bundle.putString("userName", viewSignIn.emailEditText.getText().toString().toLowerCase());
        bundle.putString("password", ValidationUtil.encryptPassword
                (viewSignIn.passwordEditText.getText().toString()));
        getLoaderManager().restartLoader(0, bundle, mGuestDetailsLoaderCallback);

    }

    /**
     * The host must implement RegisSignInRegisterListener, otherwise this cast throws
     * ClassCastException.
     */
    @Override
    protected void onValidActivityAttached(Context context) {
        super.onValidActivityAttached(context);
        mRegisSignInRegisterListener = (RegisSignInRegisterListener) context;
    }

    /**
     * On success this saves the session and chains to the guest-detail load; otherwise it shows a
     * dialog.
     */
    LoaderManager.LoaderCallbacks<LoaderResult<SignInModel>> mSignInLoaderCallback = new LoaderManager.LoaderCallbacks<LoaderResult<SignInModel>>() {

        private Bundle args;

        @Override
        public Loader<LoaderResult<SignInModel>> onCreateLoader(int id, Bundle args) {
            this.args = args;
            return new SignInLoader(getActivity(), args.getString("userName"), args.getString("password"));
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<SignInModel>> loader, LoaderResult<SignInModel> loaderResult) {

            // Results that arrive when the fragment has no view are ignored.
            View rootView = getView();
            if (rootView != null) {
                if (loaderResult.getError() != null) {
                    String error_message = RegisResponseMessageUtils.getErrorMessageForNonRegistrationFlow(getContext(), loaderResult.getError(), "SignInFragment");
                    // For the "Error processing request" description, the registration-flow
                    // wording is shown instead of the non-registration message computed above.
                    if (loaderResult.getError().getDescription().equals("Error processing request")){
                        showDialog(RegisResponseMessageUtils.getErrorMessageForRegistrationFlow(getContext(), loaderResult.getError(), "SignInFragment"));
                    }else {
                        showDialog(error_message);
                    }
                } else {
                    SignInModel signInResult = loaderResult.getData();
                    // Success needs a non-null result, a profile ID that is present and not "0",
                    // and a response judged successful; for example, a profile ID of "0" leads to
                    // the login-code message dialog.
                    if (signInResult != null && signInResult.getProfileID() != null
                            && !"0".equals(signInResult.getProfileID())
                            && RegisResponseMessageUtils.isResponseSuccess(signInResult)) {
                        // These values are written before the guest-detail load starts.
                        RegisPreferences.setProfileId(signInResult.getProfileID());
                        RegisPreferences.setUpdatedToken(signInResult.getToken());
                        RegisPreferences.setUserName(viewSignIn.emailEditText.getText().toString().toLowerCase());
                        RegisPreferences.setPassword(ValidationUtil.encryptPassword
                                (viewSignIn.passwordEditText.getText().toString()));
                        // The progress view and touch block stay in place; the guest-detail
                        // callback ends them.
                        callGuestDetailsLoader();
                    } else {
                        // The message shown is chosen from the login code in the result.
                        String responseMessage = RegisResponseMessageUtils.getResponseMessageForLoginCode(getContext(), signInResult);
                        showDialog(responseMessage);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<SignInModel>> loader) {
            LogUtils.LOGD(TAG, "onLoaderReset: " + loader.toString());
        }
    };
    /**
     * On response code "000" this stores guest data, adds push attributes and shows success;
     * otherwise it shows a dialog.
     */
    LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>> mGuestDetailsLoaderCallback = new LoaderManager.LoaderCallbacks<LoaderResult<UserDetails>>() {
        private Bundle args;

        @Override
        public Loader<LoaderResult<UserDetails>> onCreateLoader(int id, Bundle args) {
            this.args = args;
            // The loader is built from the activity alone; the bundle is not passed to it.
            return new GuestDetailLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<UserDetails>> loader, LoaderResult<UserDetails> loaderResult) {

            View rootView = getView();
            if (rootView != null) {
                if (loaderResult.getError() != null) {
                    // "Error processing request" starts the guest-detail load again once per
                    // sign-in. Other errors, or a repeat, show their description.
                    if (loaderResult.getError().getDescription().equals("Error processing request") && !isGuestDetailsRetried){
                        isGuestDetailsRetried = true;
                        callGuestDetailsLoader();
                    }else {
                        showDialog(loaderResult.getError().getDescription());
                    }
                } else {
                    // Only response code "000" counts as success; any other code shows the
                    // response message from the result.
                    if (loaderResult.getData().getResponseCode().equals("000")) {
                        // When SalonHelper reports the guest data saved, the lower-cased user name
                        // and encrypted password are written to preferences again.
                        if(SalonHelper.setDataInPreferences(getContext(), loaderResult.getData())){
                            RegisPreferences.setUserName(viewSignIn.emailEditText.getText().toString().toLowerCase());
                            RegisPreferences.setPassword(ValidationUtil.encryptPassword
                                    (viewSignIn.passwordEditText.getText().toString()));
                        }
                        // Runs whether or not setDataInPreferences returned true.
                        MobilePushHelper.addMobilePushAttributes();
                        showSuccessMessage();
                        // The busy state ends here because showSuccessMessage does not end it.
                        viewSignIn.progressBar.findViewById(R.id.progress).setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    } else {
                        showDialog(loaderResult.getData().getResponseMessage());
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<UserDetails>> loader) {
            LogUtils.LOGD(TAG, "onLoaderReset: " + loader.toString());
        }
    };


    /**
     * On every edit this sets text to 16sp while a field has content and 12sp when empty,
     * refreshes both fonts, and clears error marks.
     */
    TextWatcher userFieldTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Compares the hash code of each field's text with the edited Editable to tell which
            // field fired; typing into the password field, for example, resizes only that field.
            if (viewSignIn.emailEditText.getText().hashCode() == editable.hashCode())
                viewSignIn.emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, editable.length() > 0 ? 16 : 12);
            if (viewSignIn.passwordEditText.getText().hashCode() == editable.hashCode())
                viewSignIn.passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, editable.length() > 0 ? 16 : 12);
            // Each field gets a regular and a semibold font name; both fields are refreshed
            // whichever one changed.
            ViewUtils.setTypeFace(getActivity(), viewSignIn.emailEditText,
                    getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), viewSignIn.passwordEditText,
                    getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            updateUI();
        }
    };


    /**
     * Holds the layout's views, looked up once each time the view is created.
     */
    static class Views {
        EditText emailEditText;
        EditText passwordEditText;
        TextView emailErrorMsg;
        TextView passwordErrorMsg;
        TextView buttonNext;
        TextView forgotPassword;
        ImageView closeButton;
        ProgressBar progressBar;
        TextView buttonRegister;

        public Views(View view) {
            emailEditText = (EditText) view.findViewById(R.id.email_edit_text);
            passwordEditText = (EditText) view.findViewById(R.id.password_edit_text);
            emailErrorMsg = (TextView) view.findViewById(R.id.email_error_msg_label);
            passwordErrorMsg = (TextView) view.findViewById(R.id.password_error_msg_label);
            buttonNext = (TextView) view.findViewById(R.id.button_next);
            forgotPassword = (TextView) view.findViewById(R.id.forgot_password_label);
            closeButton = (ImageView) view.findViewById(R.id.close_button);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            buttonRegister = (TextView) view.findViewById(R.id.button_register);
            // Styles the register label so its second string stands apart from the first.
            ViewUtils.doColorSizeSpanForSecondString(buttonRegister.getContext().
                            getString(R.string.dont_have_an_account),
                    buttonRegister.getContext().
                            getString(R.string.please_register), buttonRegister);
        }

        /**
         * Checks the email first and stops there if it fails, so at most one field is marked per
         * tap; returns true only when both fields pass both of their checks.
         */
        public boolean validateEditText(Context mContext) {
            boolean isValidated = false;
            if (ValidationUtil.validateEditText(emailEditText.getText()) && ValidationUtil.validateEmail(emailEditText.getText())) {
                if (ValidationUtil.validateEditText(passwordEditText.getText()) && ValidationUtil.validatePassword(passwordEditText.getText())) {
                    isValidated = true;
                } else {
                    passwordEditText.setTextColor(ContextCompat.getColor(mContext, R.color.primaryThemeColorContrast));
                    passwordErrorMsg.setVisibility(View.VISIBLE);
                }
            } else {
                // Marks the email field in the contrast colour and shows its error label; updateUI
                // undoes this on the next edit.
                emailEditText.setTextColor(ContextCompat.getColor(mContext, R.color.primaryThemeColorContrast));
                emailErrorMsg.setVisibility(View.VISIBLE);
            }
            return isValidated;
        }
    }
}
