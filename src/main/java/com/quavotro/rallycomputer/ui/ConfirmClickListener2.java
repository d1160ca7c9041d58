package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Dialog click handler that saves the two indices captured when it was built, whichever button was
 * pressed, then reloads settings.
 */
class ConfirmClickListener2 implements DialogInterface.OnClickListener {

    final MainActivity activity;
    private final int routeIndex;
    private final int pointIndex;

    ConfirmClickListener2(MainActivity activity, int routeIndex, int pointIndex) {
        this.activity = activity;
        this.routeIndex = routeIndex;
        this.pointIndex = pointIndex;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        RallyUtil.saveSensorSettings(this.routeIndex, this.pointIndex);
        activity.updateInclinometer();
    }
}
