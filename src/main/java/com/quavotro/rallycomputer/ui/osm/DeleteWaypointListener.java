package com.quavotro.rallycomputer.ui.osm;

import android.app.Activity;
import android.view.View;

import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Delete button of the waypoint controls: removes the selected waypoint's placemark from the
 * route, saves the route and rebuilds the markers.
 */
class DeleteWaypointListener implements View.OnClickListener {

    final MapFragment fragment;
    private final Activity activity;

    DeleteWaypointListener(MapFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = fragment.waypointIds.get(fragment.selectedIndex);
        RallyUtil.kmlDocument.removePlacemark(id);
        RallyUtil.saveKml(fragment.infoDialog, RallyUtil.kmlDocument, true);
        fragment.closeWaypoint(fragment.selectedIndex);
    }
}
