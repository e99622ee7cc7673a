package com.ixlerex.ui;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ixlerex.R;
import com.ixlerex.RegisActivity;
import com.ixlerex.util.AnalyticsTracker;
import com.ixlerex.util.RegisPreferences;

/**
 * Base of a screen with a navigation drawer: layout ids drawer_layout, drawer_container, toolbar.
 */
public class RegisBaseDrawerCompactActivity extends RegisActivity {

    protected DrawerLayout mDrawerLayout;
    protected View mDrawerContainer;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Call after setContentView.
     */
    protected void init() {
        setUpToolbar();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerContainer = findViewById(R.id.drawer_container);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar),
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                RegisPreferences.setDrawerDiscovered();
                AnalyticsTracker.trackDrawerMenuClicked();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        updateDrawerMySalon();
    }

    /**
     * The "My salon" entry is shown only while a favourite salon is saved.
     */
    protected void updateDrawerMySalon() {
        mDrawerLayout.findViewById(R.id.drawerMySalon).setVisibility(
                RegisPreferences.getFavStoreIDPref() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
