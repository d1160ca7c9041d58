/*
 * Gives touch feedback on the bottom-right button layout by turning it white on press and yellow
 * again on release or cancel. Only a release calls activity.resetTrip(), so a cancelled gesture
 * never resets the trip.
 */
package com.quavotro.rallycomputer.ui;

import android.view.MotionEvent;
import android.view.View;

import com.quavotro.rallycomputer.R;

class BottomRightButtonTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    BottomRightButtonTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            activity.bottomRightButtonLayout.setBackgroundResource(R.color.white);
        } else if (action == MotionEvent.ACTION_UP) {
            activity.bottomRightButtonLayout.setBackgroundResource(R.color.yellow);
            activity.resetTrip();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            activity.bottomRightButtonLayout.setBackgroundResource(R.color.yellow);
        }
        // Runs on every event, including moves, which change no colour.
        activity.bottomRightButtonLayout.postInvalidate();
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this listener, so the release that resets the trip still arrives.
        return true;
    }
}
