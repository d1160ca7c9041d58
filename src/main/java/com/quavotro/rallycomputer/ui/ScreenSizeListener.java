/*
 * Receives orientation callbacks and copies two of the reported values into MainActivity's sensor
 * fields, refreshing its sensor display on every callback.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.lib.sensor.OrientationCallback;
import com.quavotro.rallycomputer.localization.RallyUtil;

class ScreenSizeListener implements OrientationCallback
{
    final MainActivity activity;

    ScreenSizeListener(MainActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onOrientation(int period, int offset, int max)
    {
        activity.rawPitch = offset;
        activity.rawRoll = max;
        activity.updateInclinometer();

        // captureSensorValues is a one-shot flag: the first callback after it is set copies the
        // values into RallyUtil and clears it. Later callbacks update only the activity.
        if(activity.captureSensorValues)
        {
            activity.captureSensorValues = false;
            RallyUtil.pitchOffset = activity.rawPitch;
            RallyUtil.rollOffset = activity.rawRoll;
        }
    }
}
