/*
 * Page-change listener implementing ViewPager.OnPageChangeListener. Only onPageSelected acts: it records the page on the activity and
 * then calls selectPage, while the other two callbacks are empty.
 */
package com.quavotro.rallycomputer.ui;

import android.support.v4.view.ViewPager;

class RoutePageChangeListener implements ViewPager.OnPageChangeListener
{
    final RoutesActivity activity;

    RoutePageChangeListener(RoutesActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        activity.currentPage = position;
        activity.selectPage(position);
    }
}
