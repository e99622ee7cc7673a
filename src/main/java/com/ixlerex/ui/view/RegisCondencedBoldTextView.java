/*
 * A TextView whose every instance uses one condensed bold typeface, loaded from the app's assets
 * by initTypeFace and kept in the static tf.
 */
package com.ixlerex.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RegisCondencedBoldTextView extends TextView {
	public static void initTypeFace(Context context, String fontFileName) {
		synchronized (RegisCondencedBoldTextView.class) {
			tf = Typeface.createFromAsset(context.getAssets(), fontFileName);
		}
	}

	public static Typeface tf;

	public RegisCondencedBoldTextView(Context context) {
		super(context);
		setCustomFont(context);
	}

	public RegisCondencedBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context);
	}

	public RegisCondencedBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context);
	}

	private void setCustomFont(Context context) {
		if (isInEditMode()) {
			return;
		}

		// initTypeFace has to run before any instance is built outside the layout editor, or
		// construction fails with this exception.
		if (tf == null) {
			throw new IllegalStateException("Typeface hasn't been initialized");
		}

		setTypeface(tf);
	}

}
