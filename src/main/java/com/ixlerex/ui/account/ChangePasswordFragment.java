/*
 * Password-change form: submit first checks the old and new passwords locally, then sends both,
 * each passed through ValidationUtil.encryptPassword, in an UpdatePasswordLoader request. While
 * the request runs, a progress bar shows and the window ignores touches; showDialog or
 * onDestroyView lifts that block. Each result ends in a one-button dialog, and one specific error
 * description first triggers a single automatic resend. Confirming a dialog that reported success
 * posts a Handler message, which tells the host activity (it must implement
 * CallChangePasswordDoneListner) that the change is done. One shared TextWatcher restyles
 * whichever field changed and clears all error styling on every edit.
 */
package com.ixlerex.ui.account;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.RegisActivity;
import com.ixlerex.data.BaseModel;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.UpdatePasswordLoader;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.ui.view.CustomPasswordTransformation;
import com.ixlerex.ui.view.CustomTypefaceSpan;
import com.ixlerex.util.ValidationUtil;
import com.ixlerex.util.ViewUtils;

public class ChangePasswordFragment extends BaseFragment {

    public static final String TAG = ChangePasswordFragment.class.getSimpleName();
    /**
     * @return A new instance of fragment ChangePasswordFragment
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        return fragment;
    }
    /**
     * Message code the handler reacts to; any other code is ignored.
     */
    private static final int CHANGE_PASSWORD_HANDLER = 2;
    /**
     * Taken from the attaching activity by a cast, so an activity that does not implement the
     * interface fails with a ClassCastException at attach time.
     */
    private CallChangePasswordDoneListner callChangePasswordDoneListner;
    private Views viewChangePassword;
    /**
     * Outcome of the latest dialog, written by showDialog and read when the user confirms, so only
     * a success dialog leads to the done callback.
     */
    private boolean isSuccess = false;
    /**
     * Limits the automatic resend to one per submit: cleared on each submit, set when the resend
     * is made.
     */
    private boolean isUpdateRetried = false;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. The done callback runs on a later pass of that loop, after yesSelected
     * has returned, rather than inside the dialog callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_PASSWORD_HANDLER:
                    callChangePasswordDoneListner.changePasswordDoneCall();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the two menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    protected void onValidActivityAttached(Context context) {
        super.onValidActivityAttached(context);
        callChangePasswordDoneListner = (CallChangePasswordDoneListner) context;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item may be absent, so it is looked up before hiding; hiding it in both menu
        // callbacks keeps it hidden on every menu preparation, not only when the menu is built.
        if (menu != null && menu.findItem(R.id.action_edit_profile) != null) {
            menu.findItem(R.id.action_edit_profile).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null && menu.findItem(R.id.action_edit_profile) != null) {
            menu.findItem(R.id.action_edit_profile).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving while the request runs destroys its loader, so no result clears the flag.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The holder must exist before the watchers are attached, because afterTextChanged reads
        // its fields.
        viewChangePassword = new Views(view);
        getActivity().setTitle(getString(R.string.change_password_title));
        viewChangePassword.oldPassword.addTextChangedListener(userFieldTextWatcher);
        viewChangePassword.newPassword.addTextChangedListener(userFieldTextWatcher);
        viewChangePassword.setCustomUI(getActivity());

        viewChangePassword.buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitButtonClicked();
            }
        });
    }

    public CustomDialogFragment.CustomDialogListener customDialogListener = new CustomDialogFragment.CustomDialogListener() {

        @Override
        public void yesSelected(int nRequestCode) {
            // A confirmed failure dialog does nothing more; the form stays open for another try.
            if (isSuccess)
                handler.sendEmptyMessage(CHANGE_PASSWORD_HANDLER);
        }

        @Override
        public void noSelected(int nRequestCode) {

        }
    };

    /**
     * Holds the form widgets, and owns the local validation and the initial styling of the two
     * password fields.
     */
    static class Views {
        EditText oldPassword;
        EditText newPassword;
        TextView oldPasswordErrorMsg;
        TextView newPasswordErrorMsg;
        TextView buttonSubmit;
        ProgressBar progressBar;

        public Views(View view) {
            oldPassword = (EditText) view.findViewById(R.id.old_password_edit_text);
            newPassword = (EditText) view.findViewById(R.id.new_password_edit_text);
            oldPasswordErrorMsg = (TextView) view.findViewById(R.id.old_password_error_msg_label);
            newPasswordErrorMsg = (TextView) view.findViewById(R.id.new_password_error_msg_label);
            buttonSubmit = (TextView) view.findViewById(R.id.button_submit);
            progressBar=(ProgressBar)view.findViewById(R.id.progress);
        }

        /**
         * Both fields are always checked, so both can show errors at once. If both pass the
         * emptiness check, each is tested against the password rule and a failure sets the
         * invalid-password message. Otherwise, only the fields that fail the emptiness check are
         * flagged, and their error label is shown with whatever text it already holds. Example:
         * old empty, new filled → the else branch flags only the old field, and the new one is not
         * rule-checked until both are filled.
         */
        public boolean validatePassword(Context context) {
            boolean isValid = true;
            if (ValidationUtil.validateEmptyEditText(newPassword.getText()) && ValidationUtil.validateEmptyEditText(oldPassword.getText())) {
                if (!ValidationUtil.validatePassword(newPassword.getText())) {
                    isValid = false;
                    newPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_active, 0);
                    newPassword.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                    newPasswordErrorMsg.setText(R.string.error_msg_for_invalid_password);
                    newPasswordErrorMsg.setVisibility(View.VISIBLE);
                }
                if (!ValidationUtil.validatePassword(oldPassword.getText())) {
                    isValid = false;
                    oldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_active, 0);
                    oldPassword.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                    oldPasswordErrorMsg.setText(R.string.error_msg_for_invalid_password);
                    oldPasswordErrorMsg.setVisibility(View.VISIBLE);
                }
            } else {
                if (!ValidationUtil.validateEmptyEditText(newPassword.getText())) {
                    isValid = false;
                    newPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_active, 0);
                    newPassword.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                    newPasswordErrorMsg.setVisibility(View.VISIBLE);
                }
                if (!ValidationUtil.validateEmptyEditText(oldPassword.getText())) {
                    isValid = false;
                    oldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_active, 0);
                    oldPassword.setTextColor(ContextCompat.getColor(context, R.color.primaryThemeColorContrast));
                    oldPasswordErrorMsg.setVisibility(View.VISIBLE);
                }
            }
            return isValid;
        }

        public void setCustomUI(Context context) {
            // Despite the variable name, the first face is loaded from the semibold asset.
            Typeface fontTypeRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.opensans_semibold));
            Typeface fonttypeLightItalic = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.opensans_light_italic));
            Spannable span=new SpannableString(context.getString(R.string.password_hint));
            // Characters 0–7 get the first face and characters 9 to the end get the light italic
            // one; index 8 gets neither. The hint string must have at least 9 characters, or
            // setSpan throws.
            span.setSpan(new CustomTypefaceSpan("",fontTypeRegular), 0, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            span.setSpan(new CustomTypefaceSpan("",fonttypeLightItalic),9, span.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            newPassword.setHint(span);
            newPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_inactive, 0);
            oldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_inactive, 0);
            oldPassword.setTransformationMethod(new CustomPasswordTransformation());
            newPassword.setTransformationMethod(new CustomPasswordTransformation());
        }
    }

    /**
     * Shared by both fields. The field whose Editable hash equals that of the changed text is
     * restyled; both checks run, so if both hashes match, both fields are restyled.
     */
    TextWatcher userFieldTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (viewChangePassword.oldPassword.getText().hashCode() == s.hashCode()) {
                // A non-empty field gets 16sp text and the active eye icon; an empty one goes back
                // to 12sp and the inactive icon.
                viewChangePassword.oldPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
                if (s.length() > 0) {
                    viewChangePassword.oldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_active, 0);
                } else {
                    viewChangePassword.oldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_inactive, 0);
                }
            }
            if (viewChangePassword.newPassword.getText().hashCode() == s.hashCode()) {
                viewChangePassword.newPassword.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.length() > 0 ? 16 : 12);
                if (s.length() > 0) {
                    viewChangePassword.newPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_active, 0);
                } else {
                    viewChangePassword.newPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_eye_inactive, 0);
                }
            }

            // Both fields are passed both typeface names on every edit, whichever field changed.
            ViewUtils.setTypeFace(getActivity(), viewChangePassword.oldPassword,
                    getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            ViewUtils.setTypeFace(getActivity(), viewChangePassword.newPassword,
                    getActivity().getString(R.string.opensans_regular), getActivity().getString(R.string.opensans_semibold));
            // Runs on every edit, so typing in either field also clears the other field's error.
            updateUI();
        }
    };

    /**
     * Undoes the error styling from validatePassword, but not the eye icon, which afterTextChanged
     * sets by text length.
     */
    private void updateUI() {
        viewChangePassword.oldPasswordErrorMsg.setVisibility(View.GONE);
        viewChangePassword.newPasswordErrorMsg.setVisibility(View.GONE);
        viewChangePassword.oldPassword.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));
        viewChangePassword.newPassword.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryText));
    }

    private void onSubmitButtonClicked() {
        ((RegisActivity) getActivity()).hideKeyboard();
        if (viewChangePassword.validatePassword(getActivity())) {
            // Each new submit gets its own single automatic resend.
            isUpdateRetried = false;
            callForUpdatePasswordLoader();
        }
    }

    /**
     * Loader for Update Password
     */
    LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>> mLoaderUpdatePasswordCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>>() {

        @Override
        public Loader<LoaderResult<BaseModel>> onCreateLoader(int id, Bundle args) {
            // Reads the keys written by callForUpdatePasswordLoader; note the constructor takes
            // the new password before the old one.
            return new UpdatePasswordLoader(getActivity(), args.getString("NewPassword"),
                    args.getString("OldPassword"));
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<BaseModel>> loader, LoaderResult<BaseModel> loaderResult) {
            View root = getView();
            // A result that arrives after the view is gone is dropped; onDestroyView has already
            // made the window touchable again.
            if (root != null) {
                if (loaderResult.getError() != null) {
                    // This exact error description sends the same request again once. A repeat,
                    // or any other error, is shown to the user.
                    if (loaderResult.getError().getDescription().equals("Error processing request") && !isUpdateRetried) {
                        // The resend skips showDialog, so the progress bar and the touch block
                        // stay in place until the second result arrives.
                        isUpdateRetried = true;
                        callForUpdatePasswordLoader();
                    } else {
                        showDialog(loaderResult.getError().getDescription(), getActivity().getString(R.string.dialog_sign_in_alert_okay), false);
                    }
                } else {
                    // With no error, the data is used directly; only the response code "000"
                    // counts as success, and any other code shows the server's own message.
                    BaseModel updatePassword = loaderResult.getData();
                    if (updatePassword.getResponseCode().equals("000")) {
                        showDialog(getActivity().getString(R.string.password_updated_successfully_alert_message),
                                getActivity().getString(R.string.dialog_sign_in_alert_okay), true);
                    } else {
                        showDialog(updatePassword.getResponseMessage(), getActivity().getString(R.string.dialog_sign_in_alert_okay), false);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<BaseModel>> loader) {

        }
    };


    /**
     * The new and old passwords are encrypted before going into the bundle that onCreateLoader
     * reads.
     */
    private void callForUpdatePasswordLoader() {
        Bundle bundle = new Bundle();
        bundle.putString("NewPassword",
                ValidationUtil.encryptPassword(viewChangePassword.newPassword.getText().toString()));
        bundle.putString("OldPassword",
                ValidationUtil.encryptPassword(viewChangePassword.oldPassword.getText().toString()));
        // restartLoader drops any loader already under id 0 and starts a new one, so a resend or a
        // repeated submit makes a fresh request instead of getting back an earlier result.
        getLoaderManager().restartLoader(0, bundle, mLoaderUpdatePasswordCallbacks);
        viewChangePassword.progressBar.setVisibility(View.VISIBLE);
        //prevent user from touch events on the whole screen
        this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * The field is set before the dialog shows, so the listener always sees this dialog's outcome.
     * The dialog goes through the activity's platform FragmentManager with an empty tag. This
     * method ends every request that reaches a result, so it also hides the progress bar.
     */
    private void showDialog(String msgBody, String buttomText, boolean isSuccess) {
        CustomDialogFragment cdd = CustomDialogFragment.newInstance(msgBody, buttomText);
        this.isSuccess = isSuccess;
        cdd.setListener(customDialogListener);
        cdd.show(getActivity().getFragmentManager().beginTransaction(), "");
        viewChangePassword.progressBar.setVisibility(View.GONE);
        //release from "not touchable" state
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Implemented by the host activity; called through the handler after the user confirms the
     * success dialog.
     */
    public interface CallChangePasswordDoneListner {
        public void changePasswordDoneCall();
    }

}
