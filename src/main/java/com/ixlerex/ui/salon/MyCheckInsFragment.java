/*
 * Shows the user's open check-in tickets, fetched over the network each time the fragment resumes,
 * along with the stored checked-in salon's name and address. It also has an empty state with a
 * salon-locator button and an error state with a retry button. onResume hides the content and
 * empty views and calls initLoaders, which shows the progress bar and runs OpenTicketsTask;
 * TicketsListener then reveals the content, empty or error view. CheckInHelper draws the tickets
 * and handles cancelling, reporting back through ticketCanceled, and confirmation dialog answers
 * are forwarded to it. Results arriving after onDestroyView are dropped because the view fields
 * are nulled there.
 */
package com.ixlerex.ui.salon;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.RegisApplication;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.Ticket;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.task.OpenTicketsTask;
import com.ixlerex.task.TaskResultListener;
import com.ixlerex.ui.ConfirmationDialogFragment;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.CheckInHelper;
import com.ixlerex.util.IntentBuilder;
import com.ixlerex.util.NetworkUtils;
import com.ixlerex.util.RegisPreferences;

import java.util.Collection;
import java.util.List;

/**
 * Handle displaying any open check in tickets.
 *
 */
public class MyCheckInsFragment extends BaseFragment implements CheckInHelper.CancelListener, ConfirmationDialogFragment.ConfirmationDialogListener {

    public static final String TAG = MyCheckInsFragment.class.getSimpleName();

    private View mMainContainer;
    private View mEmptyView;
    private ProgressBar mProgressBar;
    private CheckInHelper mCheckInHelper;

    /**
     * Set only by a successful load and cleared in onDestroyView; the call button reads the phone
     * number from its first ticket.
     */
    private List<Ticket> mTickets = null;
    /**
     * Reread from preferences in every onResume, and cleared in preferences when the last ticket
     * is cancelled.
     */
    private StoreDetail mSalon = null; // NOTE: checked in salon (using user settings)

    public static MyCheckInsFragment newInstance() {
        return new MyCheckInsFragment();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The locator button casts getActivity() to RegisMainActivity, so any other host is
        // refused at attach time.
        if (activity instanceof RegisMainActivity == false) {
            throw new IllegalStateException("MyCheckInsFragment attached to an unsupported activity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_checkins_fragment, container, false);

        mMainContainer = v.findViewById(R.id.main_container);

        // Set up the no check in view -- START
        mEmptyView = v.findViewById(R.id.emptyView);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);

        mEmptyView.findViewById(R.id.buttonLocator).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((RegisMainActivity)getActivity()).displaySalonLocator();
                AnalyticsTracker.trackMyCheckInsFindSalon();
            }
        });
        // Set up the no check in view -- END

        mCheckInHelper = new CheckInHelper(v, this);

        // Setup the layout buttons.
        if (RegisApplication.getInstance().isDevicePhoneType()) {
            (v.findViewById(R.id.buttonCall)).setOnClickListener(new CallSalonClickListener());
        } else {
            (v.findViewById(R.id.buttonCall)).setVisibility(View.GONE);
        }
        (v.findViewById(R.id.buttonDirection)).setOnClickListener(new DirectionsClickListener());

        // Retry reruns the load without rereading the stored salon.
        v.findViewById(R.id.error_retry_button).setOnClickListener(new RetryClickListener());

        return v;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mMainContainer = null;
		mEmptyView = null;
		mProgressBar = null;
		// The helper is invalidated before its reference is dropped. The nulled view fields are
		// what TicketsListener and ticketCanceled check to skip late callbacks.
		mCheckInHelper.invalidate();
		mCheckInHelper = null;
		mTickets = null;
	}

    @Override
    public void onResume() {
        super.onResume();

        // Clear previous results from last time we showed this fragment.
        mMainContainer.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);

        // Reread on every resume so the address shown follows the currently stored salon.
        mSalon = RegisPreferences.getCheckedInSalon();
        
        initLoaders();
    }

    private void initLoaders() {
    	// Reset Error message.
		getView().findViewById(R.id.my_checkin_error_msg).setVisibility(View.GONE);
		// Show progress bar while loading.
		mProgressBar.setVisibility(View.VISIBLE);
    	
        // The outcome arrives through TicketsListener, either as a ticket list or as an HttpError.
        new OpenTicketsTask(RegisApplication.getInstance(), new TicketsListener()).getUrlDataAndExecute();
	}

	@Override
	public void ticketCanceled(Collection<Ticket> tickets, String cancelledTicketSalonId, String customerName) {
        // The stored salon is cleared and the empty view replaces the content only when no tickets
        // remain; a null mEmptyView means the view was destroyed. The cancel is tracked in either
        // case.
        if( tickets.isEmpty() && mEmptyView!=null) {                      // no more checkins
            RegisPreferences.setCheckedInSalon(null);
            mEmptyView.setVisibility(View.VISIBLE);
            mMainContainer.setVisibility(View.GONE);
        }

        AnalyticsTracker.trackCancelCheckIn(cancelledTicketSalonId, AnalyticsTracker.Source.MY_CHECKINS);
	}

    @Override
    public void yesSelected(int alertId) {
        // Both dialog answers are forwarded to the helper with their alert id.
        mCheckInHelper.yesSelected(alertId);
    }

    @Override
    public void noSelected(int alertId) {
        mCheckInHelper.noSelected(alertId);
    }

    /**
     * Receives the open check in tickets retrieved via the network.
     */
    private class TicketsListener implements TaskResultListener<List<Ticket>> {
        @Override
        public void handleNetworkRequestSuccess(List<Ticket> tickets) {
            // Drops results delivered after onDestroyView nulled the views.
            if (mEmptyView == null)
            	return;

        	mTickets = tickets;
            mProgressBar.setVisibility(View.GONE);

            // An empty reply comes as a null list.
            if (tickets == null || tickets.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mMainContainer.setVisibility(View.VISIBLE);

                // Replace service names with their special character variants if needed
            	for (Ticket t : tickets) {
            		// Each ticket's service list is edited in place. An entry matching, ignoring
            		// case, either the plain or the special-character name of supercut or of
            		// supercolor becomes the special-character name, so both spellings display the
            		// same.
            		for (int i = 0; i < t.getSalonServiceList().size(); i++) {
            			
            			if (t.getSalonServiceList().get(i).equalsIgnoreCase(getString(R.string.supercut_service_with_special_char)) || 
    					t.getSalonServiceList().get(i).equalsIgnoreCase(getString(R.string.supercut_service))) {
            				t.getSalonServiceList().set(i, getString(R.string.supercut_service_with_special_char));
            			}
            			
            			//supercolor with special character
            			if (t.getSalonServiceList().get(i).equalsIgnoreCase(getString(R.string.supercolor_service_with_special_charater)) || 
    					t.getSalonServiceList().get(i).equalsIgnoreCase(getString(R.string.supercolor_service))) {
            				t.getSalonServiceList().set(i, getString(R.string.supercolor_service_with_special_charater));
            			}
            		}
            	}
            	
                mCheckInHelper.displayExistingCheckInTickets(getActivity(), tickets);

                // Without a stored salon, the directions button and address lines are hidden.
                // Otherwise they show the stored salon, not ticket data, with the last line built
                // as "city, state zip".
                if (mSalon == null) {
                    mMainContainer.findViewById(R.id.buttonDirection).setVisibility(View.GONE);
                    mMainContainer.findViewById(R.id.title_text_view).setVisibility(View.GONE);
                    mMainContainer.findViewById(R.id.address_text_view).setVisibility(View.GONE);
                    mMainContainer.findViewById(R.id.city_state_text_view).setVisibility(View.GONE);
                
                } else {
                	
                    ((TextView) mMainContainer.findViewById(R.id.title_text_view)).setText(mSalon.getStoreName());
                    ((TextView) mMainContainer.findViewById(R.id.address_text_view)).setText(mSalon.getAddress());
                    ((TextView) mMainContainer.findViewById(R.id.city_state_text_view))
                            .setText(mSalon.getCity() + ", " + mSalon.getState() + " " + mSalon.getZip());
                }
            }
        }

        @Override
        public void handleNetworkRequestError(HttpError error) {
            // Uses getView() as the destroyed-view check, in the same way the success path checks
            // its nulled fields.
            if (getView() == null) {
                return;
            }

            mProgressBar.setVisibility(View.GONE);
            
        	// A missing connection shows the network message with the settings hint; every other
        	// error shows the generic message without it.
        	if (HttpErrorCode.NO_NETWORK == error.getCode()) {
        		((TextView) getView().findViewById(R.id.errorText)).setText(R.string.error_network);
        		getView().findViewById(R.id.errorNetworkSettingsText).setVisibility(View.VISIBLE);
        	} else {
        		((TextView) getView().findViewById(R.id.errorText)).setText(R.string.error_loader_buildEmptyResult);     		
                getView().findViewById(R.id.errorNetworkSettingsText).setVisibility(View.GONE);
        	}
            getView().findViewById(R.id.my_checkin_error_msg).setVisibility(View.VISIBLE);
            return;
        }
    }

    private final class CallSalonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // The call starts only if the device can place calls, and the number comes from the
            // first loaded ticket.
            if (NetworkUtils.canMakePhoneCalls(getContext())) {
            	String phone = mTickets.get(0).getStorePhone();
                startActivity(IntentBuilder.buildCallSalonIntent(phone));
                // The call is tracked only when a checked-in salon is stored.
                if (mSalon != null) {
                    AnalyticsTracker.trackCallSalon(mSalon.getStoreID().toString(), AnalyticsTracker.Source.MY_CHECKINS, "CheckMeIn");
                }
            }
        }
    }

    private final class DirectionsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Uses mSalon as stored; the success path hides this button when it is null.
            IntentBuilder.startDirectionsActivity(MyCheckInsFragment.this, mSalon);
            AnalyticsTracker.trackDirections(mSalon.getStoreID().toString(), AnalyticsTracker.Source.MY_CHECKINS, "CheckMeIn");
        }
    }
    
    private class RetryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// initLoaders hides the error message and shows progress again before reloading.
			initLoaders();
		}    	
    }
    
}
