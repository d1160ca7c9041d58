/*
 * Tests the totals TripTracker keeps over small GPS steps, and Coordinates.getDistanceTotal for a
 * two-point path and for an empty one.
 */
package com.quavotro.rallycomputer;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.quavotro.lib.location.LocationData;
import com.quavotro.rallycomputer.kml.Coordinates;
import com.quavotro.testing.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

/** The trip meter's distances: its sum of steps and a recorded path's length. */
@RunWith(RobolectricTestRunner.class)
public class TripDistanceTest {
	@Rule
	public final App.Process process = new App.Process();

	@Test
	public void stepsKeepTheirFractionsOfAMetre() {
		new LocationData(40);
		TripTracker tracker = new TripTracker();
		// Ten steps of 15.6 m to the north: 155 m in all, not ten whole 15 m steps.
		for (int i = 0; i <= 10; i++) {
			LocationData.current.setLatitude(46 + i * 0.00014);
			LocationData.current.setLongitude(14.5);
			tracker.updateLocation();
		}
		float[] span = new float[1];
		// The reference length of the whole path, truncated to whole metres; whole 15 m steps
		// would give only 150.
		Location.distanceBetween(46, 14.5, 46.0014, 14.5, span);
		assertEquals(155, (int) span[0]);
		assertEquals(155, tracker.getDistanceTotal());
		assertEquals(155, tracker.getTripDistance());
	}

	@Test
	public void pathLengthAfterItsPointsWereReadAndOfAnEmptyPath() {
		Coordinates path = new Coordinates(14.5, 46, 0);
		path.add(14.5, 46.001, 0);
		// The total is checked after the points were read, so reading them must leave it
		// unchanged.
		path.getPoints(false);
		assertEquals(new GeoPoint(46, 14.5).distanceTo(new GeoPoint(46.001, 14.5)), path.getDistanceTotal());
		// A path with no points has zero length.
		assertEquals(0, new Coordinates().getDistanceTotal());
	}
}
