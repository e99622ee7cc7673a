/*
 * Shows the text of one license file bundled in the app's assets, chosen by the file name that
 * createIntent puts into the Intent. onCreate reads the whole file into a string, puts it in a
 * scrolling text view and scrolls to the top. The toolbar's up arrow acts as back, and analytics
 * tracking starts in onStart and stops in onStop.
 */
package com.ixlerex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixlerex.R;
import com.ixlerex.RegisActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LegalNoticeLicenseActivity extends RegisActivity {

    /**
     * Extra key carrying the asset file name from createIntent to onCreate.
     */
    private static final String LICENSE_KEY = "licenseKey";
    
    public static Intent createIntent(Context context, String licenseFile) {
        Intent intent = new Intent(context, LegalNoticeLicenseActivity.class);
        intent.putExtra(LICENSE_KEY, licenseFile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_notice_activity);
        setUpToolbar();
        setTitle(R.string.legalNotices);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        String licenseFile = intent.getStringExtra(LICENSE_KEY);
        String licenseText = readLicenseFile(licenseFile);
        TextView licenseTextView = (TextView) findViewById(R.id.legal_text_view);
        licenseTextView.setText(licenseText);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Starts the reader at the top of the text.
        scrollView.scrollTo(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        // The up arrow behaves like the back key; any other item goes to the superclass.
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

    /**
     * Read the contents of the license file and return it.
     *
     * @param fileName the fileName for the asset.
     * @return The contents of the license file.
     */
    private String readLicenseFile(String fileName) {
        try {
            // Files are looked up in the licenses folder of the assets; "apache-2.0.txt", for
            // example, opens licenses/apache-2.0.txt.
            InputStream is = getAssets().open("licenses" + File.separator + fileName);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so one newline is added back per line, and a
                // non-empty file's text always ends with a newline.
                line = line + "\n";
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return getString(R.string.error_license_file);
        }
    }
}
