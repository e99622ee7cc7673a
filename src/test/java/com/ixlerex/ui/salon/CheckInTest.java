/*
 * Exercises the salon check-in flow under Robolectric, from the salon detail screen through the
 * tickets, the My Check-Ins tab, the reminder alarm, its notification and the boot path that
 * schedules the alarm again. setUp opens the detail activity from the main activity and waits for
 * the check-in form, so every test starts there. The helpers share the fields main, mainController
 * and detail, and they act on whichever detail activity the field holds at the time. Steps that
 * end in views filling in are followed by StubServerRule.waitUntil with a view condition, while
 * dialog steps idle the main looper before looking up fragments.
 */
package com.ixlerex.ui.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.StubServerRule;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.data.CheckInData;
import com.ixlerex.receiver.DisplayAppointmentNotification;
import com.ixlerex.receiver.RegisBootReceiver;
import com.ixlerex.service.RegisBootService;
import com.ixlerex.ui.SplashActivity;
import com.ixlerex.ui.signup.RegisSignUpActivity;
import com.ixlerex.util.Environments;
import com.ixlerex.util.RegisPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Kept beside main so a test can pause the main activity and check work that finishes while it
     * is away.
     */
    private ActivityController<RegisMainActivity> mainController;
    private RegisMainActivity main;
    /**
     * Reassigned in cancelInMyCheckInsRemovesTicketAndAlarm, after which visible, click and the
     * other helpers act on the new activity.
     */
    private SalonDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        // The app's own switch: the reminder fires 30 s after the check-in instead of before the appointment time.
        RegisPreferences.setEnvironment(Environments.UNIT_TEST.name());
        // setup() creates, starts, resumes and shows the activity, so its views exist before
        // displaySalonDetails runs.
        mainController = Robolectric.buildActivity(RegisMainActivity.class).setup();
        main = mainController.get();
        main.displaySalonDetails("1001", 1.5f, "Home", false);
        // Robolectric records the started intent instead of launching it, so the detail activity
        // is built by hand from that same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SalonDetailActivity.class.getName(), next.getComponent().getClassName());
        detail = Robolectric.buildActivity(SalonDetailActivity.class, next).setup().get();
        StubServerRule.waitUntil(visible(R.id.check_in_container));
    }

    /**
     * The condition reads the detail field each time it is called, not the activity that was
     * current when the condition was made.
     */
    private Callable<Boolean> visible(final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if root
     * has no view with that id.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        View view = detail.findViewById(id);
        // Unlike performClick, checkedPerformClick throws when the view is not visible or not
        // enabled, so clicking a disabled button fails the test.
        shadowOf(view).checkedPerformClick();
    }

    private void fillIn(String first, String last) {
        ((EditText) detail.findViewById(R.id.firstname_edit_text)).setText(first);
        ((EditText) detail.findViewById(R.id.lastname_edit_text)).setText(last);
    }

    /** Ticks the given rows of the services picker and confirms it; no rows leaves the picker's own default. */
    private void chooseServices(int... rows) {
        click(R.id.salon_detail_services_view);
        // Runs the pending fragment transaction so the picker dialog can be found below.
        ShadowLooper.idleMainLooper();
        SalonDetailFragment fragment = (SalonDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The picker is a child of SalonDetailFragment, looked up by its class simple name as the
        // tag.
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(SelectServiceDialogFragment.class.getSimpleName());
        AlertDialog picker = (AlertDialog) dialog.getDialog();
        for (int row : rows) {
            // Each index is clicked once, in the order given; for example checkIn("Mia", "Smith",
            // 2) clicks row 2, and the ticket then shows BEARD TRIM.
            shadowOf(picker.getListView()).performItemClick(row);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal and the button's listener finish before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Services are chosen first because the add button stays disabled until they are, as
     * checkInIsRefusedWithoutServiceOrName asserts.
     */
    private void checkIn(String first, String last, int... serviceRows) throws Exception {
        chooseServices(serviceRows);
        fillIn(first, last);
        click(R.id.add_guest_button);
        StubServerRule.waitUntil(visible(R.id.check_in_confirmed_row));
    }

    private AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private void showMyCheckIns() throws Exception {
        main.switchTab(RegisMainActivity.TAB_CHECK_INS);
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View list = main.findViewById(R.id.main_container), empty = main.findViewById(R.id.emptyView);
                // Either visible view ends the wait, so the tab may come up with tickets or empty.
                return list != null && (list.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
            }
        });
    }

    @Test
    public void checkInShowsTicketAndMyCheckInsListsIt() throws Exception {
        View screen = detail.getWindow().getDecorView();
        assertEquals("Larimer Square", text(screen, R.id.textTitle));
        assertEquals("1430 LARIMER ST", text(screen, R.id.textSubtitleAddr1));
        assertEquals("10 min", text(screen, R.id.bottomLabel));
        assertTrue(((ViewGroup) detail.findViewById(R.id.hoursContainer)).getChildCount() > 0);

        checkIn("Jo", "Smith");
        ViewGroup tickets = (ViewGroup) detail.findViewById(R.id.confirm_check_in_container);
        // A single check-in gives exactly one ticket row.
        assertEquals(1, tickets.getChildCount());
        assertEquals("Jo Smith", text(tickets.getChildAt(0), R.id.confirm_title));
        // No rows were ticked, so the picker's default applies, and here that gives HAIRCUT.
        assertEquals("HAIRCUT with ", text(tickets.getChildAt(0), R.id.confirm_services));

        // Signed out: "all done" leads to registration, filled in from the check-in.
        click(R.id.all_done_button);
        Intent signUp = shadowOf(detail).getNextStartedActivity();
        assertEquals(RegisSignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // The registration screen receives the check-in under the "CHECK_IN_DATA" extra.
        assertEquals("Jo", ((CheckInData) signUp.getParcelableExtra("CHECK_IN_DATA")).getFirstName());

        showMyCheckIns();
        ViewGroup listed = (ViewGroup) main.findViewById(R.id.confirm_check_in_container);
        assertEquals(1, listed.getChildCount());
        assertEquals("Jo Smith", text(listed.getChildAt(0), R.id.confirm_title));
        assertEquals("Larimer Square", text(main.getWindow().getDecorView(), R.id.title_text_view));
    }

    @Test
    public void callFromMyCheckInsDialsWithoutStoredSalon() throws Exception {
        checkIn("Jo", "Smith");
        // The stored salon is cleared after checking in, so the dial below has to work without it.
        RegisPreferences.setCheckedInSalon(null);
        showMyCheckIns();
        // Telephony is reported as present before the click, because the assertion expects a dial
        // intent.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        main.findViewById(R.id.buttonCall).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** Checks in, opens My Check-Ins and confirms the cancel of the ticket listed there. */
    private void checkInAndCancelFromMyCheckIns() throws Exception {
        checkIn("Jo", "Smith");
        // The check-in scheduled exactly one alarm, and each cancel test later expects it to be
        // gone.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        showMyCheckIns();
        View row = ((ViewGroup) main.findViewById(R.id.confirm_check_in_container)).getChildAt(0);
        row.findViewById(R.id.confirm_delete_button).performClick();
        // Lets the confirmation dialog fragment be added before it is looked up by the tag
        // "confirmationDialog".
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("confirmationDialog");
        confirm.getDialog().findViewById(R.id.button_positive_dialog_confirmation).performClick();
    }

    @Test
    public void cancelAnsweredWhileAwayStillRemovesTheAlarm() throws Exception {
        checkInAndCancelFromMyCheckIns();
        // The activity is paused right after the confirm, so the alarm must still be removed while
        // the screen is not resumed.
        mainController.pause();
        StubServerRule.waitUntil(() -> {
            // Each check moves the main looper on by one second, so delayed work can run between
            // checks.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shadowOf(alarms()).getScheduledAlarms().isEmpty();
        });
    }

    @Test
    public void cancelInMyCheckInsRemovesTicketAndAlarm() throws Exception {
        checkInAndCancelFromMyCheckIns();
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return main.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE;
            }
        });
        // The alarm list is read only once the empty view shows, that is, after the cancel has
        // finished.
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());

        showMyCheckIns();
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());
        // The salon offers the check-in again.
        detail = Robolectric.buildActivity(SalonDetailActivity.class, SalonDetailActivity.createIntent(main, "1001", "Home")).setup().get();
        StubServerRule.waitUntil(visible(R.id.check_in_container));
    }

    @Test
    public void checkInIsRefusedWithoutServiceOrName() throws Exception {
        // With no services chosen, the add button is disabled.
        assertFalse(detail.findViewById(R.id.add_guest_button).isEnabled());
        chooseServices();
        assertTrue(detail.findViewById(R.id.add_guest_button).isEnabled());
        // The first name is left empty while the last name is filled, so only the first-name check
        // can refuse.
        fillIn("", "Smith");
        click(R.id.add_guest_button);
        assertEquals(detail.getString(R.string.error_profile_first_name), ShadowToast.getTextOfLatestToast());
        // The progress view stays hidden after the refusal.
        assertEquals(View.GONE, detail.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void guestGetsOnlyThePickedServiceAndRegistrationKeepsThePerson() throws Exception {
        checkIn("Jo", "Smith");
        click(R.id.salon_detail_add_guest_button);
        // Runs the pending UI work from the add-guest click before the second form is filled.
        ShadowLooper.idleMainLooper();
        // Declared final so the anonymous condition below can read the same container.
        final ViewGroup tickets = (ViewGroup) detail.findViewById(R.id.confirm_check_in_container);
        checkIn("Mia", "Smith", 2);
        // Waits for the guest's row to appear as the second child.
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tickets.getChildCount() == 2;
            }
        });
        assertEquals("Mia Smith", text(tickets.getChildAt(1), R.id.confirm_title));
        assertEquals("BEARD TRIM with ", text(tickets.getChildAt(1), R.id.confirm_services));

        click(R.id.all_done_button);
        // Even after a guest is added, registration is filled in from the first person checked in.
        CheckInData data = shadowOf(detail).getNextStartedActivity().getParcelableExtra("CHECK_IN_DATA");
        assertEquals("Jo", data.getFirstName());
        assertEquals("Jo", RegisPreferences.getUnregisteredCheckInData().getFirstName());
    }

    @Test
    public void reminderOpensMyCheckInsAndIsSetAgainAfterBoot() throws Exception {
        checkIn("Jo", "Smith");
        // The reminder scheduled by the check-in, whose PendingIntent is unwrapped below.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        // Robolectric delivers no broadcast to manifest receivers here, so the test hands the intents on.
        new DisplayAppointmentNotification().onReceive(detail, shadowOf(alarm.operation).getSavedIntent());
        // Lets the receiver's posted work finish before notifications are counted.
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(detail.getString(R.string.appointment_notification_text_corp), shadowOf(n).getContentText().toString());

        // The notification's content intent opens SplashActivity, not the main activity directly.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        // Moves the looper on two seconds so the splash screen's delayed start of the next
        // activity runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        RegisMainActivity opened = Robolectric.buildActivity(RegisMainActivity.class, next).setup().get();
        // Opening from the reminder selects the check-ins tab, and the notification is cleared by
        // then.
        assertTrue(opened.findViewById(R.id.tab_check_ins).isSelected());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // After a reboot the boot service sets the alarm again from the open tickets.
        alarms().cancel(alarm.operation);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(detail.getPackageName());
        // Resolving through the package manager checks that RegisBootReceiver is registered for
        // ACTION_BOOT_COMPLETED.
        ResolveInfo receiver = detail.getPackageManager().queryBroadcastReceivers(boot, 0).get(0);
        assertEquals(RegisBootReceiver.class.getName(), receiver.activityInfo.name);
        new RegisBootReceiver().onReceive(detail, boot);
        // The receiver hands its work to RegisBootService, whose start intent Robolectric records.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegisBootService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread.
        Robolectric.buildIntentService(RegisBootService.class, service).create().handleIntent();
        // Exactly one alarm must come back, matching the one open ticket.
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(alarms()).getScheduledAlarms().size() == 1;
            }
        });
    }
}
