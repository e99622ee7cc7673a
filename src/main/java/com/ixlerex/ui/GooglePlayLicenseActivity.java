/*
 * Shows a long licence text in a scroll view built in code, titled with the legal notices string
 * and with the action bar's up arrow shown.
 */
package com.ixlerex.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.RegisActivity;

/**
 * Shows the Google Play services licence notice.
 */
public class GooglePlayLicenseActivity extends RegisActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.google_play_license_text);
        // The ScrollView lets text longer than the screen be read, and it may hold only this one
        // child.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
        setTitle(R.string.legalNotices);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
