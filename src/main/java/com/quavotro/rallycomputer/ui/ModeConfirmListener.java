/*
 * Accepts the chosen orientation mode: it stores the mode in preferences, applies its remap
 * preset, closes the panel and shows a localized toast.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.localization.RallyUtil;

class ModeConfirmListener implements View.OnClickListener
{
    final MainActivity activity;

    ModeConfirmListener(MainActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onClick(View v)
    {
        // Only mode 2 also saves the sensor's current X and Y axes.
        if(RallyUtil.orientationMode == 2)
        {
            RallyUtil.saveSensorSettings(activity.orientationSensor.getAxisX(), activity.orientationSensor.getAxisY());
        }

        // The mode is stored as a string under the key "ksio".
        RallyUtil.setPrefString("ksio",
                String.valueOf(RallyUtil.orientationMode));
        // Applied through the static OrientationSensor.instance, not through
        // activity.orientationSensor as ModeApplyListener does.
        OrientationSensor.instance.applyRemapPreset(RallyUtil.orientationMode);
        activity.orientationPanel.setVisibility(View.GONE);
        activity.orientationPanel.postInvalidate();
        activity.dialogs.showLongToast(MainActivity.localize(117));
        activity.orientationPanelShown = false;
        activity.orientationPanel.setEnabled(true);
    }
}
