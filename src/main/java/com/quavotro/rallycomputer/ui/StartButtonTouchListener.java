/*
 * Gives touch feedback on the start layout with the same white and yellow scheme as the other
 * buttons. A release with GPS enabled asks for a route name, which NewRouteNameCallback turns into
 * a new trip. Without GPS it shows the location-settings prompt instead. Cancel only restores the
 * colour.
 */
package com.quavotro.rallycomputer.ui;

import android.view.MotionEvent;
import android.view.View;

import com.quavotro.rallycomputer.R;

class StartButtonTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    StartButtonTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            activity.startLayout.setBackgroundResource(R.color.white);
        } else if (action == MotionEvent.ACTION_UP) {
            activity.startLayout.setBackgroundResource(R.color.yellow);
            // With gpsEnabled set, the trip starts only after the name dialog succeeds.
            if (activity.gpsEnabled) {
                activity.dialogs.showNameInput(MainActivity.getLocalizedString(37),
                        new NewRouteNameCallback(this));
            } else {
                // This path never starts a trip, so GPS must be enabled and the button released
                // again.
                activity.showLocationSettings();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            activity.startLayout.setBackgroundResource(R.color.yellow);
        }
        // Redraws after every event, and returning true keeps the whole gesture coming here.
        activity.startLayout.postInvalidate();
        return true;
    }
}
