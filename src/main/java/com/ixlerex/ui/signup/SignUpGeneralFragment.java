/*
 * Shows a sign-up prompt whose title, message and icon come from its arguments, with three
 * actions: register, sign in and not now. Each action goes to the host through
 * GeneralSignUpListener, which is picked up on attach if the host implements it; if it is missing,
 * the tap is only logged. The source reported to the listener is chosen by comparing the shown
 * title to the save-time string. The fragment also hides the search, list, home-search and logout
 * items in the options menu.
 */
package com.ixlerex.ui.signup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class SignUpGeneralFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag used for the listener-missing error logs below.
     */
    public static final String TAG_MYSALON = SignUpGeneralFragment.class.getSimpleName() + "_MySalon";
    public static final String TAG_MESSAGES = SignUpGeneralFragment.class.getSimpleName() + "_MESSAGES";
    /**
     * Argument keys for the title, message and icon resource id read in onStart.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String ICON = "icon";
    private GeneralSignUpListener generalSignUpListener;
    private Views viewSignIn;

    public SignUpGeneralFragment() {
        // Required empty public constructor
    }

    /**
     * Preset whose save-time title later makes the register and sign-in actions report "MySalon".
     */
    public static SignUpGeneralFragment newInstanceOnMySalon(Context mContext) {
        return SignUpGeneralFragment.newInstance(mContext.getString(R.string.save_time),
                mContext.getString(R.string.my_salon_reg_message), R.drawable.my_salon_register);
    }

    /**
     * Preset whose title differs from the save-time string, so actions report "MessagesPage".
     */
    public static SignUpGeneralFragment newInstanceOnMessages(Context mContext) {
        return SignUpGeneralFragment.newInstance(mContext.getString(R.string.stay_in_the_know),
                mContext.getString(R.string.messages_reg_message), R.drawable.message_blue_icon);
    }

    public static SignUpGeneralFragment newInstance(String title, String message, int icon) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putInt(ICON, icon);
        SignUpGeneralFragment commonUiFragment = new SignUpGeneralFragment();
        commonUiFragment.setArguments(args);
        return commonUiFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up_general, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewSignIn = new Views(view);
    }

    /**
     * Sets the listener only when the host implements it; otherwise it stays null and clicks just
     * log an error.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GeneralSignUpListener) {
            try
            {
                generalSignUpListener = (GeneralSignUpListener) context;
            }
            catch (ClassCastException ccee)
            {
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu run and the menu items can be
        // hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload assigns the listener only below API 23 (M).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof GeneralSignUpListener) {
                try
                {
                    generalSignUpListener = (GeneralSignUpListener) activity;
                }
                catch (ClassCastException ccee)
                {
                }
            }
        }
    }

    /**
     * Click listeners and content are applied on every start; without arguments, the title,
     * message and icon keep their layout values.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        viewSignIn.registerTextView.setOnClickListener(this);
        viewSignIn.notNowTextView.setOnClickListener(this);
        viewSignIn.signInTextView.setOnClickListener(this);
        if (args != null) {
            viewSignIn.setData(args.getString(TITLE), args.getString(MESSAGE), args.getInt(ICON));
        }
    }

    /**
     * Routing is by view id; any view that is neither register nor sign-in is treated as not now.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == viewSignIn.registerTextView.getId()) {
            onRegisterClicked();
        }else if (view.getId() == viewSignIn.signInTextView.getId()){
            onSignUpClicked();
        } else {
            onNotNowClicked();
        }
    }

    private void onRegisterClicked() {
        // Do analytics
        if (generalSignUpListener != null) {
            String openedFrom;
            // A title equal to the save_time string means "MySalon"; the messages preset's title,
            // for example, gives "MessagesPage".
            if(viewSignIn.titleTextView.getText().equals(getString(R.string.save_time))) {
                openedFrom = "MySalon";
            }else {
                openedFrom = "MessagesPage";
            }
            Map<String, Object> map = new HashMap<>();
            map.put("registeredFrom", openedFrom);
            // The analytics event is recorded before the registration screen opens, with
            // registeredFrom set to the source.
            AnalyticsTracker.trackAction("regis.registerButtonTapped", map);
            generalSignUpListener.openRegistration(openedFrom);
        } else {
            LogUtils.LOGE(TAG_MYSALON, "Listener null: generalSignUpListener is null");
        }
    }
    /**
     * Opens sign-in, reporting the same source as the register action but without an analytics
     * event.
     */
    private void onSignUpClicked() {
        if (generalSignUpListener != null) {
            String openedFrom;
            if(viewSignIn.titleTextView.getText().equals(getString(R.string.save_time))) {
                openedFrom = "MySalon";
            }else {
                openedFrom = "MessagesPage";
            }
            generalSignUpListener.openSignIn(openedFrom);
        } else {
            LogUtils.LOGE(TAG_MYSALON, "Listener null: generalSignUpListener is null");
        }
    }

    private void onNotNowClicked() {
        if (generalSignUpListener != null) {
            generalSignUpListener.notNowSelected();
        } else {
            LogUtils.LOGE(TAG_MYSALON, "Listener null: generalSignUpListener is null");
        }
    }

    /**
     * Items are hidden in both menu callbacks, so they stay hidden when the menu is created and
     * each time it is prepared.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(menu != null) {
            hideSearchItems(menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(menu != null) {
            hideSearchItems(menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Each item is looked up and hidden only if the current menu contains it, so menus without
     * some of these ids are handled.
     */
    public void hideSearchItems(Menu menu) {
        if(menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).setVisible(false);
        }
        if(menu.findItem(R.id.action_list) != null) {
            menu.findItem(R.id.action_list).setVisible(false);
        }
        if(menu.findItem(R.id.action_search_home) != null) {
            menu.findItem(R.id.action_search_home).setVisible(false);
        }
        if(menu.findItem(R.id.action_logout) != null){
            menu.findItem(R.id.action_logout).setVisible(false);
        }
    }

    static class Views {
        TextView titleTextView;
        TextView messageTextView;
        ImageView iconDrawable;
        TextView registerTextView;
        TextView notNowTextView;
        TextView signInTextView;
        public Views(View view) {
            titleTextView = (TextView) view.findViewById(R.id.text_title);
            messageTextView = (TextView) view.findViewById(R.id.text_message);
            iconDrawable = (ImageView) view.findViewById(R.id.image_icon);
            registerTextView = (TextView) view.findViewById(R.id.button_register);
            notNowTextView = (TextView) view.findViewById(R.id.button_not_now);
            signInTextView = (TextView) view.findViewById(R.id.button_sign_in);
            // Styles the sign-in label so its second string stands apart from the first.
            ViewUtils.doColorSizeSpanForSecondString(signInTextView.getContext().
                            getString(R.string.button_text_sign_in_message),
                    signInTextView.getContext().
                            getString(R.string.button_text_sign_in), signInTextView);
        }

        /**
         * icon must be a drawable resource id; it is resolved with the image view's context.
         */
        public void setData(String title, String message, int icon) {
            titleTextView.setText(title);
            messageTextView.setText(message);
            iconDrawable.setImageDrawable(ContextCompat.getDrawable(iconDrawable.getContext(), icon));
        }
    }
}
