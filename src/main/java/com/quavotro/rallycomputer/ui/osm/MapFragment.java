/*
 * Shows the KML route on an osmdroid map and lets the user step through and edit its waypoints.
 * onCreate sets instance and the network flag, and onCreateView builds the MapView.
 * onActivityCreated then adds the overlays, loads the path into pathOverlay and the bounds fields,
 * loads placemarks into overlayItems and bubbleOverlay, and positions the map. Markers are
 * addressed by position in overlayItems: waypointIds maps a position to its placemark id, and
 * selectedIndex, set by WaypointGestureListener, marks the current one. onPause saves the view
 * state to prefs and onResume restores it.
 */
package com.quavotro.rallycomputer.ui.osm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavotro.lib.net.NetworkClient;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.kml.Placemark;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.localization.Translations;
import com.quavotro.rallycomputer.ui.DialogController;

import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.CloudmadeUtil;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * osmdroid map showing the route path, the waypoint markers and their edit controls. The instance
 * being shown is kept in the static instance field until it is destroyed.
 */
public class MapFragment extends Fragment implements Translations {

    private MyLocationNewOverlay myLocationOverlay;
    private CompassOverlay compassOverlay;
    private ScaleBarOverlay scaleBarOverlay;
    private PathOverlay pathOverlay;
    MapView mapView;
    /**
     * Route bounds in microdegrees (GeoPoint E6 units), filled by loadRoutePoints. The center is
     * the integer midpoint of the bounds.
     */
    int minLatitudeE6, minLongitudeE6;
    int maxLatitudeE6, maxLongitudeE6;
    int centerLatitudeE6, centerLongitudeE6;
    private ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
    ArrayList<ExtendedOverlayItem> overlayItems = new ArrayList<>();
    /**
     * Maps a marker's position in overlayItems to the id of the placemark it came from, and is
     * rebuilt along with the markers.
     */
    SparseIntArray waypointIds = new SparseIntArray();
    /**
     * Position in overlayItems of the last tapped marker, -1 until WaypointGestureListener sets
     * it.
     */
    int selectedIndex = -1;
    ImageView prevButton, nextButton, editButton, deleteButton;
    View waypointControls;
    private SharedPreferences prefs;
    private boolean useDataConnection;
    DialogController dialogController;
    /**
     * Set in onCreate and cleared in onDestroy, so it refers to the most recently created fragment
     * until that one is destroyed.
     */
    public static MapFragment instance;
    BubbleOverlay<ExtendedOverlayItem> bubbleOverlay;
    private ResourceProxy resourceProxy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        dialogController = new DialogController(getActivity());
        // Network availability is read once here for onCreateView. onResume reads it again on
        // every resume.
        useDataConnection = NetworkClient.isNetworkAvailable(getActivity());
        // Only a warning: the fragment goes on loading without mounted external storage.
        if (!RallyUtil.isExternalStorageMounted()) {
            dialogController.showLongToast(getLocalizedText(63));
        }
    }

    static String getLocalizedText(int textId) {
        return RallyUtil.getText(textId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // From here the lists are null, so nothing that reads overlayItems or points may run on
        // this instance.
        this.overlayItems = null;
        this.points = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The resource proxy gets the application context so it does not hold the activity.
        resourceProxy = new DefaultResourceProxyImpl(inflater.getContext().getApplicationContext());
        // Tiles are 256 pixels square. useDataConnection from onCreate decides whether tiles may
        // be fetched over the network.
        mapView = new MapView(inflater.getContext(), 256, this.resourceProxy);
        mapView.setUseDataConnection(this.useDataConnection);
        enableSoftwareLayer();
        return mapView;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableSoftwareLayer() {
        // setLayerType exists only from API 11, so older devices keep their default layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void loadRoutePoints() {
        pathOverlay.clearPath();
        this.points = null;
        // The sentinels let the first point become both minimum and maximum. An empty path leaves
        // them in place with a center of 0, 0.
        minLatitudeE6 = minLongitudeE6 = Integer.MAX_VALUE;
        maxLatitudeE6 = maxLongitudeE6 = Integer.MIN_VALUE;
        centerLatitudeE6 = centerLongitudeE6 = 0;
        this.points = RallyUtil.kmlDocument.getPathPoints();
        if (this.points == null || this.points.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.points.size(); i++) {
            GeoPoint geopoint = this.points.get(i);
            int latitude = geopoint.getLatitudeE6(), longitude = geopoint.getLongitudeE6();
            minLatitudeE6 = Math.min(minLatitudeE6, latitude);
            minLongitudeE6 = Math.min(minLongitudeE6, longitude);
            maxLatitudeE6 = Math.max(maxLatitudeE6, latitude);
            maxLongitudeE6 = Math.max(maxLongitudeE6, longitude);
            pathOverlay.addPoint(geopoint);
        }
        // Example: latitudes 10 and 30 give a center of 20, and longitudes 5 and 20 give 12
        // because integer division drops the half. Sums of two E6 values stay within int range.
        centerLatitudeE6 = (minLatitudeE6 + maxLatitudeE6) / 2;
        centerLongitudeE6 = (minLongitudeE6 + maxLongitudeE6) / 2;
    }

    /**
     * index is a position in overlayItems. The bubble is closed and reopened on that marker so it
     * shows the new title and description.
     */
    public void updateWaypoint(int index, String name, String description) {
        overlayItems.get(index).setTitle(name);
        overlayItems.get(index).setDescription(description);
        bubbleOverlay.getBalloon().close();
        bubbleOverlay.showBubbleOnItem(index, mapView, true);
    }

    /**
     * Rebuilds every marker from the KML document rather than editing the list, which also
     * renumbers the positions and waypointIds.
     */
    void closeWaypoint(int index) {
        bubbleOverlay.getBalloon().close();
        waypointControls.setVisibility(View.GONE);
        this.loadPlacemarks(getActivity());
    }

    /**
     * Rebuilds the markers from the KML placemarks: the first gets the start icon, the last the
     * finish icon, and the rest the waypoint icon. An error is reported as a route that could not
     * be loaded.
     */
    private void loadPlacemarks(Context context) {
        try {
            if (bubbleOverlay != null) {
                // Items are dropped from the previous overlay before the list is replaced.
                bubbleOverlay.removeAllItems();
            }
            overlayItems = null;
            waypointIds.clear();
            overlayItems = new ArrayList<ExtendedOverlayItem>();
            ArrayList<Placemark> placemarks = RallyUtil.kmlDocument.getPlacemarks(false);
            // With no placemarks, setupBalloon still runs, so the map gets an empty bubble overlay
            // in place of the old one.
            if (placemarks == null || placemarks.isEmpty()) {
                setupBalloon(context);
                return;
            }
            Drawable defStart = getResources().getDrawable(R.drawable.waypoint_start);
            Drawable defWaypoint = getResources().getDrawable(R.drawable.waypoint);
            Drawable defFinish = getResources().getDrawable(R.drawable.waypoint_finish);
            int count = placemarks.size();
            long timeStart = 0, timeFinish = 0;
            for (int i = 0; i < count; i++) {
                Placemark placemark = placemarks.get(i);
                // Only the first coordinate is used, and a placemark without one gets no marker.
                GeoPoint point = placemark.getCoordinates().getPoint(0);
                if (point == null) continue;
                long time = placemark.getTime();
                int distance = placemark.getDistance();
                if (i > 0 && i < count - 1) {
                    // Intermediate waypoints keep the start time
                } else {
                    // timeStart comes only from the placemark at index 0, so it stays 0 if that
                    // placemark is skipped.
                    if (i == 0) {
                        timeStart = time;
                    }
                }
                String distanceStr = null, intervalStr = null;
                // A distance of 0 or less shows no distance.
                if (distance > 0) {
                    distanceStr = RallyUtil.formatDistance(distance);
                }
                // A negative time means no interval, and the snippet then leaves it out.
                if (time >= 0) {
                    intervalStr = RallyUtil.formatInterval(timeStart, time);
                }
                String snippet = "";
                // The start marker gets an empty snippet. For the others, a distance and an
                // interval give "distance, interval", and a distance alone gives "distance, ".
                if (i > 0) {
                    if (distanceStr != null) {
                        snippet += (distanceStr + ", ");
                    }
                    if (intervalStr != null) {
                        snippet += intervalStr;
                    }
                }

                // The snippet goes in the second entry of the string array passed to
                // ExtendedOverlayItem.
                ExtendedOverlayItem item = new ExtendedOverlayItem(placemark.getName(),
                        placemark.getDescription(), point, context, new String[]{null, snippet, null});
                if (i == 0) {
                    item.setMarker(defStart);
                } else {
                    if (i == count - 1) {
                        item.setMarker(defFinish);
                        // timeFinish is set only at the last index, so titles written for earlier
                        // markers use 0 for it.
                        timeFinish = time;
                    } else {
                        item.setMarker(defWaypoint);
                    }
                }
                overlayItems.add(item);
                // Keyed by overlayItems position, as showWaypointInfo reads them; a skipped
                // placemark makes it differ from the list index i.
                this.waypointIds.put(overlayItems.size() - 1, placemark.getId());
                if (!overlayItems.isEmpty()) {
                    // The title is rewritten after each added marker. The last write wins, and it
                    // carries the finish time only when the last placemark produced a marker.
                    updateTitle(timeStart, timeFinish);
                }
            }
            setupBalloon(context);
        } catch (Throwable e) {
            dialogController.showMessage(getLocalizedText(52));
        }
    }

    private void updateTitle(long timeStart, long timeFinish) {
        // The label and route name are cut to 30 characters before the totals are appended. An
        // empty interval gives "title (distance)", otherwise "title (distance, interval)".
        String title = RallyUtil.truncateText(getLocalizedText(91) + ": " + RallyUtil.kmlDocument.getRouteName(), 30);
        int distance = RallyUtil.kmlDocument.getDistanceTotal();
        String interval = RallyUtil.formatInterval(timeStart, timeFinish);
        if (!TextUtils.isEmpty(interval)) {
            interval = ", " + interval;
        }
        getActivity().setTitle(title + " (" +
                RallyUtil.formatDistance(distance) + interval + ")");
    }

    private void setupBalloon(Context context) {
        // Each call replaces the bubble overlay that an earlier call added to the map.
        mapView.getOverlays().remove(bubbleOverlay);
        // The balloon's touch listener closes it and hides the waypoint controls.
        Balloon balloon = new Balloon(
                R.layout.balloon_overlay, this.mapView);
        balloon.setTouchListener(new BalloonTouchListener(this));
        // The overlay is built on the current overlayItems list, so this must run after that list
        // is rebuilt.
        bubbleOverlay = new BubbleOverlay<ExtendedOverlayItem>(context,
                overlayItems, this.mapView, balloon);
        bubbleOverlay.setGestureListener(new WaypointGestureListener(this));
        mapView.getOverlays().add(bubbleOverlay);
    }

    void showWaypointInfo(Activity activity) {
        // selectedIndex must already point at a marker. A position missing from waypointIds reads
        // as id 0.
        int id = this.waypointIds.get(this.selectedIndex);
        ExtendedOverlayItem item = overlayItems.get(this.selectedIndex);
        dialogController.showEditWaypoint(
                item.getTitle(),
                item.getDescription(),
                new EditWaypointCallback(this, id));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getActivity();

        // The screen width sets the scale bar offset below.
        DisplayMetrics deviceDisplayMetrics = context.getResources().getDisplayMetrics();
        // The same preferences file is written in onPause and read in onResume and further down
        // here.
        prefs = context.getSharedPreferences("org.andnav.osm.prefs", Context.MODE_PRIVATE);

        if (CloudmadeUtil.getCloudmadeKey().length() == 0) {
            CloudmadeUtil.retrieveCloudmadeKey(context.getApplicationContext());
        }

        compassOverlay = new CompassOverlay(context, new InternalCompassOrientationProvider(context), mapView);
        myLocationOverlay = new MyLocationNewOverlay(context, new GpsMyLocationProvider(context), mapView);
        scaleBarOverlay = new ScaleBarOverlay(context);
        scaleBarOverlay.setCentred(true);
        // The bar is offset by half the screen width and by 10 pixels.
        scaleBarOverlay.setScaleBarOffset(deviceDisplayMetrics.widthPixels / 2, 10);
        // pathOverlay must exist before loadRoutePoints, which clears and fills it.
        pathOverlay = new PathOverlay(Color.BLUE, context);
        Paint pathPaint = pathOverlay.getPaint();
        pathPaint.setStrokeWidth(10);
        pathPaint.setAntiAlias(true);
        // An alpha of 150 out of 255 lets the map show through the 10-pixel blue path.
        pathOverlay.setAlpha(150);

        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        // Overlays draw in list order, so the path lies under the location, compass and scale
        // overlays. The bubble overlay, added by loadPlacemarks after these, draws on top.
        this.mapView.getOverlays().add(this.pathOverlay);
        this.mapView.getOverlays().add(this.myLocationOverlay);
        this.mapView.getOverlays().add(this.compassOverlay);
        this.mapView.getOverlays().add(this.scaleBarOverlay);
        setupWaypointControls(getActivity());

        this.loadRoutePoints();
        this.loadPlacemarks(context);

        // With no route, the zoom and scroll saved by onPause are restored, defaulting to zoom 1
        // at 0, 0.
        if (this.points == null || this.points.isEmpty()) {
            this.mapView.getController().setZoom(prefs.getInt("zoomLevel", 1));
            this.mapView.scrollTo(prefs.getInt("scrollX", 0), prefs.getInt("scrollY", 0));
        } else {
            GeoPoint center = new GeoPoint(centerLatitudeE6, centerLongitudeE6);
            // The maximum zoom is applied first, then the layout listener adjusts the view after
            // layout, and the center is set last.
            this.mapView.getController().setZoom(MapView.MAXIMUM_ZOOMLEVEL);
            this.centerOnLayout(getActivity());
            this.mapView.getController().setCenter(center);
        }
        this.setHasOptionsMenu(true);
    }

    private void setupWaypointControls(Activity activity) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The controls are inflated once and laid over the whole activity content. They stay
        // hidden until WaypointGestureListener shows them.
        waypointControls = layoutInflater.inflate(R.layout.waypoints_prev_next, null);
        editButton = (ImageView) waypointControls.findViewById(R.id.ivWaypointsEdit);
        // The edit and delete listeners also get the activity, while prev and next get only the
        // fragment.
        editButton.setOnClickListener(new EditWaypointListener(this, activity));
        deleteButton = (ImageView) waypointControls.findViewById(R.id.ivWaypointsDelete);
        deleteButton.setOnClickListener(new DeleteWaypointListener(this, activity));
        prevButton = (ImageView) waypointControls.findViewById(R.id.ivWaypointsPrev);
        prevButton.setOnClickListener(new PrevWaypointListener(this));
        nextButton = (ImageView) waypointControls.findViewById(R.id.ivWaypointsNext);
        nextButton.setOnClickListener(new NextWaypointListener(this));
        waypointControls.setVisibility(View.GONE);
        this.getActivity().addContentView(waypointControls, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    final void showWaypoint(int index) {
        // index is a position in the bubble overlay's items. The bubble opens on that marker and
        // the map centers on it.
        GeoPoint point = bubbleOverlay.getItem(index).getPoint();
        bubbleOverlay.showBubbleOnItem(bubbleOverlay.getItem(index), mapView, true);
        mapView.getController().setCenter(point);
    }

    private void centerOnLayout(Activity activity) {
        // The activity layout must contain parent_container as a RelativeLayout, or the lookup or
        // the cast fails.
        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.parent_container);
        android.view.ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutGlobalListener(this, layout));
    }

    @Override
    public void onPause() {
        // The flags are saved before location and compass are disabled below, so they record
        // whether each was on.
        final SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("tilesource", this.mapView.getTileProvider().getTileSource().name());
        edit.putInt("scrollX", this.mapView.getScrollX());
        edit.putInt("scrollY", this.mapView.getScrollY());
        edit.putInt("zoomLevel", this.mapView.getZoomLevel());
        edit.putBoolean("showLocation", this.myLocationOverlay.isMyLocationEnabled());
        edit.putBoolean("showCompass", this.compassOverlay.isCompassEnabled());
        // commit writes synchronously, so the values are stored before the fragment finishes
        // pausing.
        edit.commit();
        this.myLocationOverlay.disableMyLocation();
        this.compassOverlay.disableCompass();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An unknown tile source name makes getTileSource throw, and the map keeps its current
        // source.
        String src = this.prefs.getString("tilesource", TileSourceFactory.DEFAULT_TILE_SOURCE.name());
        try {
            final ITileSource tileSource = TileSourceFactory.getTileSource(src);
            this.mapView.setTileSource(tileSource);
        } catch (final IllegalArgumentException e) {
            // Ignore
        }
        // Both flags default to false, so location and compass stay off until a pause has saved
        // them as on.
        if (this.prefs.getBoolean("showLocation", false)) {
            this.myLocationOverlay.enableMyLocation(this.myLocationOverlay.getMyLocationProvider());
        }
        if (this.prefs.getBoolean("showCompass", false)) {
            this.compassOverlay.enableCompass(this.compassOverlay.getOrientationProvider());
        }
        this.mapView.setUseDataConnection(NetworkClient.isNetworkAvailable(getActivity()));
    }
}
