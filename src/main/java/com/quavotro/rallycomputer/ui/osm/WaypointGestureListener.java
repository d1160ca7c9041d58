/*
 * Passes osmdroid's item gesture callbacks to MapFragment. A tap selects the marker by its overlay
 * position, shows the waypoint controls and enables the buttons by that position. A long press
 * does nothing. Both report the gesture as not handled by returning false.
 */
package com.quavotro.rallycomputer.ui.osm;

import android.view.View;

import org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener;
import org.osmdroid.views.overlay.OverlayItem;

class WaypointGestureListener implements OnItemGestureListener {

    final MapFragment fragment;

    WaypointGestureListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongPress(int index, Object item) {
        return onItemLongPressed(index, (OverlayItem) item);
    }

    @Override
    public boolean onItemSingleTapUp(int index, Object item) {
        return onItemSingleTap(index, (OverlayItem) item);
    }

    public boolean onItemSingleTap(int index, OverlayItem item) {
        this.fragment.selectedIndex = index;
        this.fragment.waypointControls.setVisibility(View.VISIBLE);
        // A single marker is checked first, since its index 0 is also the last index; all four
        // buttons are disabled.
        if (this.fragment.overlayItems.size() == 1) {
            this.fragment.editButton.setEnabled(false);
            this.fragment.deleteButton.setEnabled(false);
            this.fragment.prevButton.setEnabled(false);
            this.fragment.nextButton.setEnabled(false);
        } else if (this.fragment.selectedIndex == this.fragment.overlayItems.size() - 1) {
            this.fragment.editButton.setEnabled(true);
            this.fragment.deleteButton.setEnabled(false);
            this.fragment.prevButton.setEnabled(true);
            this.fragment.nextButton.setEnabled(false);
        } else if (this.fragment.selectedIndex == 0) {
            this.fragment.editButton.setEnabled(true);
            this.fragment.deleteButton.setEnabled(false);
            this.fragment.prevButton.setEnabled(false);
            this.fragment.nextButton.setEnabled(true);
        } else {
            this.fragment.editButton.setEnabled(true);
            this.fragment.deleteButton.setEnabled(true);
            this.fragment.prevButton.setEnabled(true);
            this.fragment.nextButton.setEnabled(true);
        }
        return false;
    }

    public boolean onItemLongPressed(int index, OverlayItem item) {
        return false;
    }
}
