/*
 * Shows a two-button confirmation dialog from a custom layout and reports the user's choice to a
 * listener, tagged with the caller's request code. The newInstance factories resolve the title and
 * message string resources when the fragment is created and store the resulting strings in the
 * arguments Bundle. The button labels are stored as resource ids and resolved in onCreateDialog.
 * The listener is the target fragment when one is set, otherwise the hosting activity, and
 * whichever is chosen must implement ConfirmationDialogListener. The positive button calls
 * yesSelected, while the negative button and a cancel both call noSelected.
 */
package com.ixlerex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.RegisApplication;

public class ConfirmationDialogFragment extends DialogFragment {
    /**
     * Keys into the arguments Bundle; only the five-argument factory writes the title entry, and
     * whether that entry is present decides if the title row is shown.
     */
    private static final String TITLE_ID_KEY = "TITLE_ID";
    private static final String REQUEST_KEY = "REQUEST_KEY";
    private static final String MESSAGE_KEY = "MESSAGE";
    private static final String LABEL_POS_KEY = "LABEL_POS";
    private static final String LABEL_NEG_KEY = "LABEL_NEG";

    /**
     * Creates a new confirmation dialog with a title, a message and the two button labels.
     * The requestCode is passed back to the listener when a button is selected.
     */
    public static ConfirmationDialogFragment newInstance(
            int titleId, int messageId, int nameLabelIdNeg, int nameLabelIdPos, int requestCode) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        // Title and message are turned into strings here, once, whereas the button labels stay
        // resource ids until the dialog is built.
        args.putString(TITLE_ID_KEY, RegisApplication.getInstance().getResources().getString(titleId));
        args.putString(MESSAGE_KEY, RegisApplication.getInstance().getResources().getString(messageId));
        args.putInt(LABEL_POS_KEY, nameLabelIdPos);
        args.putInt(LABEL_NEG_KEY, nameLabelIdNeg);
        args.putInt(REQUEST_KEY, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory but without a title: no TITLE_ID entry is stored, so
     * onCreateDialog leaves the title views as the layout defines them.
     */
    public static ConfirmationDialogFragment newInstance(
            int messageId, int nameLabelIdNeg, int nameLabelIdPos, int requestCode) {
        String message = RegisApplication.getInstance().getResources().getString(messageId);
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        args.putInt(LABEL_POS_KEY, nameLabelIdPos);
        args.putInt(LABEL_NEG_KEY, nameLabelIdNeg);
        args.putInt(REQUEST_KEY, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast throws ClassCastException if the chosen host does not implement
     * ConfirmationDialogListener.
     */
    private ConfirmationDialogListener getListener() {
        Fragment targetFragment = getTargetFragment();
        ConfirmationDialogListener listener;
        if (targetFragment != null) {
            listener = (ConfirmationDialogListener) targetFragment;
        } else {
            listener = (ConfirmationDialogListener) getActivity();
        }
        return listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, such as the back key, is reported like the negative button and carries the
        // same request code.
        final int requestCode = getArguments().getInt(REQUEST_KEY);
        getListener().noSelected(requestCode);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Read once here and captured by both click listeners below.
        final int requestCode = getArguments().getInt(REQUEST_KEY);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        final View view = inflater.inflate(R.layout.dialog_fragment_confirmation, null);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(view);
        final TextView messageTextView =
                (TextView) view.findViewById(R.id.text_message_dialog_confirmation);
        messageTextView.setText(getArguments().getString(MESSAGE_KEY));
        final TextView positiveButtonTextView =
                (TextView) view.findViewById(R.id.button_positive_dialog_confirmation);
        // setText(int) treats the stored value as a string resource id, so the factories must be
        // given label resource ids.
        positiveButtonTextView.setText(getArguments().getInt(LABEL_POS_KEY));
        positiveButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getListener().yesSelected(requestCode);
                // dismiss() closes the dialog without going through onCancel, so a tap produces
                // exactly one listener callback.
                dismiss();
            }
        });
        final TextView negativeButtonTextView =
                (TextView) view.findViewById(R.id.button_negative_dialog_confirmation);
        negativeButtonTextView.setText(getArguments().getInt(LABEL_NEG_KEY));
        negativeButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getListener().noSelected(requestCode);
                dismiss();
            }
        });
        // The separator and title are made visible only when a title string was stored.
        if (getArguments().containsKey(TITLE_ID_KEY)) {
            view.findViewById(R.id.view_seperator_title_dialog_confirmation).setVisibility(
                    View.VISIBLE);
            view.findViewById(R.id.text_title_dialog_confirmation).setVisibility(View.VISIBLE);
            final TextView titleTextView =
                    (TextView) view.findViewById(R.id.text_title_dialog_confirmation);
            titleTextView.setText(getArguments().getString(TITLE_ID_KEY));

        }
        return dialog.create();
    }

    /**
     * This is the listener interface for the ConfirmationDialogFragment listener.
     * Implement to perform an action on the above listener event is the selected button item.
     */
    public interface ConfirmationDialogListener {
        /**
         * Invoked if the "yes" button has been selected.
         *
         * @param requestCode the requestCode provided in newInstance
         */
        void yesSelected(int requestCode);

        /**
         * Invoked if the "no" button has been selected.
         *
         * @param requestCode the requestCode provided in newInstance
         */
        void noSelected(int requestCode);
    }
}
