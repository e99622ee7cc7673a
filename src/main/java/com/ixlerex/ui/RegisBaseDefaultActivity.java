package com.ixlerex.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ixlerex.RegisActivity;

/**
 * Base of the single-container screens with a toolbar whose titles come from string resources.
 */
public class RegisBaseDefaultActivity extends RegisActivity {

    public void showToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    public void addFragment(int containerId, Fragment fragment, String tag, int titleRes, boolean showBack, int animation) {
        addFragment(containerId, fragment, tag, getString(titleRes), showBack, animation);
    }

    /**
     * Swaps the container's fragment without a back stack entry.
     */
    public void replaceFragment(int containerId, Fragment fragment, String tag, int titleRes, boolean showBack, int animation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animation != -1) {
            transaction.setCustomAnimations(animation, 0);
        }
        transaction.replace(containerId, fragment, tag);
        transaction.commit();
        showTitle(getString(titleRes), showBack);
    }

    /**
     * Pops the last pushed fragment, or leaves the screen when none is left.
     */
    public void handleBackPress() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
