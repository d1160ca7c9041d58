package com.quavotro.rallycomputer.ui.osm;

import android.app.Activity;
import android.view.View;

/**
 * Edit button of the waypoint controls: opens the name and description dialog for the selected
 * waypoint.
 */
class EditWaypointListener implements View.OnClickListener {

    final MapFragment fragment;
    private final Activity activity;

    EditWaypointListener(MapFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        fragment.showWaypointInfo(activity);
    }
}
