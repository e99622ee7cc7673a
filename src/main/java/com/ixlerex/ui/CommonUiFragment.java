/*
 * Builds a fragment whose whole view is one TextView, showing text that newInstance passed in
 * through the arguments Bundle.
 */
package com.ixlerex.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CommonUiFragment extends Fragment {
    /**
     * Serves only as the arguments key under which newInstance stores the text and onCreateView
     * reads it back.
     */
    private static final String STARTING_TEXT = "Four Buttons Bottom Navigation";

    public static CommonUiFragment newInstance(final String startingText) {
        final Bundle args = new Bundle();
        args.putString(STARTING_TEXT, startingText);
        final CommonUiFragment commonUiFragment =
                new CommonUiFragment();
        commonUiFragment.setArguments(args);
        return commonUiFragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final TextView textView = new TextView(getActivity());
        // The text comes from the arguments set in newInstance; a fragment made with the plain
        // constructor has no arguments, and getArguments() then returns null here.
        textView.setText(getArguments().getString(STARTING_TEXT));
        textView.setGravity(4);
        return textView;
    }
}
