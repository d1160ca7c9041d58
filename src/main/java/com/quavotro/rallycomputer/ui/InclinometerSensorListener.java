/*
 * Receives orientation callbacks and copies the reported pitch and roll into MainActivity's raw
 * angles, refreshing its inclinometer display on every callback.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.lib.sensor.OrientationCallback;
import com.quavotro.rallycomputer.localization.RallyUtil;

class InclinometerSensorListener implements OrientationCallback
{
    final MainActivity activity;

    InclinometerSensorListener(MainActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onOrientation(int azimuth, int pitch, int roll)
    {
        activity.rawPitch = pitch;
        activity.rawRoll = roll;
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
