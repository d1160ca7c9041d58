package com.quavotro.rallycomputer.ui.osm;

import android.app.Activity;
import android.view.View;

import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.ui.Callback;

/**
 * Delete button of the waypoint controls: asks whether to remove the selected waypoint (text 64
 * with its name) and, on yes, removes its placemark from the route, saves the route and rebuilds
 * the markers.
 */
class DeleteWaypointListener implements View.OnClickListener, Callback {

    final MapFragment fragment;
    private final Activity activity;

    DeleteWaypointListener(MapFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String name = fragment.overlayItems.get(fragment.selectedIndex).getTitle();
        fragment.dialogController.showYesNoDialog(String.format(MapFragment.getLocalizedText(64), name), this);
    }

    @Override
    public void onResult(boolean accepted, Object data) {
        if (!accepted) return;
        int id = fragment.waypointIds.get(fragment.selectedIndex);
        RallyUtil.kmlDocument.removePlacemark(id);
        RallyUtil.saveKml(fragment.dialogController, RallyUtil.kmlDocument, true);
        fragment.closeWaypoint(fragment.selectedIndex);
    }
}
