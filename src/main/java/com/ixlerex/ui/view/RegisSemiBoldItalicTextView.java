/*
 * A TextView styled with a semibold italic typeface shared through the static tf, which
 * initTypeFace reads from the app's assets.
 */
package com.ixlerex.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RegisSemiBoldItalicTextView extends TextView {
	public static void initTypeFace(Context context, String fontFileName) {
		synchronized (RegisSemiBoldItalicTextView.class) {
			tf = Typeface.createFromAsset(context.getAssets(), fontFileName);
		}
	}

	public static Typeface tf;

	public RegisSemiBoldItalicTextView(Context context) {
		super(context);
		setCustomFont(context);
	}

	public RegisSemiBoldItalicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context);
	}

	public RegisSemiBoldItalicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context);
	}

	/**
	 * Applies tf in every constructor; the editor skips it, and an instance made at run time while
	 * tf is null throws instead of falling back to a default font.
	 */
	private void setCustomFont(Context context) {
		if (isInEditMode()) {
			return;
		}

		if (tf == null) {
			throw new IllegalStateException("Typeface hasn't been initialized");
		}

		setTypeface(tf);
	}

}
