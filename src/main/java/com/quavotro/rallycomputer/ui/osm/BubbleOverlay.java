package com.quavotro.rallycomputer.ui.osm;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;

import java.util.List;

/**
 * Waypoint markers that open a balloon over the tapped item. The item list is the caller's own
 * list, so removeAllItems empties it too.
 */
class BubbleOverlay<T extends ExtendedOverlayItem> extends ItemizedIconOverlay<T> {

    private final Balloon balloon;

    BubbleOverlay(Context context, List<T> items, MapView mapView, Balloon balloon) {
        super(context, items, null);
        this.balloon = balloon;
    }

    void setGestureListener(OnItemGestureListener<T> listener) {
        mOnItemGestureListener = listener;
    }

    Balloon getBalloon() {
        return balloon;
    }

    /**
     * The gesture listener sees a tap first; unless it consumes the tap, the item's balloon opens.
     */
    @Override
    protected boolean onSingleTapUpHelper(int index, T item, MapView mapView) {
        if (mOnItemGestureListener != null && mOnItemGestureListener.onItemSingleTapUp(index, item)) {
            return true;
        }
        showBubbleOnItem(index, mapView, true);
        return true;
    }

    void showBubbleOnItem(int index, MapView mapView, boolean panIntoView) {
        showBubbleOnItem(getItem(index), mapView, panIntoView);
    }

    /**
     * Opens the balloon just above the item's marker and, with panIntoView, moves the map to it.
     */
    void showBubbleOnItem(T item, MapView mapView, boolean panIntoView) {
        Drawable marker = item.getMarker(0);
        int markerHeight = marker != null ? marker.getIntrinsicHeight() : 0;
        balloon.open(item, -markerHeight);
        if (panIntoView) {
            mapView.getController().animateTo(item.getPoint());
        }
    }
}
