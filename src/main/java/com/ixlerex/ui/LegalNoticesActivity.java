/*
 * Lists the app's legal notices and opens a license screen for each entry: the Google Play entry
 * opens GooglePlayLicenseActivity, and the Gson entry opens the apache-2.0.txt asset through
 * LegalNoticeLicenseActivity. The up arrow acts as back, analytics tracking follows onStart and
 * onStop, and the screen reports the name "LegalNotice".
 */
package com.ixlerex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixlerex.R;
import com.ixlerex.RegisActivity;

public class LegalNoticesActivity extends RegisActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_notices_activity);
        setUpToolbar();
        setTitle(R.string.legalNotices);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.googlePlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LegalNoticesActivity.this, GooglePlayLicenseActivity.class));
            }
        });
        findViewById(R.id.gson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name must match a file in the licenses asset folder, or the license screen
                // shows its error text instead.
                startActivity(LegalNoticeLicenseActivity.createIntent(LegalNoticesActivity.this, "apache-2.0.txt"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        // The up arrow behaves like the back key; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public String getScreenName() {
        return "LegalNotice";
    }
}
