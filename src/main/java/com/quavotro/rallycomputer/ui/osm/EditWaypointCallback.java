package com.quavotro.rallycomputer.ui.osm;

import com.quavotro.rallycomputer.kml.Placemark;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.ui.Callback;

/**
 * Receives the edit waypoint dialog's {name, description}: stores them in the placemark with the
 * given id, saves the route and shows the new texts in the open balloon.
 */
class EditWaypointCallback implements Callback {

    final MapFragment fragment;
    private final int placemarkId;

    EditWaypointCallback(MapFragment fragment, int placemarkId) {
        this.fragment = fragment;
        this.placemarkId = placemarkId;
    }

    @Override
    public void onResult(boolean accepted, Object data) {
        if (!accepted) return;
        String[] texts = (String[]) data;
        Placemark placemark = RallyUtil.kmlDocument.findPlacemark(placemarkId);
        if (placemark == null) return;
        placemark.setName(texts[0]);
        placemark.setDescription(texts[1]);
        RallyUtil.saveKml(fragment.dialogController, RallyUtil.kmlDocument, true);
        fragment.updateWaypoint(fragment.selectedIndex, texts[0], texts[1]);
    }
}
