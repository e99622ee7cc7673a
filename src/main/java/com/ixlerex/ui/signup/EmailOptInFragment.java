/*
 * Shows the email subscription opt-in screen of the sign-up flow, then sends the user's yes/no
 * choice and the chosen store to the server as favourite. A Yes or No tap shows the host's
 * progress bar and restarts a subscription loader. When that loader succeeds,
 * callForPreferencesLoader blocks window touches and runs a preferences update with the store ID,
 * retrying once on one specific error description. A successful preference response saves the
 * token, store details and profile, then tells the host that subscription is done; errors open a
 * CustomDialogFragment whose listener sends the host to the add-favourite-salon step. The host
 * activity must implement CallRegistrationDoneListener, and the arguments from newInstance must
 * carry a StoreDetail.
 */
package com.ixlerex.ui.signup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.Preference;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.UserDetailBody;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.PreferencesUpdateLoader;
import com.ixlerex.task.helpers.SubscriptionsUpdateLoader;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.util.IntentBuilder;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisResponseMessageUtils;
import com.ixlerex.util.RegisUserProfileManager;

import java.util.ArrayList;

public class EmailOptInFragment extends BaseFragment implements  View.OnClickListener
{
    public static final String TAG = EmailOptInFragment.class.getSimpleName();
    /**
     * Bundle keys used by both the fragment arguments and the loader arguments; COUNTRY_CODE holds
     * the boolean result of the US check, not the country code itself.
     */
    private static String OPT_IN = "optIn";
    private static String IS_FRANCHISE = "isFranchise";
    private static String COUNTRY_CODE = "countryCode";
    private static String STORE_DETAILS = "storeDetails";
    private static String USER_DETAIL_BODY="userDetailBody";
    /**
     * Static, so one value is shared by every instance of this fragment and holds whatever
     * setIntentData last read; the subscription loader reads this field rather than its own
     * bundle.
     */
    private static boolean mIsFranchise = false;
    private CallRegistrationDoneListener callRegistrationDoneListener;
    /**
     * True only when the code given to newInstance was exactly "US"; it decides whether the legal
     * disclaimer is shown.
     */
    boolean isUS;
    private StoreDetail mStoreDetail;
    private UserDetailBody mUserDetailBody;
    private EmailOptInFragment.Views viewSignIn;
    /**
     * Guards the single retry of the preference update; it is cleared after each successful
     * subscription update, so every opt-in attempt gets one retry.
     */
    private boolean mPreferenceRetried = false;

    /**
     * The check is case-sensitive, so "us" counts as not US, and a null countryCode throws
     * NullPointerException before any bundle is built.
     */
    public static EmailOptInFragment newInstance(final Boolean isFranchise, String countryCode, StoreDetail storeDetail, UserDetailBody userDetailBody)
    {
        boolean isCountryCodeUS;
        if(countryCode.equals("US")) {isCountryCodeUS=true;} else { isCountryCodeUS=false;}
        final EmailOptInFragment commonUiFragment = new EmailOptInFragment();
        final Bundle args = new Bundle();
        args.putBoolean(IS_FRANCHISE, isFranchise);
        args.putBoolean(COUNTRY_CODE, isCountryCodeUS);
        args.putParcelable(STORE_DETAILS, storeDetail);
        args.putParcelable(USER_DETAIL_BODY,userDetailBody);
        commonUiFragment.setArguments(args);
        return commonUiFragment;
    }

    /**
     * Copies the arguments into fields; with null arguments every field keeps its earlier value.
     */
    private void setIntentData()
    {
        final Bundle arguments = getArguments();
        if (arguments != null)
        {
            mIsFranchise = arguments.getBoolean(IS_FRANCHISE);
            isUS = arguments.getBoolean(COUNTRY_CODE);
            mStoreDetail  = arguments.getParcelable(STORE_DETAILS);
            mUserDetailBody = arguments.getParcelable(USER_DETAIL_BODY);
        }

    }

    @Override
    protected void onValidActivityAttached(Context context)
    {
        super.onValidActivityAttached(context);
        // The cast throws ClassCastException if the host does not implement the interface; every
        // later progress and navigation call goes through this reference.
        callRegistrationDoneListener = (CallRegistrationDoneListener) context;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        getActivity().setTitle(R.string.actionbar_title_subscribe);

        final View view = inflater.inflate(R.layout.fragment_email_opt_in, container, false);

        // Without arguments, setIntentData is skipped, so the message and disclaimer keep their
        // layout defaults and mStoreDetail is not refreshed.
        if (getArguments() != null)
        {
            // Must run before the branches below, which read mIsFranchise and isUS.
            setIntentData();

            if (mIsFranchise)
            {
                ((TextView) view.findViewById(R.id.text_message)).setText(Html.fromHtml(getResources().getString(R.string.opt_in_message_fran)));
            }
            else
            {
                ((TextView) view.findViewById(R.id.text_message)).setText(Html.fromHtml(getResources().getString(R.string.opt_in_message_corp)));

            }

            // Outside the US the legal copy is parsed as HTML and shown; in the US it is set to
            // GONE so it takes no layout space.
            if ( !isUS )
            {
                view.findViewById(R.id.textview_disclaimer_can).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.textview_disclaimer_can)).setText(Html.fromHtml(getResources().getString(R.string.email_opt_in_legal_copy)));
            }
            else
            {
                view.findViewById(R.id.textview_disclaimer_can).setVisibility(View.GONE);
            }
        }
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The holder's constructor also builds the privacy and terms links, so it relies on both
        // listener fields, which are instance initialisers and are set before any lifecycle call.
        viewSignIn = new Views( view, onPrivacyPolicyClicked, onTermsOfUseClicked);
    }
    @Override
    public void onStart()
    {
        super.onStart();
        getArguments();
        // Listeners are attached on every start; viewSignIn must already have been built in
        // onViewCreated.
        viewSignIn.yesButtonTextView.setOnClickListener(this);
        viewSignIn.noButtonTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v)
    {
        if (v.getId() == viewSignIn.yesButtonTextView.getId())
        {
            onYesClicked();

        }
        else if (v.getId() == viewSignIn.noButtonTextView.getId())
        {
            onNoClicked();

        }
    }
    /**
     * Yes uses loader id 0 and No uses id 1; restartLoader drops any loader already running under
     * the same id, so a repeated tap starts a fresh request, and only OPT_IN is read back from the
     * bundle.
     */
    private void onYesClicked()
    {
        callRegistrationDoneListener.showProgressBar();
        Bundle args = new Bundle();
        args.putBoolean(OPT_IN, true);
        args.putBoolean(IS_FRANCHISE, mIsFranchise);
        getLoaderManager().restartLoader(0, args, mUpdateSubscriptionLoaderCallbacks);
    }
    private void onNoClicked()
    {
        callRegistrationDoneListener.showProgressBar();
        Bundle args = new Bundle();
        args.putBoolean(OPT_IN, false);
        args.putBoolean(IS_FRANCHISE, mIsFranchise);
        getLoaderManager().restartLoader(1, args, mUpdateSubscriptionLoaderCallbacks);
    }
    /**
     * Shared by every error dialog here: yesSelected hides the progress bar and moves the host to
     * the add-favourite-salon step, skipping the preference save; noSelected does nothing.
     */
    public CustomDialogFragment.CustomDialogListener customDialogListener = new CustomDialogFragment.CustomDialogListener()
    {
        @Override
        public void yesSelected(int requestCode)
        {
            callRegistrationDoneListener.hideProgressBar();
            callRegistrationDoneListener.showAddFavouriteSalon();
        }

        @Override
        public void noSelected(int requestCode)
        {

        }
    };
    /**
     * Opens the privacy policy screen; the holder wraps it in a ClickableString on the privacy
     * text, and onTermsOfUseClicked below is used the same way.
     */
    public View.OnClickListener onPrivacyPolicyClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            IntentBuilder.startPrivacyPolicyActivity(getActivity());
        }
    };

    public View.OnClickListener onTermsOfUseClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            IntentBuilder.startTermsOfUseActivity(getActivity());
        }
    };

    LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>> mUpdateSubscriptionLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>>()
    {
        private Bundle args;

        @Override
        public Loader<LoaderResult<BaseModel>> onCreateLoader(int id, Bundle args)
        {
            // The opt-in value comes from the bundle, but the franchise flag comes from the static
            // field.
            return new SubscriptionsUpdateLoader(getActivity(), args.getBoolean(OPT_IN), mIsFranchise);
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<BaseModel>> loader, LoaderResult<BaseModel> loaderResult)
        {
            if (loaderResult.getError() != null)
            {
                CustomDialogFragment dialog= null;
                String message = RegisResponseMessageUtils.getErrorMessageForRegistrationFlow(getContext(),loaderResult.getError(),"EmailOptIn");
                // The mapped message is compared case-insensitively with the general guest-add
                // error text; a match gets a two-button dialog with Call and an uppercased cancel
                // label, and any other message gets a single OK button.
                if(message.equalsIgnoreCase(getString(R.string.general_guest_add_error)))
                {
                    String positiveBtnText = getActivity().getString(R.string.button_text_call);
                     dialog = CustomDialogFragment.newInstance( message, positiveBtnText, getString(R.string.cancel_label).toUpperCase());
                }
                else
                {
                    dialog = CustomDialogFragment.newInstance( message, getActivity().getString(R.string.dialog_sign_in_alert_okay));
                }

                dialog.setListener(customDialogListener);
                // Shown through the activity's framework FragmentManager, not this fragment's
                // support manager.
                dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
            }
            else
            {
                BaseModel data = loaderResult.getData();

                // A result with neither error nor data stops here, and no further step is started.
                if (data != null)
                {
                    Log.d("RESUlT", "success");
                    mPreferenceRetried = false;
                    callForPreferencesLoader();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<BaseModel>> loader)
        {

        }
    };

    /**
     * FLAG_NOT_TOUCHABLE stops the window from taking touch events until onLoadFinished clears it.
     * The loader id 0 is the same id as the Yes subscription loader, so this restart replaces that
     * loader with one bound to the preference callbacks.
     */
    private void callForPreferencesLoader()
    {
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Bundle bundle = new Bundle();
        // Needs mStoreDetail and its store ID to be non-null, since toString is called on it;
        // onCreateLoader reads the string back under "favSalonId".
        bundle.putString("favSalonId", mStoreDetail.getStoreID().toString());
        bundle.putBoolean(IS_FRANCHISE, mIsFranchise);
        getLoaderManager().restartLoader(0, bundle, mLoaderPreferenceUpdateCallbacks);
    }
    LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>> mLoaderPreferenceUpdateCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>>()
    {
        private Bundle args;

        @Override
        public Loader<LoaderResult<BaseModel>> onCreateLoader(final int id, final Bundle args)
        {
            this.args = args;
            // With a user body that has preferences, they are copied into a new ArrayList for the
            // loader; otherwise the constructor without a preference list is used.
            return mUserDetailBody!=null && mUserDetailBody.getPreferences()!=null?
                    new PreferencesUpdateLoader(getActivity(), args.getString("favSalonId"), args.getBoolean(IS_FRANCHISE), new ArrayList<Preference>(mUserDetailBody.getPreferences())) :
                    new PreferencesUpdateLoader(getActivity(), args.getString("favSalonId"), args.getBoolean(IS_FRANCHISE));
        }

        @Override
        public void onLoadFinished(final Loader<LoaderResult<BaseModel>> loader, final LoaderResult<BaseModel> loaderResult)
        {
            final View root = getView();
            // If the fragment no longer has a view, the result is ignored entirely.
            if (root != null)
            {
                if (loaderResult.getError() != null )
                {
                    if(!mPreferenceRetried && loaderResult.getError().getDescription().equals("Error processing request"))
                    {
                        // An "Error processing request" description re-runs the whole preference
                        // update with the same store once; a repeat of it falls through to the
                        // error dialog below.
                        mPreferenceRetried = true;
                        callForPreferencesLoader();
                    }
                    else
                    {
                        // Final failure: the message comes from the non-registration-flow mapping.
                        String message = RegisResponseMessageUtils.getErrorMessageForNonRegistrationFlow(getContext(), loaderResult.getError(), "PreferenceUpdate");
                        CustomDialogFragment dialog = CustomDialogFragment.newInstance( message, getActivity().getString(R.string.dialog_sign_in_alert_okay));
                        dialog.setListener(customDialogListener);
                        dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
                        // yesSelected is called straight after show, so the host moves on to the
                        // add-favourite-salon step without waiting for a tap on the dialog; touch
                        // input is then restored.
                        customDialogListener.yesSelected(101);
                        getActivity().getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }
                else
                {
                    final BaseModel baseModel = loaderResult.getData();
                    // Success needs a non-null token and a response code of "000"
                    // (case-insensitive); the token is stored right after, and the favourite store
                    // is saved from mStoreDetail with its ID turned into a string.
                    if (baseModel.getToken() != null && baseModel.getResponseCode().equalsIgnoreCase("000"))
                    {
                        RegisPreferences.setRegistrationPreferenceUpdateTagDone();
                        RegisPreferences.setUpdatedToken(baseModel.getToken());

                        getActivity().getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        LogUtils.LOGFLOWCHECK("Setting of FavSalon: from EmailOptInFramgment:mLoaderPreferenceUpdateCallbacks:onLoadFinished");
                        RegisPreferences.setFavStoreDetailsPref(mStoreDetail);
                        RegisPreferences.setFavStoreIDPref(String.valueOf(mStoreDetail.getStoreID()));
                        RegisPreferences.setFavStoreLat(mStoreDetail.getLatitude());
                        RegisPreferences.setFavStoreLng(mStoreDetail.getLongitude());
                        callRegistrationDoneFragment();
                    }
                    else
                    {
                        // A missing token or any other response code shows the message that
                        // getResponseMessageForPreferenceUpdate builds from the response.
                        CustomDialogFragment dialog = CustomDialogFragment.newInstance( RegisResponseMessageUtils.getResponseMessageForPreferenceUpdate(getContext(),baseModel), getActivity().getString(R.string.dialog_sign_in_alert_okay));
                        dialog.setListener(customDialogListener);
                        dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
                    }
                    // Runs in both branches; clearing a flag that is already clear has no effect.
                    getActivity().getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<LoaderResult<BaseModel>> loaderResult)
        {
        }
    };

    /**
     * Saves the profile when there is one, then posts the host callbacks to the main looper so
     * they run after the current callback has returned, including its final clearFlags.
     */
    public void callRegistrationDoneFragment()
    {
        //Store user profile
        if (mUserDetailBody != null) RegisUserProfileManager.setUserProfile(mUserDetailBody);
        Handler mainHandler = new Handler(getActivity().getMainLooper());
        Runnable myRunnable = new Runnable()
        {
            public void run()
            {
                callRegistrationDoneListener.hideProgressBar();
                callRegistrationDoneListener.subscriptionDone();
            }
        };

        mainHandler.post(myRunnable);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, the options menu callbacks below would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Search and list items are hidden both here and in onCreateOptionsMenu, so they stay
        // hidden after the host rebuilds or invalidates its menu; each item is null-checked
        // because the menu may lack it.
        if (menu != null)
        {
            if (menu.findItem(R.id.action_search) != null) menu.findItem(R.id.action_search).setVisible(false);
            if (menu.findItem(R.id.action_list) != null) menu.findItem(R.id.action_list).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if (menu != null)
        {
            if (menu.findItem(R.id.action_search) != null) menu.findItem(R.id.action_search).setVisible(false);
            if (menu.findItem(R.id.action_list) != null) menu.findItem(R.id.action_list).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Holds the inflated views and builds the clickable privacy and terms text.
     */
    static class Views
    {
        TextView titleTextView;
        TextView messageTextView;
        ImageView iconDrawable;
        TextView privacyTextView;
        TextView yesButtonTextView;
        TextView noButtonTextView;
        View.OnClickListener onPrivacyPolicyClickListener;
        View.OnClickListener onTermsOfUseClickListner;

        public Views( View view, View.OnClickListener privacyListner, View.OnClickListener termsOfUseListner)

        {
            // The listeners must be assigned before setPPAndTerms, which reads them to build the
            // link spans.
            onPrivacyPolicyClickListener = privacyListner;
            onTermsOfUseClickListner = termsOfUseListner;

            titleTextView = (TextView) view.findViewById(R.id.text_title);
            messageTextView = (TextView) view.findViewById(R.id.text_message);
            messageTextView.setVisibility(View.VISIBLE);
            iconDrawable = (ImageView) view.findViewById(R.id.image_icon);
            yesButtonTextView = (TextView) view.findViewById(R.id.button_yes);
            noButtonTextView = (TextView) view.findViewById(R.id.button_no);
            privacyTextView = (TextView) view.findViewById(R.id.textview_privacy);
            setPPAndTerms(privacyTextView);
        }

        /**
         * Plain text set here replaces the HTML message set in onCreateView.
         */
        public void setData(String title, String message, int icon)
        {
            titleTextView.setText(title);
            messageTextView.setText(message);
        }
        /**
         * Colours and bolds everything after firstString. For example, "Hello" and "World" give
         * "Hello World" of length 11, styled from 5 to 11, which covers " World"; a null
         * lastString becomes "", so only the trailing space is styled. RelativeSizeSpan(1.f) keeps
         * the size unchanged.
         */
        private void doColorSizeSpanForSecondString(String firstString, String lastString, TextView txtSpan)
        {
            String totalString = firstString+" "+ (lastString != null ?lastString : "");
            Spannable spanText = new SpannableString(totalString);
            spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(txtSpan.getContext(),
                    R.color.selector_primary_text)), String.valueOf(firstString).length(), totalString.length(), 0);
            spanText.setSpan(new RelativeSizeSpan(1.f), String.valueOf(firstString).length(), totalString.length(), 0);
            spanText.setSpan(new StyleSpan(Typeface.BOLD),String.valueOf(firstString).length(), totalString.length(), 0);
            txtSpan.setText(spanText);
        }
        /**
         * Builds "View our Privacy Policy and Terms of use", with each link phrase coloured and
         * clickable.
         */
        private void setPPAndTerms(TextView tv)
        {
            SpannableString linkPP = makeLinkSpan("Privacy Policy", onPrivacyPolicyClickListener );
            linkPP.setSpan(new ForegroundColorSpan(ContextCompat.getColor(tv.getContext(),R.color.selector_primary_text)), 0, linkPP.toString().length(), 0);
            SpannableString linkTU = makeLinkSpan("Terms of use", onTermsOfUseClickListner);
            linkTU.setSpan(new ForegroundColorSpan(ContextCompat.getColor(tv.getContext(),R.color.selector_primary_text)), 0, linkTU.toString().length(), 0);
            tv.setText("View our ");
            tv.append(linkPP);
            tv.append(" and ");
            tv.append(linkTU);
            // Need to be called in order for the ClickableSpan to work
            makeLinksFocusable(tv);
        }

        /**
         * The span covers the whole text; SPAN_INCLUSIVE_EXCLUSIVE means text inserted at its
         * start joins the span, while text inserted at its end does not.
         */
        private SpannableString makeLinkSpan(CharSequence text, View.OnClickListener listener)
        {
            SpannableString link = new SpannableString(text);
            link.setSpan( new ClickableString(listener), 0, text.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE );
            return link;
        }

        private void makeLinksFocusable(TextView tv)
        {
            MovementMethod m = tv.getMovementMethod();
            // LinkMovementMethod is installed only when it is absent and linksClickable is true;
            // without it, taps never reach the ClickableSpan.
            if ((m == null) || !(m instanceof LinkMovementMethod))
            {
                if (tv.getLinksClickable())
                {
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

        /**
         * Adapts a View.OnClickListener to a ClickableSpan; the view passed on is the TextView
         * holding the span.
         */
        private static class ClickableString extends ClickableSpan
        {
            private View.OnClickListener mListener;
            public ClickableString(View.OnClickListener listener)
            {
                mListener = listener;
            }
            @Override
            public void onClick(View v)
            {
                mListener.onClick(v);
            }
        }

    }
    /**
     * Callbacks the host activity provides for progress display and for moving on to the next
     * sign-up step.
     */
    public interface CallRegistrationDoneListener
    {
       void subscriptionDone();
        void showProgressBar();
        void hideProgressBar();
        void showAddFavouriteSalon();
    }
}
