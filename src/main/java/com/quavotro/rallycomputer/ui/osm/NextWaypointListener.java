package com.quavotro.rallycomputer.ui.osm;

import android.view.View;

/**
 * Next button of the waypoint controls: selects and shows the waypoint after the selected one.
 */
class NextWaypointListener implements View.OnClickListener {

    final MapFragment fragment;

    NextWaypointListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int index = fragment.selectedIndex + 1;
        if (index < fragment.overlayItems.size()) {
            fragment.showWaypoint(index);
            new WaypointGestureListener(fragment).onItemSingleTap(index, fragment.overlayItems.get(index));
        }
    }
}
