package com.quavotro.rallycomputer.ui.osm;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.views.MapView;

/**
 * The balloon shown above a tapped waypoint. It is built once from the given layout, whose first,
 * second and third text views take the title, the description and the snippet, and is placed on
 * the map at the item's point.
 */
class Balloon {

    private final int layoutId;
    private final MapView mapView;
    private View.OnTouchListener touchListener;
    private View balloon;

    Balloon(int layoutId, MapView mapView) {
        this.layoutId = layoutId;
        this.mapView = mapView;
    }

    void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        if (balloon != null) {
            balloon.setOnTouchListener(touchListener);
        }
    }

    /**
     * Shows the balloon for the item, its bottom offsetY pixels below the item's point (a negative
     * offset lifts it above the marker). An open balloon is moved to the item.
     */
    void open(ExtendedOverlayItem item, int offsetY) {
        close();
        if (balloon == null) {
            balloon = LayoutInflater.from(mapView.getContext()).inflate(layoutId, mapView, false);
            balloon.setOnTouchListener(touchListener);
        }
        ViewGroup group = (ViewGroup) balloon;
        setText((TextView) group.getChildAt(0), item.getTitle());
        setText((TextView) group.getChildAt(1), item.getDescription());
        setText((TextView) group.getChildAt(2), item.getSnippet());
        mapView.addView(balloon, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER, 0, offsetY));
    }

    void close() {
        if (balloon != null && balloon.getParent() != null) {
            mapView.removeView(balloon);
        }
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
