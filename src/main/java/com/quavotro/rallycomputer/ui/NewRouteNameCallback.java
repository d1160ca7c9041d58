/*
 * Starts a trip once the route-name dialog succeeds: it creates a TripTracker, gives the static
 * KML the entered name, hides the start layout and switches the panel state. A failed or cancelled
 * dialog changes nothing.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

import com.quavotro.rallycomputer.TripTracker;

class NewRouteNameCallback implements Callback {

    final StartButtonTouchListener parent;

    NewRouteNameCallback(StartButtonTouchListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {
            new TripTracker();
            // result must be a String, or this cast throws.
            TripTracker.kml.setRouteName((String) result);
            MainActivity.startLayout.setVisibility(View.GONE);
            parent.activity.applyPanelState(false, true);
        }
    }
}
