/*
 * Drives the app from its manifest launcher without naming any screen class: it builds whichever
 * activity the launcher intent names, advances the looper past the splash delay, builds the
 * activity that was started next, then gives background work five seconds of wall time before
 * printing visible texts and rendering PNGs. Native graphics mode makes the images real
 * renderings, and the qualifiers fix a 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels
 * at a scale of two.
 */
package com.ixlerex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerex.ui.RegisMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README "Start"): launches the manifest's launcher activity against the server
 * stand-in, prints the texts of the main screen and saves it as target/start-screen.png (open dialogs as
 * target/start-dialog-N.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before the splash starts, so the home screen finds a location and a nearest
        // salon.
        StubServerRule.placeDeviceAt(39.7392, -104.9903);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved from the intent; asSubclass throws ClassCastException if the name
        // is not an Activity.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Always takes the full five seconds, with no early exit. Each pass runs 100 ms of looper
        // time and sleeps 50 ms of real time so background threads can post their results; at most
        // about 100 passes fit, moving the looper clock up to about ten seconds.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        View decor = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + (main instanceof RegisMainActivity ? " (main screen)" : ""));
        printTexts(decor);
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        save(decor, "target/start-screen.png");
        int n = 0;
        // The shown list also keeps dialogs already dismissed, hence the isShowing check; n counts
        // only those saved, so files are numbered 1, 2 and on without gaps.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView());
                save(dialog.getWindow().getDecorView(), "target/start-dialog-" + (++n) + ".png");
            }
        }
    }

    /**
     * The bitmap takes the view's laid-out size; a width or height of zero makes createBitmap
     * throw. PNG is lossless, so the quality value of 100 has no effect.
     */
    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File(path);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== saved " + png.getAbsolutePath());
    }

    /**
     * Same walk as a view-tree text search: a view that is not VISIBLE prunes its whole branch,
     * and empty TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
