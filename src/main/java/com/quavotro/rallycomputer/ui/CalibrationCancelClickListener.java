/*
 * Closes the orientation panel and restores, from the values MainActivity saved, the orientation
 * mode, default axes, and pitch and roll offsets. It then reapplies the sensor remap.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.localization.RallyUtil;

class CalibrationCancelClickListener implements View.OnClickListener
{
    final MainActivity activity;

    CalibrationCancelClickListener(MainActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onClick(View view)
    {
        activity.calibrationLayout.setVisibility(View.GONE);
        activity.calibrationLayout.postInvalidate();
        // The mode must be restored before applyRemapPreset, which receives
        // RallyUtil.orientationMode.
        RallyUtil.orientationMode = activity.savedMode;
        OrientationSensor.defaultAxisX = activity.savedDefaultAxisX;
        OrientationSensor.defaultAxisY = activity.savedDefaultAxisY;
        RallyUtil.pitchOffset = activity.savedPitchOffset;
        RallyUtil.rollOffset = activity.savedRollOffset;
        activity.orientationSensor.applyRemapPreset(RallyUtil.orientationMode);

        // Clears the shown flag and re-enables the panel, which is the same end state
        // CalibrationOkClickListener leaves.
        activity.inCalibration = false;
        activity.calibrationLayout.setEnabled(true);
    }
}
