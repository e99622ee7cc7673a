/*
 * Overrides both paint hooks, so the given Typeface is used instead of the family name passed to
 * the superclass.
 */
package com.ixlerex.ui.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws with the given Typeface instead of a named family.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface mTypeface;

	public CustomTypefaceSpan(String family, Typeface typeface) {
		super(family);
		mTypeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Applied when drawing and when measuring, so measured widths match the drawn glyphs.
		applyTypeface(ds);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypeface(paint);
	}

	private void applyTypeface(Paint paint) {
		paint.setTypeface(mTypeface);
	}
}
