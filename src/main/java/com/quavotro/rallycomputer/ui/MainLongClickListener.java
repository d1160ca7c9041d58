/*
 * Passes every long press to MainActivity.handleLongClick.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

class MainLongClickListener implements View.OnLongClickListener
{
    final MainActivity activity;

    MainLongClickListener(MainActivity parent)
    {
        activity = parent;
    }

    @Override
    public boolean onLongClick(View view)
    {
        activity.handleLongClick();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
