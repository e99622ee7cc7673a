/*
 * A Handler on the main looper runs the start-up step once the splash delay has passed. onDestroy
 * removes that pending step, so a splash closed early never opens the main screen.
 */
package com.ixlerex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.ixlerex.R;

/**
 * Launcher: shows the splash image briefly, then opens RegisMainActivity with this intent's
 * extras and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    private static final long SPLASH_DURATION_MS = 1500;
    private final Handler handler = new Handler();
    private final Runnable startMain = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, RegisMainActivity.class);
            // Extras are null on a plain launcher start, and then nothing is copied; notification
            // intents carry the check-in flag and notification id.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            // Finishing takes the splash off the back stack, so Back from the main screen does not
            // return here.
            finish();
        }
    };

    /**
     * Opens the check-ins tab of the main screen from the appointment notification.
     */
    public static Intent createIntentForMyCheckIns(Context context, int notificationId) {
        // The flag and id ride as extras through the splash, which copies them into the intent
        // that starts RegisMainActivity.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(RegisMainActivity.DISPLAY_CHECK_INS_KEY, true);
        intent.putExtra(RegisMainActivity.NOTIFICATION_ID_KEY, notificationId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        handler.postDelayed(startMain, SPLASH_DURATION_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(startMain);
        super.onDestroy();
    }
}
