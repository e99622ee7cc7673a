/*
 * Drives the profile editor and the profile screen, using RegisProfileManager as the shared stored
 * profile that each test clears first and reads back after pressing save. Real JPEG files of a
 * fixed 64 by 48 size are written into the app's files or cache directory, so showsPicture can
 * tell a decoded picture from a placeholder. Most tests build EditProfileActivity directly, type
 * names, add or remove guest rows and press the save menu item. Each test then judges the result
 * by whether the activity finishes and by what the stored profile holds.
 */
package com.ixlerex.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.StubServerRule;
import com.ixlerex.data.Guest;
import com.ixlerex.data.ProfileData;
import com.ixlerex.service.RegisDeleteImagesService;
import com.ixlerex.ui.RegisMainActivity;
import com.ixlerex.util.RegisProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Native graphics makes Bitmap compress and decode produce real pixels and sizes, which the size
 * check in showsPicture relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

    /**
     * Stored picture paths are relative and resolve against this directory.
     */
    private File filesDir;

    @Before
    public void setUp() {
        // Clears the stored profile so no test sees guests or picture paths saved by another.
        RegisProfileManager.clearProfile();
        filesDir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * Writes a blank 64 by 48 JPEG at quality 90; these dimensions must match the ones
     * showsPicture checks.
     */
    private static File image(File dir, String name) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Whether the view shows a decoded picture of the size image() writes. */
    private static boolean showsPicture(ImageView view) {
        // A placeholder drawable, or a bitmap of any other size, fails the check.
        Drawable shown = view.getDrawable();
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null
                && ((BitmapDrawable) shown).getBitmap().getWidth() == 64 && ((BitmapDrawable) shown).getBitmap().getHeight() == 48;
    }

    /**
     * Both picture files are written before the profile is stored, so the stored names point at
     * real files.
     */
    private void saveProfileWithGuest() throws Exception {
        image(filesDir, "profileUser.jpeg");
        image(filesDir, "profileGuest.jpeg");
        ArrayList<String> services = new ArrayList<>();
        services.add("Haircut");
        ProfileData profile = new ProfileData("Jane", "Doe", "3035550100", services, "profileUser.jpeg", true);
        profile.addGuest(new Guest("Sam", "Doe", services, "profileGuest.jpeg", true));
        RegisProfileManager.setUserProfile(profile);
    }

    @Test
    public void profileScreenShowsUserAndGuestsAndOpensEditing() throws Exception {
        saveProfileWithGuest();
        final RegisMainActivity main = Robolectric.buildActivity(RegisMainActivity.class).setup().get();
        main.displaySalonDetails("1001", 0f, "Home", false);
        ShadowActivity shadow = shadowOf(main);
        // Answers the activity that displaySalonDetails started, with result code 10 and no data;
        // idling afterwards lets work posted from that result run before the names are read.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 10, null);
        ShadowLooper.idleMainLooper();
        assertEquals("Jane Doe", ((TextView) main.findViewById(R.id.drawer_user_name)).getText().toString());
        assertEquals("Sam Doe", ((TextView) main.findViewById(R.id.guest_name_textview)).getText().toString());
        // The pictures go through waitUntil rather than a direct assert, so the test goes on only
        // once both views show a decoded 64 by 48 bitmap.
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsPicture((ImageView) main.findViewById(R.id.guest_image))
                        && showsPicture((ImageView) main.findViewById(R.id.drawer_profile_pic));
            }
        });
        // The edit item must start EditProfileActivity for a result, since only such starts are
        // read by getNextStartedActivityForResult.
        shadow.clickMenuItem(R.id.action_edit_profile);
        assertEquals(EditProfileActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void profileSavedWithPhotoReadsBackWithItsImage() throws Exception {
        // The picked photo lies in the cache directory, outside filesDir, so finding the saved
        // path under filesDir shows the save placed a file there.
        File picked = image(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpeg");

        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        final EditProfileActivity activity = controller.get();
        ((TextView) activity.findViewById(R.id.firstname_edit_text)).setText("Ann");
        ((TextView) activity.findViewById(R.id.lastname_edit_text)).setText("Lee");
        activity.findViewById(R.id.edit_profile_photo_container).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Pausing before the result and resuming after mirrors the real order, in which
        // onActivityResult arrives while paused and before onResume.
        controller.pause();
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.resume();
        // A non-null tag on edit_profile_pic is taken as the sign that the photo was handled; the
        // next line checks it really decoded.
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.edit_profile_pic).getTag() != null;
            }
        });
        assertTrue(showsPicture((ImageView) activity.findViewById(R.id.edit_profile_pic)));
        // A guest whose services are left untouched.
        activity.findViewById(R.id.add_guest_profile_button).performClick();
        // Guest fields are looked up inside the guest row; an activity-wide lookup would find the
        // user's fields first.
        android.view.View guest = ((android.view.ViewGroup) activity.findViewById(R.id.guest_container)).getChildAt(0);
        ((TextView) guest.findViewById(R.id.firstname_edit_text)).setText("Bo");
        ((TextView) guest.findViewById(R.id.lastname_edit_text)).setText("Lee");
        shadow.clickMenuItem(R.id.action_save);
        // Finishing after save is the sign that the editor accepted the input.
        assertTrue(activity.isFinishing());

        String path = RegisProfileManager.getUserProfile().getUser().getProfilePicturePath();
        assertTrue(new File(filesDir, path).exists());
        assertEquals("Ann Lee", RegisProfileManager.getUserProfile().getUser().getFullName());
        // No service was ticked for the user or the guest, so both stored lists must be empty
        // rather than filled with a default.
        assertTrue(RegisProfileManager.getUserProfile().getUser().getServiceList().isEmpty());
        assertTrue(RegisProfileManager.getUserProfile().getGuestList().get(0).getServiceList().isEmpty());
    }

    @Test
    public void guestSavedWithOnlyTheTickedService() {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.firstname_edit_text)).setText("Ann");
        ((TextView) activity.findViewById(R.id.lastname_edit_text)).setText("Lee");
        activity.findViewById(R.id.add_guest_profile_button).performClick();
        android.view.View guest = ((android.view.ViewGroup) activity.findViewById(R.id.guest_container)).getChildAt(0);
        ((TextView) guest.findViewById(R.id.firstname_edit_text)).setText("Sam");
        ((TextView) guest.findViewById(R.id.lastname_edit_text)).setText("Lee");
        guest.findViewById(R.id.guest_select_service_view).performClick();
        ShadowLooper.idleMainLooper();
        // The picker is tagged serviceSelectDialog in the child fragment manager of the fragment
        // in fragment_container; the idle above lets its transaction commit so it can be found.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getChildFragmentManager().findFragmentByTag("serviceSelectDialog");
        AlertDialog picker = (AlertDialog) dialog.getDialog();
        // Row 2 is ticked and confirmed; the final assertion expects it saved as Signature Color,
        // alone.
        shadowOf(picker.getListView()).performItemClick(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(Collections.singletonList("Signature Color"),
                RegisProfileManager.getUserProfile().getGuestList().get(0).getServiceList());
    }

    @Test
    public void removingAGuestDeletesOnlyItsImage() throws Exception {
        saveProfileWithGuest();
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        activity.findViewById(R.id.guest_container).findViewById(R.id.remove_button).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(RegisProfileManager.getUserProfile().getGuestList().isEmpty());
        // Started services are only recorded, so the delete intent is taken from the application
        // shadow and run by building the service, with flags 0 and start id 1.
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(RegisDeleteImagesService.class, delete).create().startCommand(0, 1);
        // Only the guest's picture may disappear; the user's file must still exist afterwards.
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new File(filesDir, "profileGuest.jpeg").exists();
            }
        });
        assertTrue(new File(filesDir, "profileUser.jpeg").exists());
    }

    @Test
    public void saveRefusedForTheUserKeepsEachGuestOnce() throws Exception {
        saveProfileWithGuest();
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.firstname_edit_text)).setText("");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertFalse(activity.isFinishing());
        // Exactly one guest remains, so the refused save neither dropped the loaded guest nor
        // stored it twice.
        assertEquals(1, RegisProfileManager.getUserProfile().getGuestList().size());
    }

    @Test
    public void saveRefusedForABlankGuestKeepsTheStoredGuest() throws Exception {
        saveProfileWithGuest();
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        android.view.View guest = ((android.view.ViewGroup) activity.findViewById(R.id.guest_container)).getChildAt(0);
        ((TextView) guest.findViewById(R.id.lastname_edit_text)).setText("");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertFalse(activity.isFinishing());
        assertEquals("Sam Doe", RegisProfileManager.getUserProfile().getGuestList().get(0).getFullName());
    }

    @Test
    public void nameFieldsDropRefusedInput() {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        TextView first = (TextView) activity.findViewById(R.id.firstname_edit_text);
        first.setText("Mary-Ann O'Neil");
        assertEquals("Mary-Ann O'Neil", first.getText().toString());
        // A name with a digit is refused whole, leaving the field empty rather than stripping the
        // digit; the guest's fields drop a name with an exclamation mark the same way.
        first.setText("Ann3");
        assertEquals("", first.getText().toString());
        activity.findViewById(R.id.add_guest_profile_button).performClick();
        TextView guestLast = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.guest_container))
                .getChildAt(0).findViewById(R.id.lastname_edit_text);
        guestLast.setText("Lee!");
        assertEquals("", guestLast.getText().toString());
    }
}
