/*
 * Shrinks a menu item's title to 80% of its normal text size by spanning the whole title text.
 */
package com.ixlerex.util;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;

public class MenuUtils {


    public static void setMenuItemSize(MenuItem menuItem) {
        SpannableString spanString = new SpannableString(menuItem.getTitle());

        spanString.setSpan(new RelativeSizeSpan(0.8f), 0, spanString.length(), 0);
        menuItem.setTitle(spanString);
    }
}
