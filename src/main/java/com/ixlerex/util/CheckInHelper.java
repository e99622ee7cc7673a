/*
 * Shows a salon check-in screen's existing tickets as rows and lets the user cancel one.
 * displayExistingCheckInTickets fills mTickets, which maps each ticket to its row, and wires each
 * row's delete button to a confirmation dialog whose target is the listener fragment and whose
 * request code is the ticket id. yesSelected takes that id, finds the matching ticket and starts a
 * CancelCheckInTask. Its CancelTaskListener hides the progress overlay and restores touch input.
 * On success it also drops the ticket, fades out its row and reports the remaining tickets to the
 * listener. displayExistingCheckInTickets must run before yesSelected, because it sets the
 * activity and progress views both rely on.
 */
package com.ixlerex.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerex.R;
import com.ixlerex.RegisApplication;
import com.ixlerex.data.Ticket;
import com.ixlerex.event.CheckinCanceled;
import com.ixlerex.network.HttpError;
import com.ixlerex.task.CancelCheckInTask;
import com.ixlerex.task.TaskResultListener;
import com.ixlerex.ui.ConfirmationDialogFragment;
import com.ixlerex.ui.ErrorMessageDialogFragment;
import com.ixlerex.ui.view.CustomTypefaceSpan;

import org.greenrobot.eventbus.EventBus;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckInHelper {

	/**
	 * Called after a successful cancel with the tickets still shown, the canceled ticket's store
	 * id as a string and its customer name.
	 */
	public interface CancelListener {
		void ticketCanceled(final Collection<Ticket> ticketIds, final String siteId, final String name);
	}

	private CancelListener mListener;
	/**
	 * Rebuilt by each displayExistingCheckInTickets call and emptied by invalidate. Because it is
	 * keyed by Ticket, lookups depend on Ticket's equals and hashCode.
	 */
	private HashMap<Ticket, View> mTickets = new HashMap<>();
	private View mContainerView;
	/**
	 * Set only in displayExistingCheckInTickets. yesSelected and both task callbacks use its
	 * window, so that method must run first.
	 */
	private Activity mActivity;
	/**
	 * Looked up in displayExistingCheckInTickets. Only progressBackground is null-checked, so
	 * progress is assumed to exist whenever it does.
	 */
	private FrameLayout progressBackground;
	private ProgressBar progress;
	TextView detailsLabel;

	public CheckInHelper(final View containerView, CancelListener listener) {
		Log.e("@@@", "checkinhelper");
		mContainerView = containerView;
		mListener = listener;
		// Both checks fail fast because later code casts mListener to Fragment for isResumed,
		// getFragmentManager and setTargetFragment. The dialog result also reaches the listener as
		// a ConfirmationDialogListener.
		if (!(mListener instanceof Fragment)) {
			throw new IllegalArgumentException("The listener must also be a Fragment");
		}
		if (!(mListener instanceof ConfirmationDialogFragment.ConfirmationDialogListener)) {
			throw new IllegalArgumentException("The listener must also be a ConfirmationDialogListener");
		}

		final TextView telephoneNumber = (TextView) mContainerView.findViewById(R.id.phone_number_add_guest);
		if (telephoneNumber != null) {
			// Pressing the keyboard action on the phone field scrolls so the haircut details
			// label's top sits at the top of the scroll view. Returning false leaves the event
			// unconsumed, so the default editor action still runs.
			telephoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// scroll the haircut details label into view
					View hairDetailsLabel = mContainerView.findViewById(R.id.haircutDetailsLabel);
					mContainerView.findViewById(R.id.scrollView).scrollTo(0, hairDetailsLabel.getTop());
					return false;
				}
			});
		}

	}

	/**
	 * Holds the row view and ticket for one cancel request, so the callbacks know which entry to
	 * remove.
	 */
	private class CancelTaskListener implements TaskResultListener<String> {
		private View view;
		private Ticket ticket;

		public CancelTaskListener(final View view, final Ticket ticket) {
			this.view = view;
			this.ticket = ticket;
		}


		@Override
		public void handleNetworkRequestError(HttpError error) {
			if (progressBackground != null) {
				progressBackground.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}
			// Undoes the FLAG_NOT_TOUCHABLE set in yesSelected; without this, the window stays
			// unresponsive after a failed request.
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			// A DialogFragment is shown only while the fragment is resumed, since committing it
			// after state is saved can throw. Otherwise a toast with the application context
			// reports the error.
			if (((Fragment) mListener).isResumed()) {
				String errorMessage = RegisApplication.getInstance().getString(R.string.error_cancelling_checkin);
				DialogFragment dialogFragment = ErrorMessageDialogFragment.newInstance(errorMessage);
				dialogFragment.show(((Fragment) mListener).getFragmentManager(), ((Fragment) mListener).getString(R.string.error_dialog));
			} else {
				Toast.makeText(RegisApplication.getInstance(), R.string.error_cancelling_checkin, Toast.LENGTH_LONG).show();
			}
		}


		@Override
		public void handleNetworkRequestSuccess(String data) {
			if (progressBackground != null) {
				progressBackground.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			EventBus.getDefault().post(new CheckinCanceled());

			// The bookkeeping runs even when the fragment is not resumed; only the views are then
			// left as they are, and the ticket's row stays on screen.
			RegisNotificationManager.cancelNotifications(ticket.getId());
			mTickets.remove(ticket);
			// Once the last ticket is canceled, the rate-us "ask me later" preference is reset to
			// false.
			if (mTickets == null || mTickets.size() == 0) {
				RegisPreferences.setRateUsAskMeLater(false);
			}
			if (RegisProfileManager.isTempProfileCreated())
				RegisProfileManager.removeUserFromTempProfile(ticket.getCustomerName());
			if (((Fragment) mListener).isResumed()) {
				View spinnerGuest = mContainerView.findViewById(R.id.spinner_guest);
				// The guest spinner is hidden only after the last ticket is gone.
				if (mTickets.isEmpty() && spinnerGuest != null) {
					spinnerGuest.setVisibility(View.GONE);
				}

				// From API 14 on, the row fades out over one second and is removed in
				// onAnimationEnd. Older versions notify the listener and remove the row at once.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Animation anim = new AlphaAnimation(1.0f, 0.0f);
					anim.setDuration(1000);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The canceled ticket was already removed from mTickets, so the key
							// set holds only the remaining tickets. It is the map's live view, not
							// a copy.
							mListener.ticketCanceled(mTickets.keySet(), String.valueOf(ticket.getStoreId()), ticket.getCustomerName());
							if (view != null && view.getParent() != null) {
								((ViewGroup) view.getParent()).removeView(view);
							}
						}
					});
			    	view.startAnimation(anim);
				} else {
					mListener.ticketCanceled(mTickets.keySet(), String.valueOf(ticket.getStoreId()), ticket.getCustomerName());
					if (view != null && view.getParent() != null) {
						((ViewGroup) view.getParent()).removeView(view);
					}
				}
			}
		}
	}

	/**
	 * Afterwards, displayExistingCheckInTickets and displayCheckInForm cannot be used on this
	 * instance, as both dereference mContainerView and only the constructor sets it.
	 */
	public void invalidate() {
		mTickets.clear();
		mContainerView = null;
	}

	/**
	 * Empties the container and mTickets, then inflates one row per ticket in list order. An empty
	 * list leaves the container visible but empty.
	 */
	public void displayExistingCheckInTickets(final Activity activity, final List<Ticket> ticketList) {
		mActivity = activity;
		LayoutInflater inflater = LayoutInflater.from(mContainerView.getContext());
		final ViewGroup container = (ViewGroup)mContainerView.findViewById(R.id.confirm_check_in_container);

		progressBackground = (FrameLayout)mContainerView.findViewById(R.id.progressBackground);
		progress = (ProgressBar)mContainerView.findViewById(R.id.progress);

		container.setVisibility(View.VISIBLE);
		container.removeAllViews();
		mTickets.clear();
		for (final Ticket ticket : ticketList) {
			View confirmView = inflater.inflate(R.layout.salon_check_in_confirm, container, false);

			mTickets.put(ticket, confirmView);
			((TextView)confirmView.findViewById(R.id.confirm_title)).setText(ticket.getCustomerName());
			((TextView)confirmView.findViewById(R.id.confirm_time)).setText(ticket.getTime());

			String serviceNames = TextUtils.join(" & ", ticket.getSalonServiceList())
					.concat(" with ");
			// Both typefaces are loaded from assets once for every ticket row.
			Typeface font = Typeface.createFromAsset(mContainerView.getContext().getAssets(),
					mContainerView.getContext().getString(R.string.opensans_semibold));

			Typeface fontRegular = Typeface.createFromAsset(mContainerView.getContext().getAssets(),
					mContainerView.getContext().getString(R.string.opensans_regular));

			// services in semibold, the trailing "with" in regular
			Spannable servicesSpan = new SpannableString(serviceNames);
			// serviceNames always ends in " with " (6 chars), so length()-5 stops after the space
			// before "with"; e.g. "Cut & Color with " is 17 long, semibold covers 0..12 ("Cut &
			// Color ") and regular covers 12..17 ("with ").
			servicesSpan.setSpan( new CustomTypefaceSpan("", font), 0, serviceNames.length()-5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE );
			servicesSpan.setSpan(new CustomTypefaceSpan("", fontRegular), serviceNames.length()-5,serviceNames.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE );

			((TextView)confirmView.findViewById(R.id.confirm_services)).setText(servicesSpan);
			// The stylist name is compared in upper case with the next_available string. A match
			// shows the first_available_stylist text instead of the name; any other name is shown
			// upper-cased.
			if (ticket.getStylistName().toUpperCase().equals(confirmView.getResources().getString(R.string.next_available))) {
				((TextView)confirmView.findViewById(R.id.confirm_stylist)).setText(confirmView.getResources().getString(R.string.first_available_stylist));
			} else {
				((TextView)confirmView.findViewById(R.id.confirm_stylist)).setText(ticket.getStylistName().toUpperCase());
			}

			container.addView(confirmView);

			// The ticket id becomes the dialog's request code, which yesSelected later matches.
			// Setting the target fragment routes the user's answer to the listener fragment.
			confirmView.findViewById(R.id.confirm_delete_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogFragment cancelWarning = ConfirmationDialogFragment.newInstance(R.string.cancel_confirmation_header,
							R.string.cancel_confirmation, R.string.no,
							R.string.yes, ticket.getId());
					cancelWarning.setTargetFragment((Fragment) mListener, 0);
					cancelWarning.show(((Fragment) mListener).getFragmentManager(), "confirmationDialog");
				}
			});
		}
	}

	/**
	 * Shows the progress overlay first, then starts one cancel task for each ticket whose id
	 * equals requestCode. If no ticket matches, no task starts and nothing here hides the overlay
	 * again.
	 */
	public void yesSelected(int requestCode) {
		if (progressBackground != null) {
			progressBackground.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
		}
		for (Map.Entry<Ticket, View> item : mTickets.entrySet()) {
			if (item.getKey().getId() == requestCode) {
				final Ticket ticket = item.getKey();
				View view = item.getValue();
				// Blocks all touches on the activity window until a CancelTaskListener callback
				// clears the flag.
				mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				CancelCheckInTask request = new CancelCheckInTask(view.getContext(), String.valueOf(ticket.getId()), new CancelTaskListener(view, ticket));
				request.getUrlDataAndExecute();
			}
		}
	}

	/**
	 * Declining the confirmation leaves the tickets and views unchanged.
	 */
	public void noSelected(int requestCode) { 
		
	}

	/**
	 * Clears the check-in form, prefills the telephone number from the user
	 * profile when one is signed in, and shows the form.
	 *@param isAddGuestDialog currently unused.
	 */
	public void displayCheckInForm(boolean isAddGuestDialog) {
		((EditText) mContainerView.findViewById(R.id.firstname_edit_text)).setText("");
		((EditText) mContainerView.findViewById(R.id.lastname_edit_text)).setText("");
		((EditText) mContainerView.findViewById(R.id.phone_number_add_guest)).setText("");
		String telephone = "";
		// The phone number is prefilled only when a profile id is stored. It takes the first
		// non-null phone number in the contact details list. If that list is missing or empty, it
		// falls back to the primary contact's number when that is non-empty; otherwise the field
		// is set to "".
		if (RegisPreferences.getProfileId() != null) {
			if (RegisUserProfileManager.getUserProfile() != null &&
					RegisUserProfileManager.getUserProfile().getContactDetails() != null &&
					RegisUserProfileManager.getUserProfile().getContactDetails().size() > 0) {
				for (int i = 0; i < RegisUserProfileManager.getUserProfile().getContactDetails().size(); i++)
					if (RegisUserProfileManager.getUserProfile().getContactDetails().get(i).getPhoneNumber() != null) {
						telephone = RegisUserProfileManager.getUserProfile().getContactDetails().get(i).getPhoneNumber();
						break;
					}
			} else if (RegisUserProfileManager.getUserProfile() != null &&
					RegisUserProfileManager.getUserProfile().getPrimaryContactDetails() != null &&
					!TextUtils.isEmpty(RegisUserProfileManager.getUserProfile().getPrimaryContactDetails().getPhoneNumber())) {
					telephone = RegisUserProfileManager.getUserProfile().getPrimaryContactDetails().getPhoneNumber();
			}
			((EditText) mContainerView.findViewById(R.id.phone_number_add_guest)).setText(telephone);
		}
		// Resets the layout to the blank form: add-guest disabled, the button, confirmed and
		// all-done rows hidden, and the check-in container shown.
		mContainerView.findViewById(R.id.add_guest_button).setEnabled(false);
		mContainerView.findViewById(R.id.button_row).setVisibility(View.GONE);
		mContainerView.findViewById(R.id.check_in_confirmed_row).setVisibility(View.GONE);
		mContainerView.findViewById(R.id.check_in_container).setVisibility(View.VISIBLE);
		mContainerView.findViewById(R.id.all_done_button).setVisibility(View.GONE);
		detailsLabel = (TextView) mContainerView.findViewById(R.id.haircutDetailsLabel);
		// With a salon already checked in, the form is for a guest. The label switches to guest
		// wording and the view scrolls to the bottom of the existing ticket rows. The scroll is
		// posted so it runs after layout, when getBottom is known.
		if (RegisPreferences.getCheckedInSalon() != null) {
			detailsLabel.setText(R.string.callout_haircut_details_for_guest);
			final ScrollView scrollView = (ScrollView) mContainerView.findViewById(R.id.scrollView);
			scrollView.setSmoothScrollingEnabled(true);
			final ViewGroup guestConfirmLayout = (ViewGroup)mContainerView.findViewById(R.id.confirm_check_in_container);
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					try {
						scrollView.smoothScrollTo(0, guestConfirmLayout.getBottom());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			detailsLabel.setText(R.string.callout_haircut_details);
		}
	}
}
