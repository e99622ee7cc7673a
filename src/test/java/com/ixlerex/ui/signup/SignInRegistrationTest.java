/*
 * Covers sign-in, registration, password reset, form validation and token renewal, with replies
 * from StubServerRule's server. setUp fixes the device location and builds RegisMainActivity, from
 * which the helpers open the sign-up screen and build it from the recorded intent. Results are
 * read from the message dialog through dialogText and from RegisPreferences. Those preferences
 * keep the profile id, favourite store and token between steps.
 */
package com.ixlerex.ui.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.StubServerRule;
import com.ixlerex.data.UserDetails;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.GuestDetailLoader;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.WebViewActivity;
import com.ixlerex.ui.favoritesalon.AddFavoriteActivity;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.ValidationUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SignInRegistrationTest {

    /**
     * A field so expiredTokenIsRenewedAndTheRequestRetried can reach its server.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    private Application app;
    private RegisMainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubServerRule.placeDeviceAt(39.7402, -104.9730);
        main = Robolectric.buildActivity(RegisMainActivity.class).setup().get();
    }

    /** Waits for the app's message dialog, returns its text and dismisses it. */
    private static String dialogText(final Activity activity) throws Exception {
        // The message dialog is a platform DialogFragment, so it is looked up in the activity's
        // platform fragment manager, not the support one.
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getFragmentManager().findFragmentByTag("CustomDialogFragment") != null;
            }
        });
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CustomDialogFragment");
        // Idling lets the dialog's views settle before the message is read.
        ShadowLooper.idleMainLooper();
        String text = ((TextView) dialog.getDialog().findViewById(R.id.messageLabel)).getText().toString();
        dialog.getDialog().findViewById(R.id.button_positive_custom_dialog).performClick();
        // The second idle lets the dismissal finish, so a later call waits for a new dialog
        // instead of finding this one again, as registeringAKnownEmailOffersSignIn needs when
        // reading two in a row.
        ShadowLooper.idleMainLooper();
        return text;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private RegisSignUpActivity openSignIn() {
        main.openSignIn("Account");
        // openSignIn only records the start, so the screen is built from that intent.
        return Robolectric.buildActivity(RegisSignUpActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private String signIn(String email, String password) throws Exception {
        RegisSignUpActivity signUp = openSignIn();
        type(signUp, R.id.email_edit_text, email);
        type(signUp, R.id.password_edit_text, password);
        signUp.findViewById(R.id.button_next).performClick();
        return dialogText(signUp);
    }

    /** Fills in and sends the registration form that the main screen opened. */
    private RegisSignUpActivity register(String first, String last, String email, String password, String phone) {
        // Precondition: the main screen has just started the sign-up screen; the form is sent
        // without waiting for any reply.
        RegisSignUpActivity signUp = Robolectric.buildActivity(RegisSignUpActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        type(signUp, R.id.fname_edit_text, first);
        type(signUp, R.id.lname_edit_text, last);
        type(signUp, R.id.email_edit_text, email);
        type(signUp, R.id.password_edit_text, password);
        type(signUp, R.id.phone_edit_text, phone);
        signUp.findViewById(R.id.button_next).performClick();
        return signUp;
    }

    private static String linkTarget(Activity activity, TextView links, int index) {
        ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[index].onClick(links);
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("url");
    }

    @Test
    public void registerFromPromptThenSignIn() throws Exception {
        // Tab 3 holds the register button used next.
        main.switchTab(3);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.button_register).performClick();
        final RegisSignUpActivity signUp = register("John", "Smith", "John.Smith@example.com", "Secret123", "3035550123");
        // The first dialog after registering is dismissed unread; then the test waits for sign-up
        // to start its next screen, AddFavoriteActivity.
        dialogText(signUp);
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(signUp).peekNextStartedActivity() != null;
            }
        });
        final AddFavoriteActivity add = Robolectric.buildActivity(AddFavoriteActivity.class,
                Shadows.shadowOf(signUp).getNextStartedActivity()).setup().get();
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) add.findViewById(android.R.id.list);
                return list != null && list.getChildCount() > 0;
            }
        });
        ((ListView) add.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.parent_row).performClick();
        // After the row's dialog is dismissed, the yes button must be shown before the links and
        // the button are used.
        dialogText(add);
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.findViewById(R.id.button_yes) != null && add.findViewById(R.id.button_yes).isShown();
            }
        });
        TextView links = (TextView) add.findViewById(R.id.textview_privacy);
        assertEquals(app.getString(R.string.privacy_policy_url), linkTarget(add, links, 0));
        assertEquals(app.getString(R.string.terms_of_use_url), linkTarget(add, links, 1));
        add.findViewById(R.id.button_yes).performClick();
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.getSupportFragmentManager().findFragmentByTag(RegistrationDoneFragment.TAG) != null;
            }
        });
        // The profile id after registration, compared after signing in again.
        String profileId = RegisPreferences.getProfileId();

        RegisPreferences.clearRegistrationDetails();
        RegisPreferences.clearFavStoreDetails();
        // With the stored registration and favourite store cleared, the values checked afterwards
        // can only come from this sign-in, which accepts the lower-case form of the email
        // registered with capitals.
        assertEquals(app.getString(R.string.sign_in_successful_message), signIn("john.smith@example.com", "Secret123"));
        assertEquals(profileId, RegisPreferences.getProfileId());
        assertEquals("1002", RegisPreferences.getFavStoreIDPref());
    }

    @Test
    public void registeringAKnownEmailOffersSignIn() throws Exception {
        main.openRegistration("Account");
        RegisSignUpActivity signUp = register("Jane", "Doe", "Jane.Doe@example.com", "Passw0rd!", "3035550199");
        dialogText(signUp);
        // The first dialog is dismissed unread; the second says the profile exists, the email
        // field holds the address in lower case, and SignInFragment is shown.
        assertEquals(app.getString(R.string.profile_exists), dialogText(signUp));
        assertEquals("jane.doe@example.com", ((EditText) signUp.findViewById(R.id.email_edit_text)).getText().toString());
        assertTrue(signUp.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SignInFragment);
    }

    @Test
    public void refusedSignInShowsTheMessageForTheServersCode() throws Exception {
        assertEquals(app.getString(R.string.error_unexpected_generic), signIn("jane.doe@example.com", "Wrong0000"));
        // A refused sign-in leaves no profile id stored.
        assertNull(RegisPreferences.getProfileId());
        assertEquals(app.getString(R.string.error_unexpected_generic), signIn("nobody@example.com", "Passw0rd!"));
        // The same email and password give a different message on the next attempt, so the text
        // follows the code the server returns each time, not the input.
        assertEquals(app.getString(R.string.general_guest_add_error), signIn("nobody@example.com", "Passw0rd!"));
    }

    @Test
    public void forgotPasswordFromSignIn() throws Exception {
        RegisSignUpActivity signUp = openSignIn();
        signUp.findViewById(R.id.forgot_password_label).performClick();
        // Idling lets the form switch to password reset before the email is typed.
        ShadowLooper.idleMainLooper();
        type(signUp, R.id.email_edit_text, "jane.doe@example.com");
        signUp.findViewById(R.id.button_next).performClick();
        assertEquals(app.getString(R.string.dialog_forgot_password_success_alert_message), dialogText(signUp));
    }

    @Test
    public void formRules() {
        assertTrue(ValidationUtil.validateEmail("jane.doe@example.com"));
        assertFalse(ValidationUtil.validateEmail("jane.doe@example"));
        // Eight characters with a digit pass; seven characters, no digit or thirty characters
        // fail.
        assertTrue(ValidationUtil.validatePassword("Passw0rd"));
        assertFalse(ValidationUtil.validatePassword("Passw0r"));
        assertFalse(ValidationUtil.validatePassword("Password"));
        assertFalse(ValidationUtil.validatePassword("Passw0rd-Passw0rd-Passw0rd-123"));
        // A formatted ten-digit phone passes and nine digits fail; a name field needs at least two
        // characters.
        assertTrue(ValidationUtil.validatePhoneNumber("(303) 555-0123"));
        assertFalse(ValidationUtil.validatePhoneNumber("303-555-012"));
        assertTrue(ValidationUtil.validateEditText("Al"));
        assertFalse(ValidationUtil.validateEditText("A"));
    }

    @Test
    public void expiredTokenIsRenewedAndTheRequestRetried() throws Exception {
        // Signs in through the rule, which answers with response code 000, and keeps the token so
        // a change can be seen.
        assertEquals("000", StubServerRule.signIn("Passw0rd!"));
        String token = RegisPreferences.getUpdatedToken();
        stub.server.expireAllTokens();

        // With every token expired, loadInBackground runs the loader on the test thread; it must
        // still get code 000 and Jane's details, and a new token must be stored.
        LoaderResult<UserDetails> details = new GuestDetailLoader(app).loadInBackground();
        assertEquals("000", details.getData().getResponseCode());
        assertEquals("Jane", details.getData().getBody().get(0).getFirstName());
        assertNotEquals(token, RegisPreferences.getUpdatedToken());
    }
}
