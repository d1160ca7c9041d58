package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.TripTracker;
import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Runs after the trip-end dialog. The trip is saved only on a positive result, but the tracker is
 * cleared and the state reset either way.
 */
class ResetOptionsCallback implements Callback {

    final MainActivity activity;

    ResetOptionsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result, Object data) {
        if (result) {
            RallyUtil.saveKml(activity.dialogs, TripTracker.kml, true);
        }
        // Clearing the static tracker stops LocationUpdateRunnable from forwarding fixes to it.
        TripTracker.instance = null;
        activity.resetPanelValues();
        activity.applyPanelState(true, true);
    }
}
