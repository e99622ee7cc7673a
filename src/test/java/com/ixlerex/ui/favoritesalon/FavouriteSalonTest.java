/*
 * Robolectric tests of choosing a favourite salon, run against the StubServerRule server with the
 * device placed at one salon. Views are found by walking the hierarchy, and the app's custom
 * dialogs are confirmed through their positive button. Each test then polls the favourite stored
 * on the server, read back over HTTP, or the app's local preferences until they hold the expected
 * id. Loading and saving finish at times the test cannot know, so checks of remote or loaded state
 * go through StubServerRule.waitUntil.
 */
package com.ixlerex.ui.favoritesalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlerex.R;
import com.ixlerex.StubServerRule;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.ui.HomeScreenCardFragment;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.signup.RegisSignUpActivity;
import com.ixlerex.util.RegisPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FavouriteSalonTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /** The user stands at the Capitol Hill salon (1002); the seeded account's favourite is 1001. */
    @Before
    public void setUp() {
        StubServerRule.placeDeviceAt(39.7402, -104.9730);
    }

    /**
     * Posts the signed-in token and profile id to guest/preferences and returns the
     * PreferenceValue of the PREF_SALON entry, or null when there is none. It needs signIn()
     * first, because both values are read from preferences.
     */
    private String serverFavourite() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(rule.server.baseUrl() + "guest/preferences").openConnection();
        c.setDoOutput(true);
        JsonObject in = new JsonObject();
        in.addProperty("Token", RegisPreferences.getUpdatedToken());
        in.addProperty("ProfileID", RegisPreferences.getProfileId());
        try (OutputStream out = c.getOutputStream()) {
            out.write(in.toString().getBytes(StandardCharsets.UTF_8));
        }
        // With the \\A delimiter the Scanner returns the whole body as a single token; an empty
        // body makes next() throw instead.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("Preferences")) {
            if (e.getAsJsonObject().get("PreferenceCode").getAsString().equals("PREF_SALON")) {
                return e.getAsJsonObject().get("PreferenceValue").getAsString();
            }
        }
        return null;
    }

    /** The salon list row showing the given title. */
    private static View row(View view, String title) {
        // A row is a view with the parent_row id that shows the title somewhere inside it; the
        // first match in depth-first order is returned.
        if (view.getId() == R.id.parent_row && shows(view, title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Unlike the helper in AppStartTest, this ignores case and uses isShown, which also
        // requires every ancestor to be visible.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Polls until the server's favourite equals salonId. Calling equals on salonId lets a null
     * answer, meaning no favourite yet, simply keep the polling going.
     */
    private static void waitForServer(final FavouriteSalonTest test, final String salonId) throws Exception {
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return salonId.equals(test.serverFavourite());
            }
        });
    }

    private static void confirm(Activity activity, String tag) {
        // The looper is idled first so that pending fragment transactions and posted work run
        // before the lookup. If no fragment has the tag, the next line throws.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.button_positive_custom_dialog).performClick();
    }

    /** The home card showing the given salon, once drawn. */
    private static HomeScreenCardFragment card(RegisMainActivity main, String salonId) {
        // Cards live in the home fragment's child fragment manager. One counts only once its view
        // exists, its heart button is shown, and its salon detail has the wanted store id.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeScreenCardFragment && f.getView() != null
                    && f.getView().findViewById(R.id.fav_salon_btn).isShown()
                    && salonId.equals(String.valueOf(((HomeScreenCardFragment) f).getSalonDetail().getStoreID()))) {
                return (HomeScreenCardFragment) f;
            }
        }
        return null;
    }

    private static RegisMainActivity mainShowingCard(final String salonId) throws Exception {
        // Built without the splash; the wanted card appears only after salons load from the
        // server.
        final RegisMainActivity main = Robolectric.buildActivity(RegisMainActivity.class).setup().get();
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card(main, salonId) != null;
            }
        });
        return main;
    }

    @Test
    public void heartOnHomeCardMakesNearestSalonTheFavourite() throws Exception {
        StubServerRule.signIn();
        RegisMainActivity main = mainShowingCard("1002");
        // Tapping the heart only opens a confirmation. Saving starts after confirming and runs in
        // the background, which is why the server is then polled.
        card(main, "1002").getView().findViewById(R.id.fav_salon_btn).performClick();
        confirm(main, "CustomDialogFragmentFavourite");
        waitForServer(this, "1002");

        assertEquals("1002", RegisPreferences.getFavStoreIDPref());
        assertEquals("Capitol Hill", RegisPreferences.getFavStoreDetailsPref().getTitle());
        // Once the salon is the favourite, its card's heart is selected.
        assertTrue(card(main, "1002").getView().findViewById(R.id.fav_salon_btn).isSelected());
        // The account tab lists the favourite by title once the tab's fragment has been drawn.
        main.switchTab(RegisMainActivity.TAB_ACCOUNT);
        ShadowLooper.idleMainLooper();
        assertTrue(shows(main.findViewById(R.id.fragment_container), "Capitol Hill"));
    }

    @Test
    public void failedBrandLookupClearsTheOldFavouritesFranchiseFlag() throws Exception {
        StubServerRule.signIn();
        RegisMainActivity main = mainShowingCard("1002");
        card(main, "1002").getView().findViewById(R.id.fav_salon_btn).performClick();
        // The franchise flag is set for the old favourite before confirming, so clearing it can be
        // seen.
        RegisPreferences.setFavStoreTypePref(true);
        // Every later request goes to the server under gone/, and the test expects that lookup to
        // fail; the flag should then read -1.
        UrlFactory.setBaseUrl(rule.server.baseUrl() + "gone/");
        confirm(main, "CustomDialogFragmentFavourite");
        StubServerRule.waitUntil(() -> RegisPreferences.getFavStoreTypePref() == -1);
    }

    @Test
    @Config(shadows = AbsentGeocoder.class)
    public void changeMySalonFromAccountReplacesTheFavourite() throws Exception {
        StubServerRule.signIn();
        ActivityController<RegisMainActivity> controller = Robolectric.buildActivity(RegisMainActivity.class).setup();
        RegisMainActivity main = controller.get();
        main.switchTab(RegisMainActivity.TAB_ACCOUNT);
        ShadowLooper.idleMainLooper();
        // Before the change, the account shows the seeded favourite.
        assertTrue(shows(main.findViewById(R.id.fragment_container), "Larimer Square"));
        main.findViewById(R.id.change_my_salon_label).performClick();
        // Main is paused and stopped while the picker is in front, then restarted at the end with
        // its result.
        controller.pause().stop();
        // This intent is used again below with receiveResult to deliver the picker's result.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        ActivityController<AddFavoriteActivity> addController = Robolectric.buildActivity(AddFavoriteActivity.class, intent).setup();
        final AddFavoriteActivity add = addController.get();
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the nearby list first means the search below replaces a list that
                // has finished loading.
                return row(add.findViewById(R.id.fragment_container), "Capitol Hill") != null;
            }
        });
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Aurora");
        // The search arrives through newIntent as an ACTION_SEARCH intent with the query Aurora.
        addController.newIntent(search);
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(add.findViewById(R.id.fragment_container), "Aurora Town Center") != null;
            }
        });
        row(add.findViewById(R.id.fragment_container), "Aurora Town Center").performClick();
        // Choosing a row also asks for confirmation; after that the server should store 1003 and
        // the picker should finish itself.
        confirm(add, "CustomDialogFragment");
        waitForServer(this, "1003");
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });

        // The picker reports RESULT_OK and has also saved the new favourite locally.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        assertEquals("1003", RegisPreferences.getFavStoreIDPref());
        // Robolectric does not pass results between activities, so the picker's result is handed
        // to main before it resumes.
        Shadows.shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(main.findViewById(R.id.fragment_container), "Aurora Town Center"));
    }

    @Test
    public void signedOutHeartOffersSignInOrRegistration() throws Exception {
        // There is no signIn here, so the heart should open the sign-in popup instead of a
        // confirmation.
        RegisMainActivity main = mainShowingCard("1002");
        card(main, "1002").getView().findViewById(R.id.fav_salon_btn).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment popup = (DialogFragment) main.getFragmentManager().findFragmentByTag("FavouriteIconPopup");
        AlertDialog dialog = (AlertDialog) popup.getDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        // With the popup open, nothing has been saved locally yet.
        assertNull(RegisPreferences.getFavStoreIDPref());
        // The neutral button leads to registration: the next started activity is the sign-up
        // screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RegisSignUpActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A device without a geocoding backend, so the search goes to the geocoding service. */
    @Implements(Geocoder.class)
    public static class AbsentGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
            throw new IOException("no geocoder backend");
        }
    }
}
