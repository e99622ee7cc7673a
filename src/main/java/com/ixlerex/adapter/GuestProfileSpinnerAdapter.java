/*
 * Spinner adapter that shows each Guest's full name converted to camel case, using one layout for
 * the closed spinner and another for the dropdown rows.
 */
package com.ixlerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.data.Guest;
import com.ixlerex.util.DisplayConversions;

import java.util.ArrayList;

public class GuestProfileSpinnerAdapter extends ArrayAdapter<Guest> {

    /**
     * Field initializers run after the superclass constructor, so getContext already returns the
     * context passed in.
     */
    final LayoutInflater inflater = LayoutInflater.from(getContext());

    public GuestProfileSpinnerAdapter(Context ctx, ArrayList<Guest> userList) {
        super(ctx, 0, userList);
    }

    @Override
    public View getDropDownView(int position, View convert, ViewGroup parent) {
        // A new row is inflated on every call; the recycled convert view is not used.
        View view = inflater.inflate(R.layout.spinner_row, parent, false);
        TextView name = (TextView) view.findViewById(R.id.text_title);
        name.setText(DisplayConversions.toCamelCase(getItem(position).getFullName()));
        return view;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        // The closed spinner uses its own layout and text id, and like the dropdown rows it is
        // inflated fresh on each call.
        View view = inflater.inflate(R.layout.guest_spinner_view, parent, false);
        TextView name = (TextView) view.findViewById(R.id.dropdown_text);
        name.setText(DisplayConversions.toCamelCase(getItem(position).getFullName()));
        return view;
    }

}
