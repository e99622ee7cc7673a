/*
 * Binds time blocks to a spinner, showing each block's 12-hour formatted time in both the open
 * list and the closed selection, each with its own layout.
 */
package com.ixlerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlerex.R;
import com.ixlerex.data.FormattedTimeBlock;

import java.util.List;

/**
 * Spinner adapter for a list of time blocks
 */
public class TimeBlockSpinnerAdapter extends ArrayAdapter<FormattedTimeBlock> {
    private LayoutInflater inflater;

    public TimeBlockSpinnerAdapter(Context ctx, List<FormattedTimeBlock> timeBlockList) {
        super(ctx, 0, timeBlockList);
        // Inflater is taken from the context passed in and reused for every row.
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getDropDownView(int position, View convert, ViewGroup parent) {
        // Inflates a fresh spinner_row on each call and ignores the convert view.
        View view = inflater.inflate(R.layout.spinner_row, parent, false);
        String startTime = getItem(position).getTimeFormat12Hour();
        ((TextView)view.findViewById(R.id.text_title)).setText(startTime);
        return view;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        // The closed spinner uses salon_detail_dropdown_customview and shows the same time text.
        View view = inflater.inflate(R.layout.salon_detail_dropdown_customview, parent, false);
        String startTime = getItem(position).getTimeFormat12Hour();
        ((TextView)view.findViewById(R.id.dropdown_text)).setText(startTime);
        return view;
    }
}
