/*
 * Shows a list of service names as checkable rows, taking each row's checked state from a boolean
 * array indexed by position rather than from the list view. Checked rows use a bold font and
 * unchecked rows a semibold one.
 */
package com.ixlerex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Adapter for a checkable list of services.
 */
public class ServicesListAdapter extends ArrayAdapter<String> {

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * adapter's context when these fonts are loaded from assets.
     */
    Typeface custom_font_bold = Typeface.createFromAsset(getContext().getAssets(),  "OpenSans-Bold.ttf");
    Typeface custom_font_semibold = Typeface.createFromAsset(getContext().getAssets(),  "OpenSans-Semibold.ttf");
    /**
     * Must have an entry for every position shown, or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean[] checkedItems;

    public ServicesListAdapter(Context context, int viewId, List<String> services, boolean[] checkedItems) {
        super(context, viewId, services);
        this.checkedItems = checkedItems;
    }
    /**
     * Only swaps the array reference; rows show the new states the next time getView runs.
     */
    public void updateCheckedState(boolean[] checkedStates) {
        this.checkedItems = checkedStates;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // apply the preserved checked state to the row view
        View view=super.getView(position, convertView, parent);
        // Rows that are not CheckedTextView are returned unstyled.
        if(view instanceof CheckedTextView) {
            CheckedTextView checkedTextView = ((CheckedTextView) view);
        if(checkedItems[position]) {
            checkedTextView.setTypeface(custom_font_bold);
        } else {
            checkedTextView.setTypeface(custom_font_semibold);
        }
        checkedTextView.setChecked(checkedItems[position]);
        // Each row's enabled state mirrors the parent list's, so disabling the list greys out
        // every row.
        if (!parent.isEnabled()) {
            checkedTextView.setEnabled(false);
        } else {
            checkedTextView.setEnabled(true);
        }

        }

        //force it to redraw
        view.invalidate();

        return view;
    }
}
