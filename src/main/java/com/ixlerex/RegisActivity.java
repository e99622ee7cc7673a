/*
 * Base activity for screens that show one fragment at a time in a container. It also sets up the
 * toolbar, the title and the up arrow, hides the keyboard and tracks the screen each time it
 * resumes. addFragment looks at what the container holds to choose between adding a root fragment
 * and replacing the current one with a back-stack entry. popLastPushNew removes the top fragment
 * synchronously before calling addFragment, so that check sees the state after the removal. The up
 * arrow goes to onBackPressed, so it walks the same back stack as the device back button.
 */
package com.ixlerex;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixlerex.util.AnalyticsTracker;

/**
 * Base of the app's activities: toolbar, fragment push/pop in one container, keyboard and screen
 * tracking. The first fragment in a container is not put on the back stack; later ones are.
 */
public class RegisActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        // Runs on every resume, including a return from another activity, so each visit to the
        // screen is tracked again.
        super.onResume();
        String screenName = getScreenName();
        if (screenName != null) {
            AnalyticsTracker.trackState(screenName, null);
        }
    }

    /**
     * Analytics state name of the screen; null tracks nothing.
     */
    public String getScreenName() {
        // Subclasses override this to name their screen; the base returns null, so onResume tracks
        // nothing.
        return null;
    }

    /**
     * Uses the layout's R.id.toolbar as action bar, unless the theme already gives one.
     */
    public void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar throws when the theme already supplies a window action bar, hence
        // the null check on the current one.
        if (toolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
    }

    public void hideToolbar() {
        // A layout or theme without an action bar makes this a no-op instead of a
        // NullPointerException.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Shows the fragment on top of the container's current one; animation is an enter animation
     * resource, or -1 for none.
     */
    public void addFragment(int containerId, Fragment fragment, String tag, String title, boolean showBack, int animation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animation != -1) {
            // Only the enter animation is set; the exit and both pop animations are 0, meaning
            // none.
            transaction.setCustomAnimations(animation, 0, 0, 0);
        }
        // An empty container gets the fragment as root with no back-stack entry, so back from it
        // leaves the activity; e.g. calling with A and then B adds A, then B replaces A and back
        // returns to A.
        if (fragmentManager.findFragmentById(containerId) == null) {
            transaction.add(containerId, fragment, tag);
        } else {
            transaction.replace(containerId, fragment, tag);
            transaction.setBreadCrumbTitle(title);
            transaction.addToBackStack(tag);
        }
        // commit runs later, not at once, so right after this call the container may still show
        // the old fragment.
        transaction.commit();
        showTitle(title, showBack);
    }

    /**
     * Replaces the top fragment of the container with a new one, so back skips the one left.
     */
    public void popLastPushNew(int containerId, Fragment fragment, String tag, String title, boolean showBack, int animation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(containerId);
        // popBackStackImmediate and commitNow both run synchronously, so the check inside
        // addFragment sees the result. With root A and B pushed, popping B shows A, then C
        // replaces A with a back entry and back goes from C to A. With only A, A is removed and C
        // becomes the new root.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        } else if (current != null) {
            fragmentManager.beginTransaction().remove(current).commitNow();
        }
        addFragment(containerId, fragment, tag, title, showBack, animation);
    }

    protected void showTitle(CharSequence title, boolean showBack) {
        if (title != null) {
            setTitle(title);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back: it pops the fragment back stack, or finishes the activity
            // when the stack is empty.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideKeyboard() {
        // Hiding needs the focused view's window token; with nothing focused the keyboard is left
        // as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
