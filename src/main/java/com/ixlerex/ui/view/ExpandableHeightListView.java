/*
 * When expanded, it measures with an AT_MOST spec large enough for every row. The resulting height
 * is written into its layout params, so a ScrollView parent scrolls the whole list.
 */
package com.ixlerex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, once expanded, measures to the full height of all its rows, so it can sit
 * inside a ScrollView without scrolling itself.
 */
public class ExpandableHeightListView extends ListView {

	/**
	 * False by default, so it measures like a plain ListView until setExpanded(true) is called.
	 */
	private boolean expanded = false;

	public ExpandableHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// The largest size a MeasureSpec can carry, so every row is laid out.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			// Writes the measured full height into the layout params, so the parent lays it out at
			// that height.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
