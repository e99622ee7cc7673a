/*
 * Robolectric tests of app start-up against the server run by StubServerRule. Most tests go
 * through the launch helper, which follows the real path from the launcher's splash, past its
 * delay, into the main activity, and then check that screen. Preferences persist within a test, so
 * each later launch sees the choices made by earlier ones. The rate-prompt and force-update tests
 * depend on this.
 */
package com.ixlerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlerex.ui.HomeFragment;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.ui.SplashActivity;
import com.ixlerex.util.Constants;
import com.ixlerex.util.RegisPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setLocationNearSalons() {
        // Sets the device location before each test, so salon lookups are answered from the
        // server's salons near this point; the home test expects Larimer Square as the nearest.
        StubServerRule.placeDeviceAt(39.7392, -104.9903);
    }

    private RegisMainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry is the splash and not the main activity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Two seconds is past the splash's 1500 ms delay, so its posted step has run and recorded
        // the start of the main activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Robolectric records the next activity's intent without starting it, so the main activity
        // is built by hand from that intent and its copied extras.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisMainActivity.class, next).setup().get();
    }

    /**
     * Searches depth-first for a visible TextView whose text equals the string exactly. A view
     * that is not VISIBLE stops the search there, so its whole subtree counts as hidden. Only the
     * root and its descendants are checked, not the root's ancestors.
     */
    private static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void launcherStartsHomeTabWithNearestSalon() throws Exception {
        assertTrue(app instanceof SuperCutsApplication);
        // The site id string resource must agree with the build's Config constant.
        assertEquals(app.getString(R.string.site_id), Config.SITE_ID);
        final RegisMainActivity main = launch();
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        // Salon details arrive from the server in the background, so the screen is polled for the
        // name rather than read at once.
        StubServerRule.waitUntil(() -> shows(main.getWindow().getDecorView(), "Larimer Square"));
    }

    @Test
    public void ratePromptShowsAtLaunchUntilNeverChosen() {
        android.support.v4.app.DialogFragment rate = (android.support.v4.app.DialogFragment)
                launch().getSupportFragmentManager().findFragmentByTag("rateDialog");
        assertTrue(rate.getDialog().isShowing());
        // Later only defers the prompt: the next launch shows it again.
        rate.getDialog().findViewById(R.id.rate_button_later).performClick();
        rate = (android.support.v4.app.DialogFragment) launch().getSupportFragmentManager().findFragmentByTag("rateDialog");
        assertTrue(rate.getDialog().isShowing());
        // Never is remembered, so the third launch adds no rate dialog fragment at all.
        rate.getDialog().findViewById(R.id.rate_button_never).performClick();
        assertNull(launch().getSupportFragmentManager().findFragmentByTag("rateDialog"));
    }

    @Test
    public void forcedNewerVersionBlocksWithUpdateDialogOlderGoesOn() throws Exception {
        // Only the Android entry applies. Its version, 1.2, is forced but lower than the app's
        // 1.3, so no dialog appears, even though the iOS entry is higher.
        stub.server.setForceUpdateList("[{\"operatingSystem\":\"ios\",\"version\":\"9.0\",\"forceUpdate\":true},"
                + "{\"operatingSystem\":\"android\",\"version\":\"1.2\",\"forceUpdate\":true}]");
        RegisMainActivity older = launch();
        // Waiting until the check's result is stored means the missing dialog shows the check
        // passed, not that it had not finished yet.
        StubServerRule.waitUntil(() -> RegisPreferences.getForceUpdateResult() != null);
        assertNull(older.getFragmentManager().findFragmentByTag(Constants.CUSTOM_DIALOG_FRAGMENT));
        assertTrue(older.findViewById(R.id.tab_home).isSelected());

        // The operating system is capitalised here, yet the dialog is expected further down, so
        // the match must ignore case.
        stub.server.setForceUpdateList("[{\"operatingSystem\":\"Android\",\"version\":\"2.0\",\"message\":\"Please update.\",\"forceUpdate\":true}]");
        // Within a day of the last check the cached answer stands.
        assertNull(launch().getFragmentManager().findFragmentByTag(Constants.CUSTOM_DIALOG_FRAGMENT));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Backdating the last check by one day makes the next launch ask the server again instead
        // of using the cached answer.
        RegisPreferences.setAppUpdateCheckDate(yesterday);
        final RegisMainActivity newer = launch();
        StubServerRule.waitUntil(() -> newer.getFragmentManager().findFragmentByTag(Constants.CUSTOM_DIALOG_FRAGMENT) != null);
        DialogFragment dialog = (DialogFragment) newer.getFragmentManager().findFragmentByTag(Constants.CUSTOM_DIALOG_FRAGMENT);
        View view = dialog.getDialog().getWindow().getDecorView();
        // The forced dialog cannot be dismissed: it is not cancelable and has no close button,
        // only the update action.
        assertFalse(dialog.isCancelable());
        assertTrue(shows(view, app.getString(R.string.force_update_popup_title)));
        assertTrue(shows(view, "Please update."));
        assertFalse(shows(view, app.getString(R.string.force_update_popup_close)));
        view.findViewById(R.id.button_positive_custom_dialog).performClick();
        // The update action opens this package's store page through the market scheme.
        assertEquals("market://details?id=" + app.getPackageName(),
                Shadows.shadowOf(newer).getNextStartedActivity().getDataString());
    }

    @Test
    public void dottedNewerVersionBlocksWithUpdateDialog() throws Exception {
        // The app is 1.3; a minor part of ten and a third part are newer.
        stub.server.setForceUpdateList("[{\"operatingSystem\":\"android\",\"version\":\"1.10.1\",\"forceUpdate\":true}]");
        // A plain string comparison would rank 1.10.1 below 1.3, because '1' sorts before '3' at
        // the third character; the dialog must still appear.
        final RegisMainActivity main = launch();
        StubServerRule.waitUntil(() -> main.getFragmentManager().findFragmentByTag(Constants.CUSTOM_DIALOG_FRAGMENT) != null);
    }

    @Test
    public void recreatedMainKeepsItsTabAndBackGoesHome() {
        // Built directly, without the splash or any extras, so the activity starts on the home
        // tab.
        ActivityController<RegisMainActivity> controller = Robolectric.buildActivity(RegisMainActivity.class).setup();
        controller.get().switchTab(RegisMainActivity.TAB_MESSAGES);
        // recreate() destroys the activity and rebuilds it from its saved state; the selected tab
        // must survive this.
        RegisMainActivity main = controller.recreate().get();
        assertTrue(main.findViewById(R.id.tab_messages).isSelected());
        assertFalse(main.findViewById(R.id.tab_home).isSelected());
        // Back from a tab other than home goes to the home tab instead of finishing the activity.
        main.onBackPressed();
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertFalse(main.isFinishing());
    }
}
