package com.ixlerex.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * <p>
 * This class extends {@link CheckedTextView} to {@link RegisSemiBoldCheckTextView} class
 * and sets font on {@link CheckedTextView}
 * </p>
 * {@link RegisSemiBoldCheckTextView}
 * 
 */
public class RegisSemiBoldCheckTextView extends CheckedTextView {

    /**
     * Loads the shared font from assets. It must run before the first instance is inflated or
     * built, since every constructor needs the font.
     */
    public static void initTypeFace(Context context, String fontFileName) {
        synchronized (RegisSemiBoldCheckTextView.class) {
            tf = Typeface.createFromAsset(context.getAssets(), fontFileName);
        }
    }

    /**
     * Set once and shared by every instance; stays null until initTypeFace has run.
     */
    public static Typeface tf;

    /**
     * Constructor for {@link RegisSemiBoldCheckTextView}.
     */
    public RegisSemiBoldCheckTextView(Context context) {
        super(context);
        setCustomFont(context);
    }

    /**
     * Constructor for {@link RegisSemiBoldCheckTextView}.
     */
    public RegisSemiBoldCheckTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    /**
     * Constructor for {@link RegisSemiBoldCheckTextView}.
     */
    public RegisSemiBoldCheckTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    /**
     * Method to set font on {@link RegisSemiBoldCheckTextView}.
     * 
     * @param context
     */
    private void setCustomFont(Context context) {
        // The layout editor does not run the app's font setup, so the font step is skipped there
        // rather than throwing.
        if (isInEditMode()) {
            return;
        }

        // Fails at construction so a missing initTypeFace call shows at once instead of leaving
        // the default font.
        if (tf == null) {
            throw new IllegalStateException("Typeface hasn't been initialized");
        }

        setTypeface(tf);
    }

}
