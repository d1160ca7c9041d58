/*
 * Page-change listener implementing bx. Only a(int) acts: it records the page on the activity and
 * then calls onPageChanged, while the other two callbacks are empty.
 */
package com.quavotro.rallycomputer.ui;

import android.support.v4.view.bx;

class RoutePageChangeListener implements bx
{
    final RoutesActivity activity;

    RoutePageChangeListener(RoutesActivity parent)
    {
        activity = parent;
    }

    @Override
    public void b(int state)
    {

    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void a(int position)
    {
        activity.currentPage = position;
        activity.onPageChanged(position);
    }
}
