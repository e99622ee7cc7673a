/*
 * Binds stylists to a spinner, using spinner_row for the open list and
 * salon_detail_dropdown_customview for the closed selection. Both show the name camel-cased,
 * except that a stylist whose upper-cased name matches the next_available string is shown with the
 * firstAvailable string instead.
 */
package com.ixlerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.data.Stylist;
import com.ixlerex.util.DisplayConversions;

import java.util.List;

/**
 * Spinner adapter for a list of stylists
 */
public class StylistSpinnerAdapter extends ArrayAdapter<Stylist> {
    /**
     * Built in a field initializer, which runs after super(), so getContext() is already set.
     */
    final LayoutInflater inflater = LayoutInflater.from(getContext());

    public StylistSpinnerAdapter(Context ctx, List<Stylist> stylistList) {
        super(ctx, 0, stylistList);
    }

    @Override
    public View getDropDownView(int position, View convert, ViewGroup parent) {
        // A new row is inflated on every call; the convert view is not reused.
        View view = inflater.inflate(R.layout.spinner_row, parent, false);
        // The name is upper-cased before comparison, so any casing of the next_available text
        // matches.
        if(getItem(position).getName().toUpperCase().equals(view.getResources().getString(R.string.next_available))){
            ((TextView)view.findViewById(R.id.text_title)).setText(DisplayConversions.toCamelCase(view.getResources().getString(R.string.firstAvailable)));
        }else{
            ((TextView)view.findViewById(R.id.text_title)).setText(DisplayConversions.toCamelCase(getItem(position).getName()));
        }
        return view;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        // The closed spinner uses a different layout but the same name rule as the drop-down.
        View view = inflater.inflate(R.layout.salon_detail_dropdown_customview, parent, false);
        if(getItem(position).getName().toUpperCase().equals(view.getResources().getString(R.string.next_available))){
            ((TextView)view.findViewById(R.id.dropdown_text)).setText(DisplayConversions.toCamelCase(view.getResources().getString(R.string.firstAvailable)));
        }else{
            ((TextView)view.findViewById(R.id.dropdown_text)).setText(DisplayConversions.toCamelCase(getItem(position).getName()));
        }
        return view;
    }
}
