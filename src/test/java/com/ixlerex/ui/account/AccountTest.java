/*
 * Each test starts signed in as the seeded guest, with the main activity on the account tab, and
 * drives screens by clicking view ids and pumping the main looper. Effects at the server are
 * checked by fetching the profile again with GuestDetailLoader; effects on screen are checked by
 * reading the texts the fragments show. The helpers share the one activity field: top gives the
 * fragment in the main container, and dialog finds the first framework DialogFragment, whose
 * appearance waitForDialog takes as the sign that a request has finished.
 */
package com.ixlerex.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.StubServerRule;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.Guest;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.Subscription;
import com.ixlerex.data.UserDetailBody;
import com.ixlerex.network.HttpError;
import com.ixlerex.task.GuestDetailLoader;
import com.ixlerex.task.PreferenceUpdateServiceTask;
import com.ixlerex.task.TaskResultListener;
import com.ixlerex.ui.GooglePlayLicenseActivity;
import com.ixlerex.ui.LegalNoticeLicenseActivity;
import com.ixlerex.ui.LegalNoticesActivity;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.WebViewActivity;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.RegisProfileManager;
import com.ixlerex.util.RegisUserProfileManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The account tab's jobs, signed in as the seeded guest against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private RegisMainActivity activity;

    @Before
    public void signInAndOpenAccount() {
        // Sign-in must come before the activity is built so it starts with the stored account; the
        // idle lets the tab switch's transaction run.
        assertTrue(StubServerRule.signIn());
        activity = Robolectric.buildActivity(RegisMainActivity.class).setup().get();
        activity.switchTab(RegisMainActivity.TAB_ACCOUNT);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A fresh fetch from the server, so tests see what was saved there rather than what the screen
     * holds.
     */
    private static com.ixlerex.data.UserDetails serverProfile() {
        return new GuestDetailLoader(RuntimeEnvironment.getApplication()).loadInBackground().getData();
    }

    /**
     * Changes as screens are pushed and popped, so callers read it again after each transition.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so posted work and fragment transactions have run before the next
     * step.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the text without idling; the following click pumps the looper.
     */
    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Looks in the framework fragment manager, not the support one; returns null when no dialog is
     * attached.
     */
    private DialogFragment dialog() {
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Any dialog satisfies the wait, so one left over from an earlier step would end it at once.
     */
    private void waitForDialog() throws Exception {
        StubServerRule.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dialog() != null;
            }
        });
    }

    @Test
    public void accountShowsGuestAndSalon() {
        assertEquals("Jane Doe", text(R.id.user_name_label));
        assertEquals("Larimer Square", text(R.id.textTitle));
    }

    /**
     * Clears the profile's gender and gives the favourite salon a one-line address, then switches
     * tabs away and back so the account view is rebuilt from the stored data.
     */
    @Test
    public void accountShowsProfileWithoutGenderAndSalonWithOneLineAddress() {
        UserDetailBody profile = RegisUserProfileManager.getUserProfile();
        profile.setGender(null);
        RegisUserProfileManager.setUserProfile(profile);
        // The stored salon is edited as JSON, adding a subtitle field, and read back as a
        // StoreDetail.
        JsonObject salon = new Gson().toJsonTree(RegisPreferences.getFavStoreDetailsPref()).getAsJsonObject();
        salon.addProperty("subtitle", "1430 Larimer St");
        RegisPreferences.setFavStoreDetailsPref(new Gson().fromJson(salon, StoreDetail.class));
        activity.switchTab(RegisMainActivity.TAB_HOME);
        activity.switchTab(RegisMainActivity.TAB_ACCOUNT);
        ShadowLooper.idleMainLooper();
        assertEquals("Jane Doe", text(R.id.user_name_label));
        // The address is shown upper-cased: "1430 Larimer St" appears as "1430 LARIMER ST".
        assertEquals("1430 LARIMER ST", text(R.id.textSubtitleAddr1));
    }

    @Test
    public void editedProfileReachesServerAndAccountTab() throws Exception {
        click(R.id.name_view_profile_label);
        final Fragment profile = top();
        // The first name appears only once the profile fetch has filled the form.
        StubServerRule.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Jane".equals(text(R.id.fname_edit_text));
            }
        });
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_profile));
        type(R.id.lname_edit_text, "Smith");
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The result dialog marks that the save request has finished, so the server can be asked.
        waitForDialog();
        assertEquals("Smith", serverProfile().getBody().get(0).getLastName());
        // Going back returns to the account tab, which must now show the new last name.
        activity.handleBackPress();
        ShadowLooper.idleMainLooper();
        assertEquals("Jane Smith", text(R.id.user_name_label));
    }

    @Test
    public void changedPasswordSignsInAndOldDoesNot() throws Exception {
        click(R.id.name_view_profile_label);
        click(R.id.button_change_password);
        type(R.id.old_password_edit_text, "Wrong0ne!");
        type(R.id.new_password_edit_text, "N3wPassw0rd!");
        click(R.id.button_submit);
        waitForDialog();
        // A wrong old password leaves the account unchanged, so the original password still signs
        // in.
        assertEquals("000", StubServerRule.signIn("Passw0rd!"));

        // Dismissed so the next waitForDialog waits for a new dialog instead of ending on this
        // one.
        dialog().dismiss();
        ShadowLooper.idleMainLooper();
        // The new password field still holds "N3wPassw0rd!" from the first attempt, so only the
        // old password is typed again.
        type(R.id.old_password_edit_text, "Passw0rd!");
        click(R.id.button_submit);
        waitForDialog();
        assertEquals("000", StubServerRule.signIn("N3wPassw0rd!"));
        // After the change the old password is rejected with some code other than "000".
        assertFalse("000".equals(StubServerRule.signIn("Passw0rd!")));
    }

    /** Opens the e-mail preferences once the profile has loaded, checks their title, taps the check box as often as given, then "Update", and waits for the screen to close. */
    private void updateEmailPreferences(int title, int toggles) throws Exception {
        click(R.id.name_view_profile_label);
        // The profile screen blocks touches until its fetch has filled the fields.
        StubServerRule.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Jane".equals(text(R.id.fname_edit_text));
            }
        });
        click(R.id.button_change_subscription);
        // The title shows which preference screen the favourite salon leads to.
        assertEquals(activity.getString(title), text(R.id.text_title));
        for (int i = 0; i < toggles; i++) {
            click(R.id.preference_check);
        }
        click(R.id.button_update);
        // The screen closes once the update has been sent, so the loop waits for another fragment
        // on top.
        StubServerRule.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !(top() instanceof EditEmailOptinFragment);
            }
        });
    }

    /**
     * Returns the opt-in flag of the subscription with that name from a fresh server fetch, or
     * null when none has it.
     */
    private static String storedOptIn(String name) {
        UserDetailBody body = serverProfile().getBody().get(0);
        for (Subscription subscription : body.getSubscriptions()) {
            if (subscription.getSubscriptionName().equals(name)) {
                return subscription.getOptInInd();
            }
        }
        return null;
    }

    @Test
    public void emailOptOutStartsFromStoredSubscription() throws Exception {
        updateEmailPreferences(R.string.email_communincation, 1);
        // The check box starts from the stored value, so one tap must leave "N" at the server.
        assertEquals("N", storedOptIn("Email"));
    }

    @Test
    public void emailOptInWithFranchiseFavouriteStoresFranchiseSet() throws Exception {
        // The franchise salon becomes the favourite at the server, as the heart does.
        final BaseModel[] updated = new BaseModel[1];
        // Makes salon 1003 the favourite at the server and stores the returned token, as signIn
        // does, before the e-mail screen is opened.
        new PreferenceUpdateServiceTask(activity, new TaskResultListener<BaseModel>() {
            public void handleNetworkRequestSuccess(BaseModel result) {
                RegisPreferences.setUpdatedToken(result.getToken());
                updated[0] = result;
            }

            public void handleNetworkRequestError(HttpError error) {
            }
        }, "1003", null).getUrlDataAndExecute();
        StubServerRule.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return updated[0] != null;
            }
        });
        // With a franchise favourite the screen is titled for haircut reminders; with no taps,
        // updating stores that reminder as opted in and the newsletter as opted out.
        updateEmailPreferences(R.string.haircut_reminders, 0);
        assertEquals("Y", storedOptIn("Fran HC Reminder"));
        assertEquals("N", storedOptIn("Email Newsletter"));
    }

    @Test
    public void addedGuestIsListedAndAddStopsAtFive() throws Exception {
        click(R.id.my_guests_label);
        click(R.id.button_add_another_guest);
        type(R.id.fname_edit_text, "Sam");
        type(R.id.lname_edit_text, "Doe");
        ((ListView) activity.findViewById(R.id.list_select_service)).performItemClick(null, 1, 1);
        click(R.id.button_add_guest);
        StubServerRule.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return top() instanceof MyGuestsFragment;
            }
        });
        ListView guests = (ListView) activity.findViewById(R.id.guest_list);
        assertEquals("Sam Doe", ((Guest) guests.getAdapter().getItem(0)).getFullName());
        // With one guest the add button stays enabled.
        assertTrue(activity.findViewById(R.id.button_add_another_guest).isEnabled());

        ArrayList<String> services = new ArrayList<>();
        services.add("Shampoo");
        for (String name : new String[]{"Ann", "Bob", "Cal", "Dee"}) {
            // These four are added only to the local profile, making five guests in all; reopening
            // the list reads them from there.
            RegisProfileManager.addUsersGuest(new Guest(name, "Doe", services, "3035550199", true));
        }
        activity.openMyGuestsScreen();
        ShadowLooper.idleMainLooper();
        // At five guests the add button is disabled.
        assertFalse(activity.findViewById(R.id.button_add_another_guest).isEnabled());
    }

    @Test
    public void logoutClearsStoredAccount() {
        top().onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        ShadowLooper.idleMainLooper();
        // Confirms logout in the dialog; the idle lets the sign-out steps run before the checks.
        dialog().getDialog().findViewById(R.id.button_positive_custom_dialog).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(RegisPreferences.getProfileId());
        assertNull(RegisPreferences.getFavStoreIDPref());
        // With the account cleared the tab shows the registration view instead.
        assertTrue(activity.findViewById(R.id.register_container).isShown());
    }

    @Test
    public void legalPagesAndRateLinkOpen() {
        ShadowActivity main = Shadows.shadowOf(activity);
        click(R.id.rate_the_app_label);
        // The rate link opens the Play Store details page for this package.
        assertEquals("market://details?id=" + activity.getPackageName(), main.getNextStartedActivity().getDataString());
        click(R.id.legal_label);
        click(R.id.terms_of_use_label);
        Intent web = main.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Terms of use open in WebViewActivity with the URL from resources as the "url" extra.
        assertEquals(activity.getString(R.string.terms_of_use_url), web.getStringExtra("url"));

        // Built as a separate activity, since clicks on the legal label only record the intent
        // that would start it.
        LegalNoticesActivity notices = Robolectric.buildActivity(LegalNoticesActivity.class).setup().get();
        notices.findViewById(R.id.googlePlay).performClick();
        assertEquals(GooglePlayLicenseActivity.class.getName(),
                Shadows.shadowOf(notices).getNextStartedActivity().getComponent().getClassName());
        notices.findViewById(R.id.gson).performClick();
        // Built from the intent the Gson row started, so the licence text it shows is the one that
        // row asks for.
        LegalNoticeLicenseActivity licence = Robolectric.buildActivity(LegalNoticeLicenseActivity.class,
                Shadows.shadowOf(notices).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) licence.findViewById(R.id.legal_text_view)).getText().toString().contains("Apache License"));
    }
}
