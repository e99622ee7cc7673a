/*
 * A TextView whose constructors all apply one shared Typeface held in the static tf field.
 * initTypeFace must load tf from assets before any such view is created outside the layout editor.
 */
package com.ixlerex.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Regis Bold Text View Class.
 */
public class RegisBoldTextView extends TextView {

	public static Typeface tf;

	public static void initTypeFace(Context context, String typeFacePath) {
		synchronized (RegisBoldTextView.class) {
			tf = Typeface.createFromAsset(context.getAssets(), typeFacePath);
		}
	}

	public RegisBoldTextView(Context context) {
		super(context);
		this.setCustomFont(context);
	}

	public RegisBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setCustomFont(context);
	}

	public RegisBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setCustomFont(context);
	}

	private void setCustomFont(Context ctx) {
		// In the layout editor the font step is skipped, so previews render even when tf was never
		// loaded.
		if (this.isInEditMode() == false) {
			if (tf == null) {
				// Throwing here surfaces a missing initTypeFace call at inflation instead of
				// silently showing the default font.
				throw new IllegalStateException("Typeface hasn't been initialized");
			}
			setTypeface(tf);
		}
	}

}
