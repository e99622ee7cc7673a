/*
 * Shows the registration-complete screen with a done button. newInstance stores where the
 * registration started in the fragment arguments. Tapping done reports that value and the stored
 * profile id to analytics, adds push attributes, and finishes the host activity with RESULT_OK.
 * Both options-menu callbacks hide the search and list items while this screen is shown.
 */
package com.ixlerex.ui.signup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.service.MobilePushHelper;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.IntentBuilder;
import com.ixlerex.util.RegisPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Use the {@link RegistrationDoneFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegistrationDoneFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = RegistrationDoneFragment.class.getSimpleName();
    /**
     * Argument key set by newInstance and read back in onDoneClicked.
     */
    public static final String REGISTERED_FROM_KEY = "registeredFromKey";
    private Views viewSignIn;
    public RegistrationDoneFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RegistrationDoneFragment.
     */
    public static RegistrationDoneFragment newInstance(String registeredFrom) {
        RegistrationDoneFragment fragment = new RegistrationDoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString(REGISTERED_FROM_KEY, registeredFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_registration_done, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewSignIn = new Views(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The click listener is attached in onStart, after onViewCreated has built viewSignIn.
        viewSignIn.doneButtonTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the done button is handled; any other view routed to this listener does nothing.
        if (v.getId() == viewSignIn.doneButtonTextView.getId()) {
            onDoneClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each item is hidden only if the menu contains it; onCreateOptionsMenu repeats the same
        // checks.
        if (menu != null) {
            if (menu.findItem(R.id.action_search) != null) {
                menu.findItem(R.id.action_search).setVisible(false);
            }
            if (menu.findItem(R.id.action_list) != null) {
                menu.findItem(R.id.action_list).setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInf) {
        if (menu != null) {
            if (menu.findItem(R.id.action_search) != null) {
                menu.findItem(R.id.action_search).setVisible(false);
            }
            if (menu.findItem(R.id.action_list) != null) {
                menu.findItem(R.id.action_list).setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, menuInf);
    }

    private void onDoneClicked() {
        Map<String, Object> contextData = new HashMap<String, Object>();
        // A missing registeredFrom argument is reported as an empty string.
        if(getArguments().getString(REGISTERED_FROM_KEY) != null) {
            contextData.put("registeredFrom", getArguments().getString(REGISTERED_FROM_KEY));
        } else {
            contextData.put("registeredFrom","");
        }
        // The same profile id from RegisPreferences goes into the action data and into
        // trackProfileSaved.
        contextData.put("profileId", RegisPreferences.getProfileId());
        AnalyticsTracker.trackAction("regis.completedProfile", contextData);
        AnalyticsTracker.trackProfileSaved(RegisPreferences.getProfileId());
        MobilePushHelper.addMobilePushAttributes();
        // RESULT_OK tells the caller that registration completed, and finish closes the whole host
        // activity, not just this fragment.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    static class Views {
        TextView doneButtonTextView;

        public Views(View rootView) {
            doneButtonTextView = (TextView)rootView.findViewById(R.id.button_done);

        }

    }

    /**
     * Opens the privacy policy screen through IntentBuilder, using the host activity.
     */
    public View.OnClickListener onPrivacyPolicyClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IntentBuilder.startPrivacyPolicyActivity(getActivity());
        }
    };

    /**
     * Opens the terms of use screen through IntentBuilder, using the host activity.
     */
    public View.OnClickListener onTermsOfUseClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IntentBuilder.startTermsOfUseActivity(getActivity());
        }
    };
}
