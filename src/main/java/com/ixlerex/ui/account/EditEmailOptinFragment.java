/*
 * Shows an email opt-in screen with a toggle image, a title and message chosen by region and
 * franchise, and links to the privacy policy and terms of use. The arguments bundle seeds the
 * three flag fields that onViewCreated reads. Tapping the toggle flips isUserSubscribed, and
 * tapping update starts SubscriptionsUpdateLoader with the current flags. On an error result a
 * CustomDialogFragment shows it; otherwise a fixed Subscription list built from the flags is
 * stored on the profile, a toast appears, and the handler asks the host activity to go back.
 */
package com.ixlerex.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.Subscription;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.helpers.SubscriptionsUpdateLoader;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.util.RegisUserProfileManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditEmailOptinFragment extends BaseFragment {

    public static final String TAG = EditEmailOptinFragment.class.getSimpleName();

    /**
     * Argument key; the update bundle and onCreateLoader use the same literal directly, so all
     * three places must stay equal.
     */
    public static final String IS_SUBSCRIBED = "is_subscuribed";
    public static final String IS_FRAN = "is_fran";
    public static final String IS_US = "is_us";

    /**
     * Category names sent in each Subscription; onLoadFinished pairs them with the EM channel code
     * and the YES/NO flag values.
     */
    private static String EMAIL_NEWSLETTER = "Email Newsletter";
    private static String EMAIL = "Email";
    private static String E_RECEIPT = "eReceipt";
    private static String BIRTHDAY = "Birthday";
    private static String REMINDERS = "Reminders";
    private static String FRAN_HC_REMINDER = "Fran HC Reminder";


    private static String EM = "EM";

    private static String YES = "Y";
    private static String NO = "N";

    private static String LOYALTY = "Loyalty";
    TextView txtMessage;
    TextView txtTitle;
    TextView txtPrivacyPolicy;
    TextView txtTermsOfUse;
    ImageView checkbox;
    View preference_check;
    TextView updateButton;
    TextView textview_longtext_legal;

    private ProgressBar progressBar;

    private CallLegalItemsListener callLegalItemsListener;

    public CustomDialogFragment.CustomDialogListener customDialogListener = new CustomDialogFragment.CustomDialogListener() {
        @Override
        public void yesSelected(int actionNumber) {


        }


        @Override
        public void noSelected(int actionNumber) {


        }
    };

    /**
     * setIntentData seeds these from the arguments, taps then change isUserSubscribed, and
     * onLoadFinished reads the values as they are when the result arrives.
     */
    boolean isUserSubscribed = false;
    boolean isFran = false;
    boolean isUS = false;

    /**
     * Message 2 is posted after a successful update, and the cast means the host activity must be
     * a RegisMainActivity; other message values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case 2:

                    ((RegisMainActivity) getActivity()).handleBackPress();

                    break;

                default:
                    break;

            }
        }
    };


    public static EditEmailOptinFragment newInstance() {
        EditEmailOptinFragment fragment = new EditEmailOptinFragment();
        return fragment;
    }

    /**
     * Stores the three flags under their keys for setIntentData to read back; the no-argument
     * newInstance leaves arguments null, so every flag stays false.
     */
    public static EditEmailOptinFragment newInstance(boolean isSubusrcibed, boolean isFran,boolean isUS) {
        Bundle args = new Bundle();
        args.putBoolean(IS_SUBSCRIBED, isSubusrcibed);
        args.putBoolean(IS_FRAN, isFran);
        args.putBoolean(IS_US, isUS);

        EditEmailOptinFragment fragment = new EditEmailOptinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the menu callbacks below run and can hide items.
        setHasOptionsMenu(true);
    }


    /**
     * Hides the edit-profile, search and list items each time the menu is prepared; each lookup is
     * null-checked because the menu may lack any of them.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            if (menu.findItem(R.id.action_edit_profile) != null) {
                menu.findItem(R.id.action_edit_profile).setVisible(false);
            }
            if (menu.findItem(R.id.action_search) != null) {
                menu.findItem(R.id.action_search).setVisible(false);
            }
            if (menu.findItem(R.id.action_list) != null) {
                menu.findItem(R.id.action_list).setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Applies the same hiding when the menu is first created, so the items never show before the
     * first prepare.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (menu != null) {
            if (menu.findItem(R.id.action_edit_profile) != null) {
                menu.findItem(R.id.action_edit_profile).setVisible(false);
            }
            if (menu.findItem(R.id.action_search) != null) {
                menu.findItem(R.id.action_search).setVisible(false);
            }
            if (menu.findItem(R.id.action_list) != null) {
                menu.findItem(R.id.action_list).setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_email_opt_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtMessage = view.findViewById(R.id.text_message);
        txtTitle = view.findViewById(R.id.text_title);

        txtPrivacyPolicy = view.findViewById(R.id.textview_privacy);
        txtTermsOfUse = view.findViewById(R.id.textview_terms);

        checkbox = view.findViewById(R.id.checkbox);
        preference_check = view.findViewById(R.id.preference_check);
        updateButton = view.findViewById(R.id.button_update);
        txtPrivacyPolicy.setText(Html.fromHtml(getString(R.string.view_our_policy)));
        txtTermsOfUse.setText(Html.fromHtml(getString(R.string.terms_of_use)));
        textview_longtext_legal = view.findViewById(R.id.textview_longtext_legal);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_edit_email);
        // Starts hidden; only the update tap shows it, and onLoadFinished hides it on both paths.
        hideProgressBar();

        // Must run before the checkbox image and texts below are chosen, since those read the
        // flags it sets.
        setIntentData();

        preference_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only local state and the image change here; nothing is sent until the update
                // button is tapped.
                isUserSubscribed = !isUserSubscribed;
                if (isUserSubscribed) {
                    checkbox.setImageResource(R.drawable.email_optin_checked);
                } else {
                    checkbox.setImageResource(R.drawable.checkbox_unselected);
                }

            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showProgressBar();

                Bundle bundle = new Bundle();
                // Keys must match the ones read in onCreateLoader.
                bundle.putBoolean("is_subscuribed", isUserSubscribed);
                bundle.putBoolean(IS_FRAN, isFran);

                // restartLoader with id 0 drops any earlier loader of that id and starts a new one
                // with this bundle, so every tap sends a fresh update.
                getLoaderManager().restartLoader(0, bundle, mUpdateSubscriptionLoaderCallbacks);
            }
        });


        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callLegalItemsListener.callForPrivacyPolicy();
            }
        });

        txtTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callLegalItemsListener.callForTermsOfUse();
            }
        });

        if (isUserSubscribed) {
            checkbox.setImageResource(R.drawable.email_optin_checked);
        } else {
            checkbox.setImageResource(R.drawable.checkbox_unselected);
        }


        // Two flags pick the copy: non-US shows the long legal text and US hides it; franchise
        // gets the haircut reminders title, otherwise the email communication title. For example,
        // isUS=false and isFran=true gives fran_can under haircut_reminders.
        String message = "";
        String title = "";

        if (!isUS) {

            textview_longtext_legal.setVisibility(View.VISIBLE);

            if (isFran) {
                message = getString(R.string.fran_can);
                title = getString(R.string.haircut_reminders);
            } else {
                message = getString(R.string.corp_can);
                title = getString(R.string.email_communincation);
            }
        } else {
            textview_longtext_legal.setVisibility(View.GONE);

            if (isFran) {
                message = getString(R.string.fran_us);
                title = getString(R.string.haircut_reminders);
            } else {
                message = getString(R.string.corp_us);
                title = getString(R.string.email_communincation);
            }
        }
        // The message is rendered as HTML, while the title is set as plain text.
        txtMessage.setText(Html.fromHtml(message));
        txtTitle.setText(title);

    }

    /**
     * Leaves the defaults false when no arguments were set; getBoolean also returns false for a
     * missing key.
     */
    private void setIntentData() {

        Bundle bundle = getArguments();

        if (bundle != null) {
            isFran = bundle.getBoolean(IS_FRAN);
            isUserSubscribed = bundle.getBoolean(IS_SUBSCRIBED);
            isUS = bundle.getBoolean(IS_US);

        }
    }


    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sets callLegalItemsListener from the host only when the context is a RegisAccountListener;
     * otherwise it keeps its previous value.
     */
    @Override
    protected void onValidActivityAttached(Context context) {
        super.onValidActivityAttached(context);
        if (context instanceof RegisAccountListener) {
            try {
                callLegalItemsListener = (CallLegalItemsListener) context;
            } catch (ClassCastException classCastException) {
            }
        }
    }

    /**
     * ************************* Update Subscriptions Loader **************************
     */

    LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>> mUpdateSubscriptionLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResult<BaseModel>>() {
                private Bundle args;

                @Override
                public Loader<LoaderResult<BaseModel>> onCreateLoader(int id, Bundle args) {

                    // Reads the keys from the bundle passed to restartLoader.
                    return new SubscriptionsUpdateLoader(getActivity(), args.getBoolean("is_subscuribed"), args.getBoolean("is_fran"));
                }

                // Runs with the loader's result; the spinner is hidden first, whatever the
                // outcome.
                @Override
                public void onLoadFinished(Loader<LoaderResult<BaseModel>> loader, LoaderResult<BaseModel> loaderResult) {

                    hideProgressBar();

                    if (loaderResult.getError() != null) {
                        // Shows the error description with one okay button; customDialogListener
                        // does nothing for either choice, so the screen stays open.
                        CustomDialogFragment dialog = CustomDialogFragment.newInstance(loaderResult.getError().getDescription(), getActivity().getString(R.string.dialog_sign_in_alert_okay));
                        dialog.setListener(customDialogListener);
                        dialog.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragment");
                    } else {

                        // The returned model is only null-checked; the stored list is built from
                        // the local flags, not from this data, and a null model means nothing is
                        // stored and the screen stays.
                        BaseModel userProfile = loaderResult.getData();

                        if (userProfile != null) {
                            JSONObject jsonObject = new JSONObject();
                            ArrayList<Subscription> subscriptions = new ArrayList<>();

                            // Subscribed with isFran=true gives 7 entries: Reminders, eReceipt,
                            // Loyalty, Birthday, Email and Fran HC Reminder set to Y, and Email
                            // Newsletter set to N. With isFran=false, Fran HC Reminder becomes N
                            // and Email Newsletter becomes Y.
                            if (isUserSubscribed) {

                                subscriptions.add(new Subscription(EM, REMINDERS, YES));


                                subscriptions.add(new Subscription(EM, E_RECEIPT, YES));

                                subscriptions.add(new Subscription(EM, LOYALTY, YES));
                                subscriptions.add(new Subscription(EM, BIRTHDAY, YES));
                                subscriptions.add(new Subscription(EM, EMAIL, YES));


                                if (isFran) {
                                    subscriptions.add(new Subscription(EM, FRAN_HC_REMINDER, YES));
                                    subscriptions.add(new Subscription(EM, EMAIL_NEWSLETTER, NO));


                                } else {
                                    subscriptions.add(new Subscription(EM, FRAN_HC_REMINDER, NO));
                                    subscriptions.add(new Subscription(EM, EMAIL_NEWSLETTER, YES));


                                }


                            } else {

                                // Unsubscribed keeps eReceipt and Loyalty at Y and sets the other
                                // four to N, giving 6 entries, or 7 when isFran adds Fran HC
                                // Reminder as N.
                                subscriptions.add(new Subscription(EM, REMINDERS, NO));
                                subscriptions.add(new Subscription(EM, E_RECEIPT, YES));

                                subscriptions.add(new Subscription(EM, LOYALTY, YES));
                                subscriptions.add(new Subscription(EM, BIRTHDAY, NO));
                                subscriptions.add(new Subscription(EM, EMAIL_NEWSLETTER, NO));
                                subscriptions.add(new Subscription(EM, EMAIL, NO));



                                if (isFran) {
                                    subscriptions.add(new Subscription(EM, FRAN_HC_REMINDER, NO));

                                }
                            }


                            // Replaces the cached profile's subscription list with the one just
                            // built.
                            RegisUserProfileManager.getUserProfile().setSubscriptions(subscriptions);


                            Toast.makeText(getContext(), R.string.toast_subscriptions_updated, Toast.LENGTH_LONG).show();

                            // Posts message 2 so the handler calls handleBackPress on the host and
                            // leaves this screen.
                            handler.sendEmptyMessage(2);
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResult<BaseModel>> loader) {

                }
            };
}
