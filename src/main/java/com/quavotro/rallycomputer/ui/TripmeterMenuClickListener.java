/*
 * Click listener that opens or closes MainActivity's drawer by calling its toggle.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

class TripmeterMenuClickListener implements View.OnClickListener
{
    final MainActivity activity;

    TripmeterMenuClickListener(MainActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onClick(View v)
    {
        activity.slidingMenu.toggle();
    }
}
