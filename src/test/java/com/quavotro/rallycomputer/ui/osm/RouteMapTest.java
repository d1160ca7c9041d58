/*
 * Writes a route KML file with a three-point path and the given placemarks into the app's files.
 * It then opens that route through My routes onto MapOsmActivity and checks the markers, the
 * balloon texts and the waypoint bar of MapFragment.instance. Edits and deletions are checked
 * twice: in the fragment's overlay items and in the file, which read() loads again. tap() draws
 * the map before touching a marker, press() refuses disabled controls, and balloon() collects the
 * texts the open balloon shows. open() must run before any of these, since they use the fields it
 * sets.
 */
package com.quavotro.rallycomputer.ui.osm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.kml.Kml;
import com.quavotro.rallycomputer.kml.Placemark;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.ui.MainActivity;
import com.quavotro.rallycomputer.ui.RoutesActivity;
import com.quavotro.testing.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** The map of a saved route with start, one waypoint and finish, opened from My routes. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {
	@Rule
	public final App.Process process = new App.Process();

	/**
	 * Same name in each test; open() rewrites the file and read() loads it back.
	 */
	private static final String FILE = "route_20240501_100000.kml";
	private MainActivity main;
	private MapOsmActivity map;
	private MapFragment fragment;

	@Before
	public void start() throws Exception {
		// Each test starts on the paid main screen, which also starts the local server.
		main = App.startPaid();
	}

	/** Opens the map of a saved route with these placemarks after its path. */
	private void open(String marks) throws Exception {
		// Where the trip meter saves its routes while no storage is mounted (as here).
		try (OutputStream out = main.openFileOutput(FILE, 0)) {
			// Coordinates are written as lon,lat,altitude; the path placemark takes id 0, so the
			// marks use ids from 1.
			out.write(("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark id=\"0\"><name>Stage</name>"
					+ "<LineString><coordinates>19.9,50.0,200.0\n19.92,50.01,200.0\n19.95,50.03,200.0\n</coordinates></LineString></Placemark>"
					+ marks + "<time>0</time><distance>3200</distance></Document></kml>").getBytes("UTF-8"));
		}
		RoutesActivity routes = App.openMyRoutes(main);
		ListView list = (ListView) routes.findViewById(R.id.customListView);
		// Waits until the routes list holds only the file written above.
		assertTrue(App.waitFor(() -> list.getCount() == 1));
		// Clicking the route opens a dialog of actions; its first item is clicked next, which is
		// expected to start the map.
		list.performItemClick(null, 0, 0);
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// visible() attaches the window, so the map is laid out with a size. tap() creates a
		// bitmap of that size, and Bitmap.createBitmap fails on a zero width.
		map = Robolectric.buildActivity(MapOsmActivity.class, App.waitForStart(routes, MapOsmActivity.class)).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is read from its static field, which is set when the map activity creates
		// it.
		fragment = MapFragment.instance;
	}

	private void openStage() throws Exception {
		// Start, Point1 and Finish lie on the three path coordinates, stamped 10:00, 10:05 and
		// 10:12, at 0, 1500 and 3200 m.
		open(mark(1, "Start", "19.9,50.0", "10:00", 0) + mark(2, "Point1", "19.92,50.01", "10:05", 1500)
				+ mark(3, "Finish", "19.95,50.03", "10:12", 3200));
	}

	@Test
	public void markersEditNextAndDelete() throws Exception {
		openStage();
		// The title sums up the route: 3200 m shows as 3.2 km, and 12 min matches Finish at 10:12
		// after Start at 10:00.
		assertEquals(RallyUtil.getText(91) + ": Stage (3.2 km, 12 min )", map.getTitle().toString());
		int[] icons = { R.drawable.waypoint_start, R.drawable.waypoint, R.drawable.waypoint_finish };
		for (int i = 0; i < 3; i++) {
			ExtendedOverlayItem item = fragment.overlayItems.get(i);
			// Marker icons follow the placemark order: start, plain waypoint, finish.
			assertEquals(icons[i], shadowOf(item.getMarker(0)).getCreatedFromResId());
			// Zoomed to the route: every marker is in view, at a street zoom.
			assertTrue(fragment.mapView.getBoundingBox().contains(item.getPoint()));
		}
		assertTrue(fragment.mapView.getZoomLevel() >= 12);
		for (Overlay overlay : fragment.mapView.getOverlays()) {
			// The path overlay holds the three coordinates of the LineString.
			if (overlay instanceof PathOverlay) assertEquals(3, ((PathOverlay) overlay).getNumberOfPoints());
		}

		tap(1);
		// Point1 has no description, so only its name and its 1500 m, 10:05 summary show.
		assertEquals("Point1|1.5 km, 5 min ", balloon());
		assertEquals(View.VISIBLE, fragment.waypointControls.getVisibility());

		press(fragment.editButton);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.etEditWaypointName)).setText("Bridge");
		((EditText) edit.findViewById(R.id.etEditWaypointDescription)).setText("Turn left");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bridge|Turn left|1.5 km, 5 min ", balloon());
		// Read back from the file, so the edit is saved and not only shown.
		Placemark saved = read().findPlacemark(2);
		assertEquals("Bridge", saved.getName());
		assertEquals("Turn left", saved.getDescription());

		press(fragment.nextButton);
		assertEquals("Finish|3.2 km, 12 min ", balloon());
		// Next is disabled on the last marker.
		assertFalse(fragment.nextButton.isEnabled());
		press(fragment.prevButton);
		assertEquals("Bridge|Turn left|1.5 km, 5 min ", balloon());
		assertTrue(fragment.nextButton.isEnabled());

		press(fragment.deleteButton);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The delete question is formatted with the waypoint's new name.
		assertEquals(String.format(RallyUtil.getText(64), "Bridge"), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Yes removes the marker, leaving start and finish, hides the bar, and drops placemark 2
		// from the file.
		assertEquals(2, fragment.overlayItems.size());
		assertEquals(View.GONE, fragment.waypointControls.getVisibility());
		assertNull(read().findPlacemark(2));
	}

	@Test
	public void startAndFinishStayAndNoKeepsTheWaypoint() throws Exception {
		openStage();
		tap(0);
		// On the start marker, delete and previous are disabled, so press() would fail on either.
		assertFalse(fragment.deleteButton.isEnabled());
		assertFalse(fragment.prevButton.isEnabled());
		press(fragment.nextButton);
		// Reached from the start, the waypoint has a previous one again.
		assertTrue(fragment.prevButton.isEnabled());
		// press() asserts that delete is enabled on the waypoint before opening the question; No
		// then keeps everything.
		press(fragment.deleteButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, fragment.overlayItems.size());
		assertEquals(3, read().getPlacemarks(false).size());
	}

	@Test
	public void aWaypointThatCantBeReadIsReported() throws Exception {
		// The second placemark's coordinates aren't numbers, so opening the map is expected to
		// show an error dialog.
		open(mark(1, "Start", "19.9,50.0", "10:00", 0) + mark(2, "Point1", "east,north", "10:05", 1500));
		assertEquals(RallyUtil.getText(52), shadowOf(App.dialog()).getMessage().toString());
	}

	private static String mark(int id, String name, String lonLat, String time, int distance) {
		// Builds a Point placemark: lonLat comes first, altitude 200 is appended, and the HH:mm
		// time gets seconds added.
		return "<Placemark id=\"" + id + "\"><name>" + name + "</name><Point><coordinates>" + lonLat
				+ ",200.0\n</coordinates></Point><TimeStamp><when>2024-05-01 " + time
				+ ":00.000</when></TimeStamp><distance>" + distance + "</distance></Placemark>";
	}

	private Kml read() throws Exception {
		Kml kml = new Kml();
		// A new Kml read from FILE on each call, so checks see what was saved.
		kml.read(main, FILE);
		return kml;
	}

	/** Taps a marker as a finger does, once the map has been drawn (which places the markers). */
	private void tap(int index) {
		// A draw sets the marker positions, so one pass onto an offscreen bitmap of the map's size
		// comes first.
		fragment.mapView.draw(new Canvas(Bitmap.createBitmap(fragment.mapView.getWidth(), fragment.mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		// The marker's geographic point, converted to screen pixels by the map's projection.
		Point p = fragment.mapView.getProjection().toPixels(fragment.overlayItems.get(index).getPoint(), null);
		long t = SystemClock.uptimeMillis();
		// The touch lands 5 px above the point; down and up 50 ms apart make a short tap.
		fragment.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		fragment.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		// 400 ms of looper time let delayed handling of the tap run before the balloon is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** A control of the waypoint bar, pressed only while enabled, as on a device. */
	private static void press(View button) {
		// performClick calls the listener even on a disabled view, so enabled is asserted first.
		assertTrue(button.isEnabled());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The open balloon's shown texts, joined by "|". */
	private String balloon() {
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < fragment.mapView.getChildCount(); i++) {
			// Each child of the map view is taken to be a ViewGroup of TextViews; any other kind
			// of child would throw ClassCastException.
			ViewGroup child = (ViewGroup) fragment.mapView.getChildAt(i);
			for (int j = 0; j < child.getChildCount(); j++) {
				// Hidden texts are left out, such as an empty description, which is why Point1
				// gives only two parts.
				if (child.getChildAt(j).getVisibility() == View.VISIBLE) texts.add(((TextView) child.getChildAt(j)).getText().toString());
			}
		}
		return String.join("|", texts);
	}
}
