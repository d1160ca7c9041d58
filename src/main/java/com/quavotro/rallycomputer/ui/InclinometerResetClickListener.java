/*
 * Click listener that forwards every click to MainActivity.startCalibration, whichever view was clicked.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

class InclinometerResetClickListener implements View.OnClickListener
{
    final MainActivity activity;

    InclinometerResetClickListener(MainActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onClick(View view)
    {
        activity.startCalibration();
    }
}
