package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Dialog click handler that saves the pitch and roll captured when it was built as the offsets,
 * whichever button was pressed, then updates the inclinometer.
 */
class ResetCalibrationClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    private final int pitch;
    private final int roll;

    ResetCalibrationClickListener(MainActivity activity, int pitch, int roll) {
        this.activity = activity;
        this.pitch = pitch;
        this.roll = roll;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        RallyUtil.saveSensorSettings(this.pitch, this.roll);
        activity.updateInclinometer();
    }
}
