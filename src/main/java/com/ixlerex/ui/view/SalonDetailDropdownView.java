/*
 * A compound view that inflates the salon_detail_dropdown_customview layout into itself and shows
 * one label. The label is set from the dropdown_text XML attribute or through setText, and read
 * back with getText.
 */
package com.ixlerex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerex.R;

public class SalonDetailDropdownView extends RelativeLayout {

	public SalonDetailDropdownView(Context context) {
		this(context, null);
	}

	public SalonDetailDropdownView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SalonDetailDropdownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SalonDetailDropDown);
		// Passing this as root attaches the layout to this view, so v is this view itself and
		// later findViewById calls reach the label.
		View v = inflate(getContext(), R.layout.salon_detail_dropdown_customview, this);

		TextView text = (TextView) v.findViewById(R.id.dropdown_text);
		text.setText((ta.getString(R.styleable.SalonDetailDropDown_dropdown_text)));
		ta.recycle();
	}

	public String getText() {
		return ((TextView) findViewById(R.id.dropdown_text)).getText().toString();
	}

	public void setText(String text) {
		((TextView) findViewById(R.id.dropdown_text)).setText(text);
	}

}
