/*
 * Work runs in a fixed order. The salon loader fills mSalon, and displaySalon checks eligibility
 * before starting the services loader, which needs the store id. Picking services in the dialog
 * enables check-in, which posts through CheckInResponseTask. Success stores the checked-in salon
 * in RegisPreferences and fetches open tickets, which replace the form with confirmation rows.
 * That stored salon is the shared state read by isCheckedInHere and the eligibility check; it is
 * cleared when the last ticket is cancelled, which brings the form back. All done then leads to
 * registration, a profile prompt or closing the screen.
 */
package com.ixlerex.ui.salon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.RegisApplication;
import com.ixlerex.adapter.GuestProfileSpinnerAdapter;
import com.ixlerex.data.CheckInData;
import com.ixlerex.data.Guest;
import com.ixlerex.data.ProfileData;
import com.ixlerex.data.SalonService;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.Ticket;
import com.ixlerex.event.CheckInConfirmed;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.CheckInResponse;
import com.ixlerex.task.CheckInResponseTask;
import com.ixlerex.task.OpenTicketsTask;
import com.ixlerex.task.SalonDetailInfoLoader;
import com.ixlerex.task.SalonServicesLoader;
import com.ixlerex.task.TaskResultListener;
import com.ixlerex.ui.ConfirmationDialogFragment;
import com.ixlerex.ui.ErrorMessageDialogFragment;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.favoritesalon.AddFavoriteActivity;
import com.ixlerex.ui.listeners.MySalonToggleClickListener;
import com.ixlerex.ui.signup.RegisSignUpActivity;
import com.ixlerex.ui.view.SalonDetailDropdownView;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.CheckInHelper;
import com.ixlerex.util.IntentBuilder;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.NetworkUtils;
import com.ixlerex.util.RegisNotificationManager;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisProfileManager;
import com.ixlerex.util.SalonDisplayUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one salon (address, hours, wait time, call, directions, favourite) and its check-in form,
 * posts the check-in and lists the open tickets for the salon.
 */
public class SalonDetailFragment extends BaseFragment implements CheckInHelper.CancelListener,
        ConfirmationDialogFragment.ConfirmationDialogListener {

    /**
     * Log tag used when a check-in request fails.
     */
    public static final String TAG = SalonDetailFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read back by the salon loader, displaySalon and
     * allDone.
     */
    private static final String ARG_SALON_ID = "salonId";
    private static final String ARG_DISTANCE = "distance";
    private static final String ARG_OPENING_FROM = "openingFrom";
    /**
     * Distinct ids within this fragment's LoaderManager. initLoader with an id that already has a
     * loader reuses that loader and its last result, so a recreated view does not refetch.
     */
    private static final int LOADER_SALON = 0;
    private static final int LOADER_SERVICES = 1;

    /**
     * Set once the salon loader returns data; the services loader and every detail action read it
     * afterwards.
     */
    private StoreDetail mSalon;
    /**
     * Null until the services loader returns a non-empty list; ticketCanceled checks it before
     * reopening the form.
     */
    private ArrayList<SalonService> mServices;
    /**
     * The current guest's chosen services; showCheckInForm and the dialog result replace this list
     * rather than clearing it.
     */
    private ArrayList<SalonService> mSelectedServices = new ArrayList<>();
    /**
     * The profile user followed by saved guests; spinner positions index straight into this list.
     */
    private ArrayList<Guest> mUsers = new ArrayList<>();
    private CheckInHelper mCheckInHelper;
    /**
     * The first successful check-in made from this fragment; while it is non-null, allDone sends a
     * signed-out user to registration.
     */
    private CheckInData mCheckInData;

    /**
     * The values go into the arguments bundle, which the framework keeps across recreation. A
     * distance below zero means unknown and hides the distance text.
     */
    public static SalonDetailFragment newInstance(String salonId, float distance, String openingFrom) {
        SalonDetailFragment fragment = new SalonDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SALON_ID, salonId);
        args.putFloat(ARG_DISTANCE, distance);
        args.putString(ARG_OPENING_FROM, openingFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.salon_detail_fragment, container, false);
        // The helper works on this inflated view and calls ticketCanceled on this fragment when
        // tickets are cancelled.
        mCheckInHelper = new CheckInHelper(v, this);

        v.findViewById(R.id.add_guest_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIn();
            }
        });
        v.findViewById(R.id.salon_detail_add_guest_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackAddAnotherGuest(mSalon.getStoreID().toString());
                // Reopens the form for another person; showCheckInForm resets the chosen services.
                showCheckInForm();
            }
        });
        v.findViewById(R.id.all_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allDone();
            }
        });
        // The progress stays up until the salon loader finishes, whatever its result.
        showProgress(v, true);
        getLoaderManager().initLoader(LOADER_SALON, null, mSalonCallbacks);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper holds the old view hierarchy; the next onCreateView builds a new one.
        mCheckInHelper.invalidate();
    }

    private final LoaderManager.LoaderCallbacks<LoaderResult<StoreDetail>> mSalonCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<StoreDetail>>() {
        @Override
        public Loader<LoaderResult<StoreDetail>> onCreateLoader(int id, Bundle args) {
            return new SalonDetailInfoLoader(getActivity(), getArguments().getString(ARG_SALON_ID));
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<StoreDetail>> loader, LoaderResult<StoreDetail> result) {
            showProgress(getView(), false);
            // A null result, or one without data, ends the flow here: no services load and no form
            // is shown.
            if (result == null || result.getData() == null) {
                showStatus(R.string.salon_detail_load_error);
            } else {
                mSalon = result.getData();
                displaySalon();
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<StoreDetail>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<LoaderResult<ArrayList<SalonService>>> mServicesCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<ArrayList<SalonService>>>() {
        @Override
        public Loader<LoaderResult<ArrayList<SalonService>>> onCreateLoader(int id, Bundle args) {
            // Started only from displaySalon after mSalon is set, because the request needs the
            // store id.
            return new SalonServicesLoader(getActivity(), mSalon.getStoreID().toString());
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<ArrayList<SalonService>>> loader, LoaderResult<ArrayList<SalonService>> result) {
            // A null result, missing data and an empty service list all mean check-in cannot be
            // offered.
            if (result == null || result.getData() == null || result.getData().isEmpty()) {
                showStatus(R.string.check_in_unavailable);
                return;
            }
            mServices = result.getData();
            // When already checked in here, the services are kept for later use but the ticket
            // view stays in place of the form.
            if (!isCheckedInHere()) {
                showCheckInForm();
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<ArrayList<SalonService>>> loader) {
        }
    };

    private boolean isCheckedInHere() {
        StoreDetail checkedIn = RegisPreferences.getCheckedInSalon();
        // Store ids are compared as int values, so separate objects for the same store match. No
        // stored salon gives false. mSalon must already be loaded.
        return checkedIn != null && checkedIn.getStoreID().intValue() == mSalon.getStoreID().intValue();
    }

    private void displaySalon() {
        final View root = getView();
        View summary = root.findViewById(R.id.salon_detail_summary);
        SalonDisplayUtil.SalonDetailViewHolder holder = new SalonDisplayUtil.SalonDetailViewHolder(summary);
        // The -1 default covers a missing argument. Any negative distance hides the distance text
        // after updateView has filled it.
        float distance = getArguments().getFloat(ARG_DISTANCE, -1);
        SalonDisplayUtil.updateView(holder, mSalon, distance, false);
        if (distance < 0) {
            holder.textDistance.setVisibility(View.GONE);
        }
        holder.textOpenTil.setText(mSalon.getOpenTilString());
        SalonDisplayUtil.updateHoursContainer(mSalon, root);

        holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof AddFavoriteActivity) {
                    ((AddFavoriteActivity) getActivity()).updateFavoriteIcon(v, mSalon, AnalyticsTracker.Source.SALON_DETAIL);
                } else {
                    MySalonToggleClickListener.onClick(v, mSalon, AnalyticsTracker.Source.SALON_DETAIL, SalonDetailFragment.this);
                }
                // Reads the icon's selected state after the toggle call, so the label mirrors
                // whatever state the toggle left.
                root.findViewById(R.id.mySalonLabel).setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
            }
        });

        // Fixed when the salon is displayed, so later call and direction events report the status
        // as loaded, not as of the tap.
        final String availability = mSalon.hasValidWaitTime() ? "Online" : "Offline";
        // Only phone-type devices get a working call button; on other devices it is hidden. Even
        // on a phone, a tap does nothing unless calls can be made at that moment.
        if (RegisApplication.getInstance().isDevicePhoneType()) {
            root.findViewById(R.id.buttonCall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.canMakePhoneCalls(getContext())) {
                        startActivity(IntentBuilder.buildCallSalonIntent(mSalon.getPhonenumber()));
                        AnalyticsTracker.trackCallSalon(mSalon.getStoreID().toString(), AnalyticsTracker.Source.SALON_DETAIL, availability);
                    }
                }
            });
        } else {
            root.findViewById(R.id.buttonCall).setVisibility(View.GONE);
        }
        root.findViewById(R.id.buttonDirection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentBuilder.startDirectionsActivity(SalonDetailFragment.this, mSalon);
                AnalyticsTracker.trackDirections(mSalon.getStoreID().toString(), AnalyticsTracker.Source.SALON_DETAIL, availability);
            }
        });

        // As on the map overlay: no check-in without a wait time or while checked in elsewhere.
        boolean checkedInHere = isCheckedInHere();
        // If checked in here, tickets are shown and services still load. If checked in at another
        // salon, or there is no valid wait time, the flow stops with the unavailable status.
        // Otherwise services load and the form follows.
        if (checkedInHere) {
            loadTickets(false);
        } else if (RegisPreferences.getCheckedInSalon() != null || !mSalon.hasValidWaitTime()) {
            showStatus(R.string.check_in_unavailable);
            return;
        }
        getLoaderManager().initLoader(LOADER_SERVICES, null, mServicesCallbacks);
    }

    private void showCheckInForm() {
        // The flag tells the helper whether any salon, this one included, is currently checked in.
        mCheckInHelper.displayCheckInForm(RegisPreferences.getCheckedInSalon() != null);
        // A fresh list, so services chosen for the previous guest are not carried into the next
        // check-in.
        mSelectedServices = new ArrayList<>();
        final SalonDetailDropdownView servicesView = (SalonDetailDropdownView) getView().findViewById(R.id.salon_detail_services_view);
        servicesView.setText(getString(R.string.salon_detail_select_services));
        servicesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives all services and the current choice; its answer returns
                // through onSelectServiceDialogResult.
                SelectServiceDialogFragment.newInstance(mServices, mSelectedServices)
                        .show(getChildFragmentManager(), SelectServiceDialogFragment.class.getSimpleName());
            }
        });

        // The saved profile's user and guests can be picked to fill in the names.
        mUsers.clear();
        // The user comes first, then the guests, so spinner position 0 is the profile's own user.
        // Without a saved profile the list stays empty.
        ProfileData profile = RegisProfileManager.getUserProfile();
        if (profile != null && profile.getUser() != null) {
            mUsers.add(profile.getUser());
            mUsers.addAll(profile.getGuestList());
        }
        Spinner guestSpinner = (Spinner) getView().findViewById(R.id.spinner_guest);
        // With no profile entries the spinner is hidden and names are typed by hand.
        guestSpinner.setVisibility(mUsers.isEmpty() ? View.GONE : View.VISIBLE);
        guestSpinner.setAdapter(new GuestProfileSpinnerAdapter(getContext(), mUsers));
        guestSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((EditText) getView().findViewById(R.id.firstname_edit_text)).setText(mUsers.get(position).getFirstName());
                ((EditText) getView().findViewById(R.id.lastname_edit_text)).setText(mUsers.get(position).getLastName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Called by SelectServiceDialogFragment, which always hands back at least one service.
     */
    public void onSelectServiceDialogResult(ArrayList<SalonService> services) {
        // Example: services named Haircut and Color show as "Haircut & Color".
        mSelectedServices = services;
        ((SalonDetailDropdownView) getView().findViewById(R.id.salon_detail_services_view))
                .setText(TextUtils.join(" & ", SalonDisplayUtil.getServicesNamesList(services)));
        // Check-in becomes enabled here, once a selection exists.
        getView().findViewById(R.id.add_guest_button).setEnabled(true);
    }

    private String getFieldText(int id) {
        // Surrounding spaces are trimmed before validation and before the values are sent.
        return ((EditText) getView().findViewById(id)).getText().toString().trim();
    }

    private void checkIn() {
        hideKeyboard();
        final String firstName = getFieldText(R.id.firstname_edit_text);
        final String lastName = getFieldText(R.id.lastname_edit_text);
        final String phone = getFieldText(R.id.phone_number_add_guest);
        // The service names serve both for validation and for the created-check-in analytics.
        final ArrayList<String> serviceNames = new ArrayList<>(SalonDisplayUtil.getServicesNamesList(mSelectedServices));
        final ProfileData person;
        // The ProfileData constructor doubles as validation. On IllegalArgumentException its
        // message is shown in a toast and nothing is sent.
        try {
            person = new ProfileData(firstName, lastName, phone, serviceNames, null, true);
        } catch (IllegalArgumentException e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        AnalyticsTracker.trackCheckMeInButtonClick(mSalon);
        // The selected services are copied, so later changes to that list cannot alter the
        // request.
        final CheckInData data = new CheckInData(mSalon.getStoreID().toString(), firstName, lastName, RegisPreferences.getUserName(), phone,
                new ArrayList<>(mSelectedServices));
        // On success the progress stays up until loadTickets finishes; on failure checkInFailed
        // hides it.
        showProgress(getView(), true);
        new CheckInResponseTask(getContext(), data, new TaskResultListener<CheckInResponse>() {
            @Override
            public void handleNetworkRequestSuccess(CheckInResponse response) {
                // Any response other than SUCCESS is handled the same way as a network error.
                if (response != CheckInResponse.SUCCESS) {
                    checkInFailed();
                    return;
                }
                // The visit's first check-in is the person's own; guests added after it don't replace it.
                if (mCheckInData == null && !isCheckedInHere()) {
                    // On the first check-in isCheckedInHere is still false, because the salon is
                    // stored only further down. The data goes to the unregistered or registered
                    // slot, depending on whether a profile id exists.
                    mCheckInData = data;
                    if (TextUtils.isEmpty(RegisPreferences.getProfileId())) {
                        RegisPreferences.setUnregisteredCheckInData(data);
                    } else {
                        RegisPreferences.setRegisteredCheckInData(data);
                    }
                }
                // The ticket count and the checked-in salon are updated before the event is
                // posted, so receivers see the new state.
                mSalon.addOpenTicket();
                RegisPreferences.setCheckedInSalon(mSalon);
                // A temporary profile is built from the entered person only when no full profile
                // exists.
                if (!RegisProfileManager.isProfileCreated()) {
                    RegisProfileManager.buildTempProfileData(person);
                }
                HashMap<String, Object> pushAnalytics = new HashMap<>();
                pushAnalytics.put("salonId", mSalon.getStoreID().toString());
                pushAnalytics.put("storeAvailability", mSalon.hasValidWaitTime() ? "Online" : "Offline");
                AnalyticsTracker.trackCheckInCreated(mSalon.getStoreID().toString(), serviceNames, true, true, pushAnalytics);
                EventBus.getDefault().post(new CheckInConfirmed(mSalon));
                // The task answers asynchronously, so the view may already be gone; the
                // preferences above are updated either way.
                if (getView() != null) {
                    loadTickets(true);
                }
            }

            @Override
            public void handleNetworkRequestError(HttpError error) {
                LogUtils.LOGD(TAG, "Check-in failed: " + error.getDescription());
                checkInFailed();
            }
        }).getUrlDataAndExecute();
    }

    private void checkInFailed() {
        // The request may finish after the view is destroyed; in that case nothing is shown.
        if (getView() == null) {
            return;
        }
        showProgress(getView(), false);
        // Showing a dialog after the state has been saved throws IllegalStateException, so the
        // error dialog is skipped when not resumed.
        if (isResumed()) {
            ErrorMessageDialogFragment.newInstance(getString(R.string.salon_detail_check_in_error))
                    .show(getFragmentManager(), getString(R.string.error_dialog));
        }
    }

    /**
     * Shows this salon's open tickets; after a new check-in their reminders are set too.
     */
    private void loadTickets(final boolean setReminders) {
        // Both outcomes hide this progress if the view still exists.
        showProgress(getView(), true);
        new OpenTicketsTask(RegisApplication.getInstance(), mSalon.getStoreID().toString(), new TaskResultListener<List<Ticket>>() {
            @Override
            public void handleNetworkRequestSuccess(List<Ticket> tickets) {
                if (getView() == null) {
                    return;
                }
                showProgress(getView(), false);
                // A null or empty list leaves the form or status as it was.
                if (tickets == null || tickets.isEmpty()) {
                    return;
                }
                mCheckInHelper.displayExistingCheckInTickets(getActivity(), tickets);
                // Reminders are set only after a new check-in, which passes true; opening the
                // screen while already checked in passes false.
                if (setReminders) {
                    for (Ticket ticket : tickets) {
                        RegisNotificationManager.setAppointmentNotification(ticket, mSalon.isFranchise());
                    }
                }
                // Swaps the form for the confirmation rows and the all-done button.
                getView().findViewById(R.id.check_in_container).setVisibility(View.GONE);
                getView().findViewById(R.id.check_in_confirmed_row).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.button_row).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.all_done_button).setVisibility(View.VISIBLE);
            }

            @Override
            public void handleNetworkRequestError(HttpError error) {
                if (getView() != null) {
                    showProgress(getView(), false);
                }
            }
        }).getUrlDataAndExecute();
    }

    /**
     * A signed-out user is taken to registration with the check-in filled in; otherwise a new
     * temporary profile is offered for saving, or the screen closes.
     */
    private void allDone() {
        Activity activity = getActivity();
        String from = getArguments().getString(ARG_OPENING_FROM);
        // Example: no profile id plus a check-in made in this fragment leads to registration. A
        // signed-out user who opened the screen already checked in has mCheckInData null and falls
        // through to the next cases.
        if (TextUtils.isEmpty(RegisPreferences.getProfileId()) && mCheckInData != null) {
            if (activity instanceof RegisMainActivity) {
                ((RegisMainActivity) activity).openRegistration(mCheckInData, mSalon, from);
            } else {
                startActivity(RegisSignUpActivity.createIntentForRegistration(activity, mCheckInData, mSalon, from));
                // Outside the main activity, the sign-up screen replaces this one.
                activity.finish();
            }
        } else if (RegisProfileManager.isTempProfileCreated() && !RegisProfileManager.isProfileCreated()) {
            // A temporary profile without a full one is offered for saving instead of closing the
            // screen.
            ProfilePromptDialogFragment.newInstance().show(getFragmentManager(), ProfilePromptDialogFragment.class.getSimpleName());
        } else if (activity instanceof RegisMainActivity) {
            ((RegisMainActivity) activity).handleBackPress();
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void ticketCanceled(Collection<Ticket> tickets, String cancelledTicketSalonId, String customerName) {
        // tickets holds the tickets still open; the check-in state is cleared only when none
        // remain.
        AnalyticsTracker.trackCancelCheckIn(cancelledTicketSalonId, AnalyticsTracker.Source.SALON_DETAIL);
        if (tickets.isEmpty() && getView() != null) {
            RegisPreferences.setCheckedInSalon(null);
            mSalon.clearOpenTicket();
            // The form returns only if services were loaded; otherwise the screen keeps its
            // current content.
            if (mServices != null) {
                showCheckInForm();
            }
        }
    }

    @Override
    public void yesSelected(int alertId) {
        // Confirmation dialog answers are handed to the helper by alert id.
        mCheckInHelper.yesSelected(alertId);
    }

    @Override
    public void noSelected(int alertId) {
        mCheckInHelper.noSelected(alertId);
    }

    private void showStatus(int textRes) {
        // Once shown, the status text stays visible; nothing in this class hides it again.
        TextView status = (TextView) getView().findViewById(R.id.salon_detail_status);
        status.setText(textRes);
        status.setVisibility(View.VISIBLE);
    }

    private void showProgress(View root, boolean show) {
        // The background and the spinner are always shown and hidden together.
        root.findViewById(R.id.progressBackground).setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.progress).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
