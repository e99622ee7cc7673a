/*
 * Sets the layout and toolbar, then adds the profile-editing fragment only on a fresh start; after
 * recreation it only shows the title again.
 */
package com.ixlerex.ui.profile;

import android.os.Bundle;

import com.ixlerex.R;
import com.ixlerex.RegisActivity;

/**
 * Hosts EditProfileFragment, which saves the profile and finishes this screen.
 */
public class EditProfileActivity extends RegisActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_activity);
        setUpToolbar();
        // After recreation the fragment manager has already restored the fragment, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, new EditProfileFragment(), null,
                    getString(R.string.edit_profile_title), true, -1);
        } else {
            showTitle(getString(R.string.edit_profile_title), true);
        }
    }
}
