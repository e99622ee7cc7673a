/*
 * Builds a modal alert dialog from a custom layout whose title, HTML message and one or two button
 * labels come from the fragment's argument bundle. The static factories store those values, plus
 * an optional request code, under the keys below, and onCreateDialog reads them back when the
 * framework creates the dialog. Button clicks go to a CustomDialogListener set through
 * setListener, which gets the request code so one listener can tell several dialogs apart. A
 * positive button whose label matches the button_text_call string instead starts a phone call.
 */
package com.ixlerex.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.util.IntentBuilder;
import com.ixlerex.util.NetworkUtils;

public class CustomDialogFragment extends DialogFragment {

	// constants
	private static final String TITLE = "title";
	/**
	 * Bundle keys shared by the factories and onCreateDialog; the title and message are applied
	 * only when a non-null value is stored under their key.
	 */
	private static final String MESSAGE_KEY = "message";
	private static final String POSITIVE_BUTTON_KEY = "positiveButtonText";
	private static final String NEGATIVE_BUTTON_KEY = "negativeButtonText";
	/**
	 * The factories that take no request code leave this key out, so reads fall back to the getInt
	 * default: 0 on the positive path and 2 on the negative one.
	 */
	private static final String REQUEST_CODE = "requestCode";
	// interface instance
	private CustomDialogListener listerner;

	/**
	 * Instantiate a basic info alert dialog
	 */
	public static void showBasicDialog(Activity activity, String message, String okButtonText, CustomDialogListener listerner, String tag) {
		// Uses the message-and-one-button factory, so no request code is stored and yesSelected
		// receives 0. The transaction overload of show adds the fragment under tag and commits the
		// transaction itself.
		CustomDialogFragment dialog = newInstance(message, okButtonText);
		dialog.setListener(listerner);
		dialog.show(activity.getFragmentManager().beginTransaction(), tag);
	}

	/**
	 * Two-button dialog with no title or request code; values go into the arguments bundle, which
	 * the framework keeps across fragment re-creation.
	 */
	public static CustomDialogFragment newInstance(String message, String positiveButtonText, String negativeButtonText) {
		Bundle bundle = new Bundle();
		bundle.putString(MESSAGE_KEY, message);
		bundle.putString(POSITIVE_BUTTON_KEY, positiveButtonText);
		bundle.putString(NEGATIVE_BUTTON_KEY, negativeButtonText);
		CustomDialogFragment fragment = new CustomDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static CustomDialogFragment newInstance(String message, String positiveButtonText, String negativeButtonText, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString(MESSAGE_KEY, message);
		bundle.putString(POSITIVE_BUTTON_KEY, positiveButtonText);
		bundle.putString(NEGATIVE_BUTTON_KEY, negativeButtonText);
		bundle.putInt(REQUEST_CODE, requestCode);
		CustomDialogFragment fragment = new CustomDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Single-button variant: with no negative text stored, onCreateDialog never makes the negative
	 * button visible.
	 */
	public static CustomDialogFragment newInstance(String message, String positiveButtonText) {
		Bundle bundle = new Bundle();
		bundle.putString(MESSAGE_KEY, message);
		bundle.putString(POSITIVE_BUTTON_KEY, positiveButtonText);
		CustomDialogFragment fragment = new CustomDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static CustomDialogFragment newInstance(String message, String positiveButtonText, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString(MESSAGE_KEY, message);
		bundle.putString(POSITIVE_BUTTON_KEY, positiveButtonText);
		bundle.putInt(REQUEST_CODE, requestCode);
		CustomDialogFragment fragment = new CustomDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public static CustomDialogFragment newInstance(String title, String message, String positiveButtonText,
			String negativeButtonText, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(MESSAGE_KEY, message);
		bundle.putString(POSITIVE_BUTTON_KEY, positiveButtonText);
		bundle.putString(NEGATIVE_BUTTON_KEY, negativeButtonText);
		bundle.putInt(REQUEST_CODE, requestCode);
		CustomDialogFragment fragment = new CustomDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static CustomDialogFragment newInstance(String title, String message, String positiveButtonText, int requestCode, boolean isTitle) {
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(MESSAGE_KEY, message);
		bundle.putString(POSITIVE_BUTTON_KEY, positiveButtonText);
		bundle.putInt(REQUEST_CODE, requestCode);
		CustomDialogFragment fragment = new CustomDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Should be called before a button is clicked; with no listener set, the yes and no buttons
	 * neither report nor dismiss the dialog.
	 */
	public void setListener(CustomDialogListener fragmentListener) {
		listerner = fragmentListener;
	} // setListener

	private void onYesButtonListenerClicked() {
		if (listerner != null) {
			// Passes the stored request code, 0 when none was stored, and dismisses only after the
			// listener has been notified.
			listerner.yesSelected(getArguments().getInt(REQUEST_CODE));
			dismiss();
		} // if
	}

	private void onCallSalonClicked() {
		if (NetworkUtils.canMakePhoneCalls(getActivity())) {
			// The number comes from the call_now_sign_in_number string resource; when
			// NetworkUtils.canMakePhoneCalls returns false nothing is started, but the dialog is
			// still dismissed below.
			startActivity(IntentBuilder.buildCallSalonIntent(getString(R.string.call_now_sign_in_number)));
		}
		dismiss();
	}

	private void onNoButtonListenerClicked() {
		if (listerner != null) {
			// The request code kept in the arguments is passed; dialogs built without one report 2.
			listerner.noSelected(getArguments().getInt(REQUEST_CODE, 2));
			dismiss();
		} // if
	} // onNoButtonListenerClicked

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.custom_dialog_fragment, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (view != null) {
			builder.setView(view);

			// The title label is set and made visible only for a non-null stored title; otherwise
			// it keeps the layout's own visibility.
			if (getArguments() != null && getArguments().containsKey(TITLE)
					&& getArguments().getString(TITLE) != null) {
				((TextView) view.findViewById(R.id.titleLabel)).setText(getArguments().getString(TITLE));
				((TextView) view.findViewById(R.id.titleLabel)).setVisibility(View.VISIBLE);
			}
			
			// The message is parsed with Html.fromHtml, so markup in it renders as styled text
			// rather than raw tags.
			if (getArguments() != null && getArguments().containsKey(MESSAGE_KEY)
					&& getArguments().getString(MESSAGE_KEY) != null) {
				((TextView) view.findViewById(R.id.messageLabel)).setText(Html
						.fromHtml(getArguments().getString(MESSAGE_KEY)));
			}

			((TextView) view.findViewById(R.id.button_positive_custom_dialog)).setText(getArguments().getString(
					POSITIVE_BUTTON_KEY));

			// Only a non-empty negative label makes this button visible; a null or empty one
			// leaves the layout's visibility, and the setText below still receives that value.
			if(!TextUtils.isEmpty(getArguments().getString(NEGATIVE_BUTTON_KEY)))
				((TextView) view.findViewById(R.id.button_negative_custom_dialog)).setVisibility(View.VISIBLE);

			((TextView) view.findViewById(R.id.button_negative_custom_dialog)).setText(getArguments().getString(
					NEGATIVE_BUTTON_KEY));

			
			((TextView) view.findViewById(R.id.button_negative_custom_dialog)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onNoButtonListenerClicked();
				}
			});

			((TextView) view.findViewById(R.id.button_positive_custom_dialog)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The current label is compared with the button_text_call string: a match
					// starts the call flow and skips the listener, and any other label calls
					// yesSelected.
					if (((TextView) view.findViewById(R.id.button_positive_custom_dialog)).getText().equals(getString(R.string.button_text_call))){
						onCallSalonClicked();
					}else{
						onYesButtonListenerClicked();
					}
				}
			});
		} // if
		// If inflation gives no view, the builder creates a plain dialog that shows none of the
		// stored values.
		return builder.create();
	} // onCreateDialog

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs after onCreateDialog has built the dialog, so getDialog() is set here; taps outside
		// the dialog then no longer close it.
		getDialog().setCanceledOnTouchOutside(false);

		return super.onCreateView(inflater, container, savedInstanceState);
	} // onCreateView

	/** listener for the dialog buttons */
	public interface CustomDialogListener {
		/** yes was selected */
		void yesSelected(int requestCode);

		/** canceled was selected */
		void noSelected(int requestCode);
	}

}
