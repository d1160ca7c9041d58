package com.quavotro.rallycomputer.ui.osm;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import org.osmdroid.util.GeoPoint;

/**
 * Runs once, after the map's container is laid out: fits the route's bounding box into the map
 * and centres it.
 */
class LayoutGlobalListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MapFragment fragment;
    private final RelativeLayout layout;

    LayoutGlobalListener(MapFragment fragment, RelativeLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // A projection cached before layout still has the empty size; setting the zoom drops it.
        fragment.mapView.getController().setZoom(fragment.mapView.getZoomLevel());
        fragment.mapView.getController().zoomToSpan(fragment.maxLatitudeE6 - fragment.minLatitudeE6,
                fragment.maxLongitudeE6 - fragment.minLongitudeE6);
        fragment.mapView.getController().setCenter(new GeoPoint(fragment.centerLatitudeE6, fragment.centerLongitudeE6));
    }
}
