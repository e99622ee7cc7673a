/*
 * Hosts the salon locator map as the base fragment of a drawer screen, and swaps check-in and
 * profile fragments into the same container above it, one back-stack entry at a time. Drawer
 * items, push-notification intents, search intents and results from the salon detail and
 * profile-edit screens all lead into the same display helpers. Those helpers check the current
 * fragment before replacing it. Analytics start and stop calls are paired in onStart and onStop.
 */
package com.ixlerex.ui.map;

import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.google.analytics.tracking.android.EasyTracker;
import com.ixlerex.R;
import com.ixlerex.RegisApplication;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.ui.RegisBaseDrawerCompactActivity;
import com.ixlerex.ui.WebViewActivity;
import com.ixlerex.ui.listeners.MySalonToggleClickListener;
import com.ixlerex.ui.profile.EditProfileActivity;
import com.ixlerex.ui.salon.MyCheckInsFragment;
import com.ixlerex.ui.salon.SalonDetailActivity;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisProfileManager;

public class SalonMapActivity extends RegisBaseDrawerCompactActivity {

    /**
     * Request codes let onActivityResult tell the salon detail screen (0) apart from the profile
     * editor (1).
     */
    private static int ACTIVITY_REQUEST_SALON_DETAIL = 0;
    private static int ACTIVITY_REQUEST_EDIT_PROFILE = 1;
    /**
     * Result code a salon detail screen can return to ask for the profile; onActivityResult acts
     * on it only once a profile exists.
     */
    public static int ACTIVITY_RESULT_CODE_DISPLAY_PROFILE = 10;

    /**
     * Intent extra keys shared by createIntentForMyCheckIns, onCreate and onNewIntent.
     */
    private static String DISPLAY_CHECK_IN_KEY = "display_check_ins";
    private static String NOTIFICATION_ID_KEY = "notification_id";

    /**
     * Builds the intent a check-in notification opens. The boolean extra asks onCreate or
     * onNewIntent to show My Check-Ins, the id lets them cancel that notification, and CLEAR_TOP
     * removes activities stacked above an existing instance of this screen in the task.
     */
    public static Intent createIntentForMyCheckIns(Context context, int notificationId) {
        Intent displayCheckInsIntent = new Intent(context, SalonMapActivity.class);
        displayCheckInsIntent.putExtra(DISPLAY_CHECK_IN_KEY, true);
        displayCheckInsIntent.putExtra(NOTIFICATION_ID_KEY, notificationId);
        displayCheckInsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return displayCheckInsIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.salon_map_activity);

        RegisApplication.trackAppStartupAnalytics();

        init();

        AppsFlyerLib.getInstance().startTracking(this.getApplication(),getResources().getString(R.string.af_trackingId));

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // locator itself; adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            setTitle("");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The locator is added without a back-stack entry, so it is the base that
            // displaySalonLocator and back navigation return to.
            SalonLocatorFragment salonLocatorFragment = SalonLocatorFragment.newInstance(false);
            fragmentTransaction.add(R.id.fragment_container, salonLocatorFragment);
            fragmentTransaction.commit();
        }

        // Each drawer entry gets its own listener; all except the style gallery close the drawer
        // before acting.
        mDrawerLayout.findViewById(R.id.drawer_view_profile)
                .setOnClickListener(new ViewProfileClickListener());
        mDrawerLayout.findViewById(R.id.drawerMyCheckIns)
                .setOnClickListener(new MyCheckInClickListener());

        mDrawerLayout.findViewById(R.id.drawerMySalon)
                .setOnClickListener(new MySalonClickListener());

        mDrawerLayout.findViewById(R.id.drawerSalonLocator)
                .setOnClickListener(new SalonLocatorClickListener());

        mDrawerLayout.findViewById(R.id.drawerStyleGallery)
                .setOnClickListener(new StyleGalleryClickListener());

        // Skipped on recreation so that a rotation doesn't cancel the notification or navigate
        // again for the same launch intent.
        if  (savedInstanceState == null && getIntent().getBooleanExtra(DISPLAY_CHECK_IN_KEY, false)) {
            // PUSH Message
            // Clear notification from notification center
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id defaults to 0 when absent. cancel is still called, but only a non-zero id is
            // counted as a launch from a notification.
            int notificationId = getIntent().getIntExtra(NOTIFICATION_ID_KEY, 0);
            notificationManager.cancel(notificationId);
            if (notificationId != 0) {
                AnalyticsTracker.trackAction("regis.appLaunchedFromNotification", null);
            }
            displayMyCheckIns();
        }
        // One-shot flag that is cleared before tracking, so each such launch is counted once.
        if (RegisPreferences.getAppOpenedFromNotification()) {
            RegisPreferences.setAppOpenedFromNotification(false);
            AnalyticsTracker.trackAction("regis.appLaunchedFromNotification", null);
        }

    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Search queries arrive here as new intents. They are forwarded only when the locator is
        // the visible fragment; otherwise they are dropped after the keyboard is hidden.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            hideKeyboard();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof SalonLocatorFragment) {
                ((SalonLocatorFragment) fragment).updateSearchAddress(query);
            }
        }
        // Unlike onCreate, this path tracks the notification launch even when the id extra is
        // missing and defaults to 0.
        if (intent.getBooleanExtra(DISPLAY_CHECK_IN_KEY, false)) {
            // PUSH Message
            // Clear notification from notification center
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getIntExtra(NOTIFICATION_ID_KEY, 0));
            AnalyticsTracker.trackAction("regis.appLaunchedFromNotification", null);
            displayMyCheckIns();
        }
    }

    /*
        Method to track Local Analytics activity start
     */
    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);

    }

    @Override
    public void onStop() {
        // Pairs with activityStart in onStart so the tracker sees each visible period end.
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Opens salon detail for a result, so a check-in or a profile request made there is handled in
     * onActivityResult. The salon must have a non-null store id.
     */
    public void displaySalonDetails(StoreDetail salon, float distance, String openingFrom) {
        startActivityForResult(SalonDetailActivity
                .createIntent(this, salon.getStoreID().toString(), distance, openingFrom),
                ACTIVITY_REQUEST_SALON_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From salon detail, RESULT_OK leads to My Check-Ins, and the custom profile code leads to
        // the profile only if a profile has been created.
        if (requestCode == ACTIVITY_REQUEST_SALON_DETAIL) {
            if (resultCode == RESULT_OK) {
                displayMyCheckIns();
            }
            if (resultCode == ACTIVITY_RESULT_CODE_DISPLAY_PROFILE &&
                    RegisProfileManager.isProfileCreated()) {
                displayProfileScreen();
            }
        }
        // Returning from the profile editor shows the profile only when a profile now exists, so
        // cancelling creation leaves the current fragment in place.
        if (requestCode == ACTIVITY_REQUEST_EDIT_PROFILE &&
                RegisProfileManager.isProfileCreated()) {
            displayProfileScreen();
        }
    }

    /**
     * The toggle listener receives the current container fragment so it can refresh that screen;
     * the drawer's My Salon entry is then updated to match the new favourite.
     */
    public void updateFavoriteIcon(View view, StoreDetail salon, AnalyticsTracker.Source source) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        MySalonToggleClickListener.onClick(view,salon,source,fragment);
        updateDrawerMySalon();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // The locator gets first say and consumes back by returning true. Any other fragment, or a
        // back press the locator didn't consume, resets the title and uses the default back
        // handling.
        if (!(fragment instanceof SalonLocatorFragment) ||
                !(((SalonLocatorFragment) fragment).onBackPressed())) {
            setTitle("");
            super.onBackPressed();
        }
    }

    /**
     * Clears the back stack, then replaces the container content with a single back-stack entry so
     * that back returns to the locator. popBackStack is asynchronous, so the count stays fixed
     * during the loop and one pop is queued per entry. For example, with check-ins showing (1
     * entry), opening the profile queues one pop and then the replace, leaving one entry.
     */
    private void addFragmentToContainer(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Returns to the locator by popping every back-stack entry, which exposes the base fragment
     * added in onCreate.
     */
    public void displaySalonLocator() {
        setTitle("");
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Does nothing when check-ins are already showing, which keeps repeated taps or notifications
     * from stacking duplicates.
     */
    private void displayMyCheckIns() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (!(currentFragment instanceof MyCheckInsFragment)) {
            setTitle(getString(R.string.actionbar_title_my_check_ins));
            addFragmentToContainer(new MyCheckInsFragment());
        }
    }

    /**
     * Same guard as displayMyCheckIns, applied to the profile fragment.
     */
    private void displayProfileScreen() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (!(currentFragment instanceof ProfileHomeFragment)) {
            setTitle(getString(R.string.actionbar_title_profile));
            addFragmentToContainer(new ProfileHomeFragment());
        }
    }

    private class ViewProfileClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mDrawerLayout.closeDrawer(mDrawerContainer);
            // Without a profile, the editor is opened for a result, and onActivityResult then
            // shows the profile if one was created.
            if (RegisProfileManager.isProfileCreated()) {
                displayProfileScreen();
            } else {
                startActivityForResult(new Intent(SalonMapActivity.this, EditProfileActivity.class),
                        ACTIVITY_REQUEST_EDIT_PROFILE);
            }
        }
    }

    private class MyCheckInClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mDrawerLayout.closeDrawer(mDrawerContainer);
            displayMyCheckIns();
        }
    }

    private class MySalonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mDrawerLayout.closeDrawer(mDrawerContainer);
            // Opens detail for the stored favourite store id with the source label "Drawer"; its
            // result is handled the same way as one started from the map.
            String storeID = RegisPreferences.getFavStoreIDPref();
            startActivityForResult(SalonDetailActivity.
                    createIntent(SalonMapActivity.this,storeID, "Drawer"), ACTIVITY_REQUEST_SALON_DETAIL);
            AnalyticsTracker.trackViewFavoriteSalon(storeID);
            if (RegisPreferences.getCheckedInSalon()==null){
            }
        }
    }

    private class SalonLocatorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mDrawerLayout.closeDrawer(mDrawerContainer);
            displaySalonLocator();
        }
    }

    private class StyleGalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the style gallery in a web view, passing its title and URL as extras.
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.actionbar_title_style_gallery));
            intent.putExtra("url", getString(R.string.style_gallery_url));
            startActivity(intent);
        }
    }


}
