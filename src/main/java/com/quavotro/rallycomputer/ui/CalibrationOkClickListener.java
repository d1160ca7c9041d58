/*
 * Accepts the chosen orientation mode: it stores the mode in preferences, applies its remap
 * preset, closes the panel and shows a localized toast.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.localization.RallyUtil;

class CalibrationOkClickListener implements View.OnClickListener
{
    final MainActivity activity;

    CalibrationOkClickListener(MainActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onClick(View v)
    {
        // Only mode 2 also saves the sensor's current X and Y axes.
        if(RallyUtil.orientationMode == 2)
        {
            RallyUtil.saveDefaultAxes(activity.orientationSensor.getRemapX(), activity.orientationSensor.getRemapY());
        }

        // The mode is stored as a string under the key "ksio".
        RallyUtil.setPrefString("ksio",
                String.valueOf(RallyUtil.orientationMode));
        // Applied through the static OrientationSensor.instance, not through
        // activity.orientationSensor as CalibrationCancelClickListener does.
        OrientationSensor.instance.applyRemapPreset(RallyUtil.orientationMode);
        activity.calibrationLayout.setVisibility(View.GONE);
        activity.calibrationLayout.postInvalidate();
        activity.dialogs.showLongToast(MainActivity.getLocalizedString(117));
        activity.inCalibration = false;
        activity.calibrationLayout.setEnabled(true);
    }
}
