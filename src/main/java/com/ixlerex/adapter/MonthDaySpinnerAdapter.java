/*
 * Spinner adapter that shows each string upper-cased, with one layout for drop-down rows and
 * another for the collapsed selection. The collapsed view follows the spinner's enabled state and,
 * while enabled, greys the first entry.
 */
package com.ixlerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlerex.R;

import java.util.List;

public class MonthDaySpinnerAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    public MonthDaySpinnerAdapter(Context context,  List<String> months) {
        super(context, 0, months);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convert, ViewGroup parent) {
        View view = inflater.inflate(R.layout.spinner_row, parent, false);
        TextView spinnerText = (TextView)view.findViewById(R.id.text_title);
        String nextTitle = getItem(position);
        // Only the shown text is upper-cased; the list keeps its original strings.
        spinnerText.setText(nextTitle.toUpperCase());    //Change the title format.

        return view;
    }
    @Override
    public View getView(int position, View convert, ViewGroup parent) {

        View view;
        view = inflater.inflate(R.layout.view_profile_dropdown_customview, parent, false);
        TextView spinnerText = (TextView)view.findViewById(R.id.dropdown_text);
        spinnerText.setText(getItem(position).toUpperCase());

        // The text view mirrors the parent spinner's enabled flag; while enabled, only position 0
        // gets the disabled font color, and other positions keep the color of the freshly inflated
        // layout.
        if(parent.isEnabled()){
            spinnerText.setEnabled(true);
            if(position == 0)
                spinnerText.setTextColor(getContext().getResources().getColor(R.color.editTextFontDisabled));
        }else{
            spinnerText.setEnabled(false);
        }
        return view;
    }
}
