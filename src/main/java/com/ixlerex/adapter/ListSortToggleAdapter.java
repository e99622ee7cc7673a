/*
 * Spinner adapter that shows each string of its list in camel case. It uses one row layout for the
 * open drop-down list and another for the collapsed selection, and inflates both fresh on every
 * call instead of reusing the convert view.
 */
package com.ixlerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.util.DisplayConversions;

import java.util.List;

public class ListSortToggleAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;
    public ListSortToggleAdapter(Context context, int resource, List<String> list) {
        super(context, 0, list);
        // The inflater is built once from the adapter's context and shared by both view methods.
        inflater = LayoutInflater.from(getContext());
    }
    @Override
    public View getDropDownView(int position, View convert, ViewGroup parent) {
        View view = inflater.inflate(R.layout.spinner_row, parent, false);
        TextView spinnerText = (TextView)view.findViewById(R.id.text_title);
        String nextTitle = getItem(position);
        // Only the shown text is converted; getItem still returns the raw string.
        spinnerText.setText(DisplayConversions.toCamelCase(nextTitle));
        return view;
    }
    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        View view = inflater.inflate(R.layout.salon_list_dropdown_customview, parent, false);
        TextView dropdownText = (TextView) view.findViewById(R.id.dropdown_text);
        String dropdownItem = getItem(position);
        dropdownText.setText(DisplayConversions.toCamelCase(dropdownItem));
        return view;
    }
}
