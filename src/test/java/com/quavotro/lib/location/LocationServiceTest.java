/*
 * Runs LocationService under Robolectric with GPS enabled in the shadow LocationManager, and
 * collects its update broadcasts with a receiver. Simulated fixes are fed in until one comes back
 * with status AVAILABLE. The test then checks that the fix's provider, position, altitude and
 * accuracy arrive as intent extras. Once fixes stop, it waits for a TEMPORARILY_UNAVAILABLE
 * update.
 */
package com.quavotro.lib.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
	/**
	 * Every intent the receiver gets; it is cleared before the lost-fix wait so that only later
	 * updates count.
	 */
	private final List<Intent> updates = new CopyOnWriteArrayList<Intent>();

	@Test
	public void broadcastsFixesAndReportsALostFix() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updates.add(intent);
			}
		}, new IntentFilter("action.lib.location.update"));
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
				new Intent(app, LocationService.class)).create().startCommand(0, 1);
		try {
			Intent fix = null;
			// The same fix is sent again each round until an AVAILABLE update appears, for at most
			// eight rounds of 1.2 s each.
			for (int i = 0; i < 8 && fix == null; i++) {
				Location location = new Location(LocationManager.GPS_PROVIDER);
				location.setLatitude(46.0569);
				location.setLongitude(14.5058);
				location.setAltitude(295);
				location.setAccuracy(7);
				location.setTime(System.currentTimeMillis());
				shadowOf(manager).simulateLocation(location);
				fix = await(LocationProvider.AVAILABLE, 1200);
			}
			assertNotNull("no AVAILABLE update for the fix", fix);
			assertEquals("gps", fix.getStringExtra("extra.lib.location.provider"));
			assertEquals(46.0569, fix.getDoubleExtra("extra.lib.location.latitude", 0), 1e-9);
			assertEquals(14.5058, fix.getDoubleExtra("extra.lib.location.longitude", 0), 1e-9);
			assertEquals(295, fix.getDoubleExtra("extra.lib.location.altitude", 0), 1e-9);
			// Accuracy comes as an int extra, unlike the double position extras.
			assertEquals(7, fix.getIntExtra("extra.lib.location.accuracy", 0));

			// No newer fix for more than three seconds: the fix is reported as lost.
			updates.clear();
			// Allows 6 s, twice the three-second limit, for the lost-fix status to arrive.
			assertNotNull("lost fix not reported", await(LocationProvider.TEMPORARILY_UNAVAILABLE, 6000));
		} finally {
			// Runs in finally so the service is torn down even when an assertion fails.
			service.destroy();
		}
	}

	/**
	 * Returns the first collected intent whose status extra equals status, or null after millis
	 * ms; intents without the extra read as -1 and never match.
	 */
	private Intent await(int status, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Runs pending main-looper work so that queued broadcasts reach the receiver before
			// the list is scanned.
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : updates) {
				if (intent.getIntExtra("extra.lib.location.status", -1) == status) return intent;
			}
			Thread.sleep(50);
		}
		return null;
	}
}
