/*
 * Shows one salon card on the home screen; its mode is fixed by a salon key from its arguments:
 * checked-in, nearest, my salon, or a prompt when the salon is unavailable. The parent
 * HomeFragment pushes a StoreDetail in through setSalonDetail, which may arrive before or after
 * the view exists. Both that path and onViewCreated lead to updateSalonDetailUI, which fills the
 * card through a SalonDisplayUtil view holder cached in the card view's tag. The detail, call and
 * favourite buttons route to RegisMainActivity. The favourite icon opens a sign-in popup or a
 * confirmation dialog, whose callbacks come back to this fragment with request codes that tell
 * favouriting from un-favouriting.
 */
package com.ixlerex.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.ui.listeners.CardFragmentInteractionListener;
import com.ixlerex.ui.view.CustomDialogFragment;
import com.ixlerex.ui.view.HomeScreenFavouritePopupFragment;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.IntentBuilder;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.NetworkUtils;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.SalonDisplayUtil;
import com.ixlerex.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Salon card shown inside HomeFragment, configured by its salon key.
 */
public class HomeScreenCardFragment extends Fragment implements HomeScreenFavouritePopupFragment.PopUpClickListener, CustomDialogFragment.CustomDialogListener {

    /**
     * Arguments key under which newInstance stores the card mode; the public constants below are
     * the mode values compared in updateSalonDetailUI.
     */
    private static final String SALON_KEY = "salon";
    public static final String CHECKED_IN_SALON = "checkedInSalon";
    public static final String NEAREST_SALON = "nearestSalon";
    public static final String MY_SALON = "mySalon";
    public static final String SALON_UNAVAILABLE = "salonUnavailable";
    /**
     * Request codes passed to CustomDialogFragment and returned in yesSelected to tell which
     * favourite dialog was answered.
     */
    private static final int REQUEST_SIGNED_IN_UN_FAVOURITING = 0;
    private static final int REQUEST_SIGNED_IN_FAVOURITING = 1;
    /**
     * Fallback name in the favourite prompt when the store has neither a title nor a store name.
     */
    private static final String THIS_STORE = "this store";
    private String salonKey;
    private StoreDetail storeDetail;
    /**
     * Set in onViewCreated and null before it, which setSalonDetail and showNoNearbySalon check
     * before touching views.
     */
    View rootView;
    /**
     * The favourite icon last tapped, kept so yesSelected can hand it to updateFavoriteIcon once
     * the user confirms.
     */
    View favouriteButtonView;
    /**
     * Set in onCreate only when the parent is a HomeFragment; the location-permission button
     * depends on it.
     */
    CardFragmentInteractionListener cardFragmentInteractionListener;
    /**
     * The fragment itself, given to each CustomDialogFragment so its answers arrive in yesSelected
     * and noSelected.
     */
    CustomDialogFragment.CustomDialogListener listener = this;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param SalonKey the kind of salon this card shows
     * @return A new instance of fragment CardFragment.
     */
    public static HomeScreenCardFragment newInstance(String SalonKey) {

        HomeScreenCardFragment fragment = new HomeScreenCardFragment();
        Bundle args = new Bundle();
        args.putString(SALON_KEY, SalonKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor so the framework can recreate the fragment; all state comes from
     * the arguments set by newInstance.
     */
    public HomeScreenCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // salonKey stays null without arguments, and updateSalonDetailUI calls equals on it,
            // so the fragment has to be created through newInstance.
            salonKey = getArguments().getString(SALON_KEY);
        }
        // onAttachFragment is called by hand with the parent, so the listener is wired from the
        // parent HomeFragment rather than from an attached child.
        onAttachFragment(getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_home_screen_card, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is kept so that salon data arriving later through setSalonDetail can be drawn
        // into it.
        this.rootView = view;
        updateSalonDetailUI(rootView);
        LogUtils.LOGFLOWCHECK("On ViewCreated is called");
    }

    public void setSalonDetail(StoreDetail salon) {
        // The data is stored even before the view exists; onViewCreated then draws it.
        storeDetail = salon;
        // May be called before the view exists, so a null view has to be handled
        if (storeDetail != null) {
            LogUtils.LOGFLOWCHECK("Setting salon details: " + salon.getStoreName());
            if (rootView != null) {
                updateSalonDetailUI(rootView);
            }
        } else {
            LogUtils.LOGFLOWCHECK("Setting salon details to null");
        }
    }

    /**
     * Refreshing hours takes no separate path: the whole card is redrawn from the new StoreDetail.
     */
    public void setSalonDetailToRefreshHours(StoreDetail salon) {
        setSalonDetail(salon);
    }

    /**
     * Swaps the salon card for the no-nearby-salon card and wires its button to switch the main
     * activity to tab 2; does nothing while the view is null.
     */
    public void showNoNearbySalon() {
        if(rootView != null) {
            View rootView = this.rootView; // functionally final
            rootView.findViewById(R.id.homeScreenCard).setVisibility(View.GONE);
            final View inflatedView = rootView.findViewById(R.id.no_nearby_salon_card);
            inflatedView.setVisibility(View.VISIBLE);
            TextView cardTitle = (TextView) inflatedView.findViewById(R.id.no_nearby_salons_textview);
            TextView cardText = (TextView) inflatedView.findViewById(R.id.click_to_find_textview);
            cardTitle.setText(R.string.no_nearby_salons);
            cardText.setText(R.string.click_to_search);
            ((TextView) inflatedView.findViewById(R.id.detailBtn)).setText(R.string.find_salon_button);
            inflatedView.findViewById(R.id.detailBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RegisMainActivity) getParentFragment().getActivity()).switchTab(2);
                }
            });
        }
    }

    /**
     * Reuses the placeholder card from showNoNearbySalon, but with location-denied texts, text
     * margins of 1dp above and 5dp below, and a button that asks the parent for location
     * permission.
     */
    public void showUnavailableSalon(View rootView) {
        if (rootView != null) {
            rootView.findViewById(R.id.homeScreenCard).setVisibility(View.GONE);
            final View inflatedView = rootView.findViewById(R.id.no_nearby_salon_card);
            inflatedView.setVisibility(View.VISIBLE);
            TextView cardTitle = (TextView) inflatedView.findViewById(R.id.no_nearby_salons_textview);
            TextView cardText = (TextView) inflatedView.findViewById(R.id.click_to_find_textview);
            // The cast requires the text view's parent in the layout to be a RelativeLayout; any
            // other parent type throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardText.getLayoutParams();
            layoutParams.setMargins(0, ViewUtils.dpToPx(1, getContext()), 0, ViewUtils.dpToPx(5, getContext()));
            cardText.setLayoutParams(layoutParams);
            cardTitle.setText(R.string.location_denied_heading);
            cardText.setText(R.string.location_denied_line_one);
            ((TextView) inflatedView.findViewById(R.id.detailBtn)).setText(R.string.location_denied_button);
            inflatedView.findViewById(R.id.detailBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardFragmentInteractionListener.requestLocationPermission();
                }
            });
        }
    }

    public StoreDetail getSalonDetail() {
        return storeDetail;
    }

    /**
     * Redraws the card for the current salonKey and storeDetail; it runs from both onViewCreated
     * and setSalonDetail, so either may be missing.
     */
    public void updateSalonDetailUI(View rootView) {
        LogUtils.LOGFLOWCHECK("In updateSalonDetailUI with salonKey: " + salonKey);
        // The unavailable prompt is shown first, but the method goes on, so with a non-null
        // storeDetail the wait-time and progress steps at the end still run for this key.
        if (salonKey.equals(SALON_UNAVAILABLE)) {
            showUnavailableSalon(rootView);
        }
        // Nothing is filled until both data and view exist, so whichever of setSalonDetail and
        // onViewCreated comes second does the work.
        if (getSalonDetail() != null && rootView != null) {
            final View progressView = rootView.findViewById(R.id.homeScreenCard);
            // The view holder is cached in the card view's tag, so repeated redraws look up the
            // child views only once.
            SalonDisplayUtil.SalonDetailViewHolder holder = (SalonDisplayUtil.SalonDetailViewHolder) progressView.getTag();
            if (holder == null) {
                holder = new SalonDisplayUtil.SalonDetailViewHolder(progressView);
                progressView.setTag(holder);
            }

            if (salonKey.equals(MY_SALON) || salonKey.equals(NEAREST_SALON) || salonKey.equals(CHECKED_IN_SALON)) {
                progressView.setVisibility(View.VISIBLE);
                // A NullPointerException while applying the salon and its distance is logged
                // rather than raised, so the buttons below are still wired.
                try {
                    SalonDisplayUtil.updateView(holder, storeDetail,
                            ((HomeFragment) getParentFragment()).getReferenceDistance(storeDetail), true);
                } catch (NullPointerException ex) {
                    LogUtils.LOGD("HomeScreenCardFragment", "Holder or salon passed as null");
                }
                holder.textOpenTil.setText(storeDetail.getOpenTilString());
                progressView.findViewById(R.id.detailBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The distance is read from the parent when the button is tapped, not when
                        // the card was drawn; without a store id the tap does nothing.
                        float distance = ((HomeFragment) getParentFragment()).getReferenceDistance(storeDetail);
                        if (storeDetail != null && storeDetail.getStoreID() != null) {
                            ((RegisMainActivity) getParentFragment().getActivity()).displaySalonDetails(storeDetail.getStoreID().toString(), distance, "Home", false);
                        }
                    }
                });
                progressView.findViewById(R.id.buttonCall).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the dial intent and the analytics event happen only when the device
                        // can place calls.
                        if (NetworkUtils.canMakePhoneCalls(getContext())) {
                            startActivity(IntentBuilder.buildCallSalonIntent(storeDetail.getPhonenumber()));
                            AnalyticsTracker.trackCallSalon(storeDetail.getStoreID().toString(),
                                    AnalyticsTracker.Source.HOME, "Home");
                        }
                    }
                });

                holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembered for yesSelected, which updates this icon after the user
                        // confirms.
                        favouriteButtonView = v;

                        // A signed-out user's salon is stored in preferences for the favourite
                        // screen before the sign-in popup opens.
                        if (storeDetail != null && RegisPreferences.getProfileId() == null) {
                            RegisPreferences.setSalonForFavScreen(storeDetail);
                        }

                        // Three cases: signed out opens the register or sign-in popup, an already
                        // selected icon asks to confirm un-favouriting, and otherwise a favourite
                        // confirmation names the salon.
                        if (RegisPreferences.getProfileId() == null) {
                            setUpDialog();
                        } else if (v.isSelected()) {
                            CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(getString(R.string.fav_salon_popup_logged_changing_fav), getString(R.string.fav_salon_popup_account), getString(R.string.fav_salon_popup_cancel), REQUEST_SIGNED_IN_UN_FAVOURITING);
                            customDialogFragment.setListener(listener);
                            customDialogFragment.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragmentUnFavourite");
                        } else {
                            // Title is preferred over store name, with a fixed fallback; a store
                            // with no title but the name X is shown as X.
                            String salonName = THIS_STORE;
                            if (storeDetail.getTitle() != null) {
                                salonName = storeDetail.getTitle();
                            } else if (storeDetail.getStoreName() != null) {
                                salonName = storeDetail.getStoreName();
                            }
                            CustomDialogFragment customDialogFragment = CustomDialogFragment.newInstance(String.format(getString(R.string.fav_salon_pop_up_message), salonName), getActivity().getString(R.string.fa_salon_pop_up_positive_btn_text), getActivity().getString(R.string.fav_salon_pop_up_negative_btn_text), REQUEST_SIGNED_IN_FAVOURITING);
                            customDialogFragment.setListener(listener);
                            customDialogFragment.show(getActivity().getFragmentManager().beginTransaction(), "CustomDialogFragmentFavourite");
                        }
                    }
                });
            }

            // Per-key touches: the nearest card hides the check-in header and shows a nearest
            // label, and the checked-in card shows the header and relabels the detail button.
            if (salonKey.equals(NEAREST_SALON)) {
                holder.textCheckInConfirmationHeader.setVisibility(View.GONE);
                holder.mySalonLabel.setVisibility(View.VISIBLE);
                holder.mySalonLabel.setText(R.string.nearest_salon);
            } else if (salonKey.equals(CHECKED_IN_SALON)) {
                holder.textCheckInConfirmationHeader.setVisibility(View.VISIBLE);
                TextView detailsButton = (TextView) progressView.findViewById(R.id.detailBtn);
                detailsButton.setText(R.string.view_details);
            }

            // For every key, a store without a valid wait time gets a call button in place of the
            // detail button.
            if (!storeDetail.hasValidWaitTime()) {
                progressView.findViewById(R.id.detailBtn).setVisibility(View.GONE);
                progressView.findViewById(R.id.buttonCall).setVisibility(View.VISIBLE);
                ((TextView) progressView.findViewById(R.id.buttonCall)).setText(R.string.callSalon);
            }
            LogUtils.LOGFLOWCHECK("Setting Progress to gone");
            // Only here is the loading indicator swapped for the card content, so a card with no
            // data keeps showing progress.
            progressView.findViewById(R.id.progress).setVisibility(View.GONE);
            progressView.findViewById(R.id.cardContent).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The popup's buttons come back through registerClicked, signInClicked and cancelClicked; it
     * is shown through the activity's platform fragment manager.
     */
    public void setUpDialog() {
        HomeScreenFavouritePopupFragment homeScreenFavouritePopupFragment = HomeScreenFavouritePopupFragment.newInstance();
        homeScreenFavouritePopupFragment.setListener(this);
        homeScreenFavouritePopupFragment.show(getActivity().getFragmentManager().beginTransaction(), "FavouriteIconPopup");
    }


    @Override
    public void registerClicked(int requestID) {

        Map<String, Object> requiredContext = new HashMap<>();

        requiredContext.put("registeredFrom", "Home");
        AnalyticsTracker.trackAction("regis.registerButtonTapped", requiredContext);

        // A pending unregistered check-in carries its data and this store into registration;
        // otherwise registration opens with only the source name.
        if (RegisPreferences.getCheckedInSalon() != null && RegisPreferences.getUnregisteredCheckInData() != null) {
            ((RegisMainActivity) getActivity()).openRegistration(RegisPreferences.getUnregisteredCheckInData(), storeDetail, "Home");
        } else {
            ((RegisMainActivity) getActivity()).openRegistration("Home");
        }
    }

    @Override
    public void signInClicked(int requestID) {
        ((RegisMainActivity) getActivity()).openSignIn("Home");
    }

    /**
     * Cancelling the popup leaves the favourite unchanged.
     */
    @Override
    public void cancelClicked(int requestID) {

    }

    @Override
    public void yesSelected(int requestCode) {
        // Un-favouriting is not done here: the user is sent to tab 4; favouriting updates the icon
        // and the parent's pager, and only when the store has an id.
        if (requestCode == REQUEST_SIGNED_IN_UN_FAVOURITING) {
            ((RegisMainActivity) getActivity()).switchTab(4);
        } else if (requestCode == REQUEST_SIGNED_IN_FAVOURITING) {
            if (storeDetail.getStoreID() != null) {
                ((RegisMainActivity) getActivity()).updateFavoriteIcon(favouriteButtonView, storeDetail, AnalyticsTracker.Source.SALON_DETAIL);
                ((HomeFragment) getParentFragment()).refreshViewPager(storeDetail);
            }
        }
    }

    @Override
    public void noSelected(int requestCode) {

    }


    /**
     * Card Fragment interaction listener passed via parent fragment
     *
     * @param fragment fragment being attached
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only a HomeFragment parent supplies the listener, and the cast requires it to implement
        // CardFragmentInteractionListener.
        if (fragment instanceof HomeFragment) {
            cardFragmentInteractionListener = (CardFragmentInteractionListener) fragment;
        }
    }

    public String getSalonKey() {
        return SALON_KEY;
    }

    public boolean isCheckedInSalonType() {
        // False for a null or empty key; otherwise true only for the checked-in mode.
        return !TextUtils.isEmpty(salonKey) ? salonKey.equals(CHECKED_IN_SALON) : false;
    }
}
