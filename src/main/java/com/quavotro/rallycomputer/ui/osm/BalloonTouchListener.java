/*
 * Closes the open waypoint balloon and hides the waypoint controls when a touch on the balloon is
 * released. It consumes every touch event, including presses and moves that change nothing.
 */
package com.quavotro.rallycomputer.ui.osm;

import android.view.MotionEvent;
import android.view.View;

class BalloonTouchListener implements View.OnTouchListener {

    final MapFragment fragment;

    BalloonTouchListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.bubbleOverlay.getBalloon().close();
            fragment.waypointControls.setVisibility(View.GONE);
        }
        return true;
    }
}
