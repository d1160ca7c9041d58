/*
 * Passes every long press to MainActivity.showConfirmDialog.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

class InclinometerResetLongClickListener implements View.OnLongClickListener
{
    final MainActivity activity;

    InclinometerResetLongClickListener(MainActivity parent)
    {
        activity = parent;
    }

    @Override
    public boolean onLongClick(View view)
    {
        activity.showConfirmDialog();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
