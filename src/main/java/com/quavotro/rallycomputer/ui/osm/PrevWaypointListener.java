package com.quavotro.rallycomputer.ui.osm;

import android.view.View;

/**
 * Previous button of the waypoint controls: selects and shows the waypoint before the selected one.
 */
class PrevWaypointListener implements View.OnClickListener {

    final MapFragment fragment;

    PrevWaypointListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int index = fragment.selectedIndex - 1;
        if (index >= 0) {
            fragment.showWaypoint(index);
            new WaypointGestureListener(fragment).onItemSingleTap(index, fragment.overlayItems.get(index));
        }
    }
}
