/*
 * Runs one trip through MainActivity and LocationService under Robolectric. Simulated GPS fixes
 * move the status panel from waiting, to a poor fix, to offering START; a named trip then records
 * distances, RESET adds a waypoint, and SAVE writes the route that Kml reads back. Fixes go
 * through App.fix, which repeats a position on the shadow LocationManager and wakes the service
 * until a condition on the screen holds. The trip is followed through TripTracker's static
 * instance and kml. Views are driven by press(), tap() and key(), each of which idles the main
 * looper after its events so the screen is current when asserted.
 */
package com.quavotro.rallycomputer.ui;

import static com.quavotro.rallycomputer.localization.RallyUtil.getText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavotro.lib.location.LocationService;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.TripTracker;
import com.quavotro.rallycomputer.kml.Kml;
import com.quavotro.rallycomputer.kml.Placemark;
import com.quavotro.testing.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** Fixes reach the status panel; START, RESET and SAVE record a route to a KML file. */
@RunWith(RobolectricTestRunner.class)
public class TripMeterTest {
	@Rule
	public final App.Process process = new App.Process();

	/**
	 * One longitude and latitudes 0.001° apart. At about 111 km per degree of latitude, A to B and
	 * B to C are each 111 m, and A to C is 222 m.
	 */
	private static final double LON = 14.5058, A = 46.0569, B = 46.0579, C = 46.0589;
	/**
	 * Kept so that stop() can destroy the service; it stays null when a test fails before starting
	 * it.
	 */
	private ServiceController<LocationService> service;

	@Before
	public void reset() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is turned on in the shadow LocationManager before each test, so the service has an
		// enabled provider.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stop() {
		if (service != null) service.destroy();
	}

	@Test
	public void fixesMakeARouteThatSaveWritesToKml() throws Exception {
		MainActivity main = App.startPaid();
		service = App.startLocationService(main);
		TextView info = (TextView) main.findViewById(R.id.tvLoadingInfo);
		View start = main.findViewById(R.id.layoutStart);
		TextView total = (TextView) main.findViewById(R.id.tvPanelBottomLeftTitle);
		TextView trip = (TextView) main.findViewById(R.id.tvPanelBottomRightTitle);
		// Before any fix, the panel shows the waiting text with no satellites, and START stays
		// hidden.
		assertTrue(App.waitFor(() -> info.getText().toString().equals(getText(6) + " (sat:0)")));
		assertEquals(View.GONE, start.getVisibility());

		// A poor fix (100 m, the minimum accuracy is 40 m): the panel says so and offers no START.
		String poor = getText(7) + " (" + getText(34) + "100m,sat:0/0)";
		// App.fix keeps simulating the fix until the text matches; the 100 m accuracy appears in
		// the text as given.
		assertTrue(App.fix(A, LON, 100, () -> info.getText().toString().equals(poor)));
		assertEquals(View.GONE, start.getVisibility());
		// A good one (5 m): after a few polls the panel offers START in place of the info text.
		assertTrue(App.fix(A, LON, 5, () -> start.isShown()));
		assertFalse(info.isShown());

		// press() sends down and up to the START view itself, not through the window; the name
		// dialog is expected after it.
		press(start);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Stage 1");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPanelBottom).getVisibility());
		// A first fix at A after START, repeated until the route has a path.
		assertTrue(App.fix(A, LON, 5, () -> TripTracker.kml.isPathExists()));
		// Moving to B, 111 m north, sets both the trip counter and the total counter to 111.
		assertTrue(App.fix(B, LON, 5, () -> trip.getText().toString().equals("111")));
		assertEquals("111", total.getText().toString());
		assertFalse(start.isShown());

		// RESET, tapped where it shows: a waypoint here, the trip counter back to 0, the total kept.
		tap(main.findViewById(R.id.layoutPanelBottomRightButton));
		assertEquals("0", trip.getText().toString());
		assertEquals("111", total.getText().toString());

		// Poor again, 111 m further: recorded, and the status panel comes back to say so.
		assertTrue(App.fix(C, LON, 100, () -> info.getVisibility() == View.VISIBLE
				&& info.getText().toString().equals(poor)));

		// SAVE asks; Yes writes the route.
		Kml saved = TripTracker.kml;
		press(main.findViewById(R.id.layoutPanelBottomLeftButton));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(getText(33), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After Yes, the tracker's static instance is cleared and the total counter shows 0.
		assertNull(TripTracker.instance);
		assertEquals("0", total.getText().toString());

		// Each route entry is a String[]; as used here, index 0 is the name and index 2 the file
		// path.
		List<String[]> routes = Kml.getRoutes(main);
		assertEquals(1, routes.size());
		assertEquals("Stage 1", routes.get(0)[0]);
		// The file name must be route_, eight digits, _, six digits and .kml; the path itself is
		// the failure message.
		assertTrue(routes.get(0)[2], new File(routes.get(0)[2]).getName().matches("route_\\d{8}_\\d{6}\\.kml"));
		Kml kml = new Kml();
		kml.read(main, routes.get(0)[2]);
		assertEquals(4, kml.getPathPoints().size());
		// 222 m is 111 from A to B plus 111 from B to C.
		assertEquals(222, kml.getDistanceTotal());
		List<Placemark> points = kml.getPlacemarks(false);
		assertEquals(3, points.size());
		// Start at A, the RESET waypoint at B with suffix 1, and the finish at C. Their distances
		// of 0, 111 and 222 are counted from A.
		String[] names = {getText(44), getText(81) + "1", getText(80)};
		double[] lats = {A, B, C};
		int[] distances = {0, 111, 222};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], points.get(i).getName());
			assertEquals(lats[i], points.get(i).getCoordinates().getPoint(0).getLatitude(), 1e-6);
			assertEquals(distances[i], points.get(i).getDistance());
		}

		// A new trip starts from zero; BACK during it offers to save it before leaving.
		assertEquals(View.VISIBLE, start.getVisibility());
		press(start);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The new trip's tracker starts at 0 and holds a different Kml object from the saved one.
		assertEquals(0, TripTracker.instance.getDistanceTotal());
		assertNotSame(saved, TripTracker.kml);
		// BACK during a trip asks the save question and leaves the activity open.
		key(main, KeyEvent.KEYCODE_BACK);
		assertEquals(getText(33), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(main.isFinishing());
	}

	static void press(View view) {
		// Both events are at (1,1) in the view's own coordinates, with zero times. They go to the
		// view directly, so views lying over it get no say.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the screen where the view shows: the touch goes to whatever lies on top there. */
	static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre of the view in window coordinates; for example, a 200×100 view at (0, 500)
		// gives (100, 550).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View screen = view.getRootView();
		// Sent to the root view, so normal hit testing picks the view that receives the touch.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void key(MainActivity main, int code) {
		// Down then up through the activity's dispatchKeyEvent, so its key handling runs as it
		// would for a hardware key.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
