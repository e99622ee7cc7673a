/*
 * Base fragment that runs a hook when it is attached to a RegisActivity host, hides the soft
 * keyboard once the host activity is created, and exposes the host's support action bar.
 * Subclasses override onValidActivityAttached to receive the host. Both onAttach overloads route
 * to that hook, and the Activity overload forwards only below API 23.
 */
package com.ixlerex;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    protected String mPageTitle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hook runs only for a RegisActivity host; other hosts attach without it. A
        // ClassCastException thrown by a subclass's hook is swallowed here.
        if (context instanceof RegisActivity) {
            try {
                onValidActivityAttached(context);
            } catch (ClassCastException castException) {
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 onAttach(Context) is not called by the framework
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof RegisActivity) {
                try {
                    onValidActivityAttached(activity);
                } catch (ClassCastException castException) {
                }
            }
        }
    }

    /**
     * Empty by default; override it to cast and keep the host. When onAttach calls it, the
     * argument is always a RegisActivity.
     */
    protected void onValidActivityAttached(Context activity) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the window token of the fragment's root view. Nothing happens when that view is
        // null or not yet attached to a window.
        hideKeyboard(getView());
    }

    /**
     * Hide keyboard
     */
    protected void hideKeyboard() {
        // Targets whichever view holds focus in the host; with no focused view the call does
        // nothing.
        hideKeyboard(getActivity().getCurrentFocus());
    }

    /**
     * Hide keyboard
     */
    private void hideKeyboard(View v) {
        // Without a window token the input method manager has no window to hide the keyboard from.
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Get the {@link ActionBar} set in the parent activity
     *
     * @return an {@link ActionBar}
     */
    public ActionBar getActionBar() {
        ActionBar actionBar = null;
        // Returns null while the fragment is detached, because getActivity is then null.
        RegisActivity activity = (RegisActivity) getActivity();
        if (activity != null && activity instanceof RegisActivity) {
            actionBar = activity.getSupportActionBar();
        }
        return actionBar;
    }

    /**
     * Defaults to false; subclasses may override it to report a hidden action bar.
     */
    protected boolean isActionBarHidden() {
        return false;
    }


}
