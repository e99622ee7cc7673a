package com.ixlerex.ui.view.circlepagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator
    extends ViewPager.OnPageChangeListener
    {

    /**
     * Binds the indicator to the pager whose pages it shows.
     */
    public abstract void setViewPager(ViewPager view);

    public abstract void setViewPager(ViewPager view, int initialPosition);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    public abstract void notifyDataSetChanged();

    /**
     * Sets the current page.
     * 
     * @param item
     *            Current page
     */
    public abstract void setCurrentItem(int item);

    /**
     * Lets a caller still receive page change events while the indicator itself listens to the
     * pager.
     */
    public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    }
