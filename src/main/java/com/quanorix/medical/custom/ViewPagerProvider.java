/*
 * Lets a view reach the hosting ViewPager, jump to pages, animate bars and query orientation.
 */
package com.quanorix.medical.custom;

import android.support.v4.view.ViewPager;

public interface ViewPagerProvider {
    public ViewPager getViewPager();
    public void jumpToPage(int index);
    public void animateBars();
    public boolean isDoublePageLandscape();
    public boolean isLandscape();
}
