/*
 * Runs a single Robolectric test on a paid MainActivity with its LocationService running. It
 * checks that MENU toggles the sliding menu, and that BACK closes an open menu or, with the menu
 * closed, asks to exit. It checks the screen or intent each row starts, and that offline the
 * network rows only show a toast. Row 1 swaps to the inclinometer layout once sensors exist, row 0
 * swaps back, and row 8 exits and stops the service. The row helper opens the menu before each tap
 * and returns the next started intent, so the rows must be tapped one at a time and read in that
 * order.
 */
package com.quavotro.rallycomputer.ui;

import static com.quavotro.rallycomputer.localization.RallyUtil.getText;
import static com.quavotro.rallycomputer.ui.TripMeterTest.key;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.quavotro.lib.location.LocationService;
import com.quavotro.rallycomputer.R;
import com.quavotro.testing.App;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The sliding menu's rows, MENU and BACK, and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Rule
	public final App.Process process = new App.Process();

	/**
	 * Kept so stop can destroy the service even when the test fails before the exit stops it.
	 */
	private ServiceController<LocationService> service;

	@After
	public void stop() {
		if (service != null) service.destroy();
	}

	@Test
	public void rowsKeysAndExit() throws Exception {
		MainActivity main = App.startPaid();
		service = App.startLocationService(main);
		// Drops the intents the launch and the service start queued, so the first row check reads
		// only that row's intent.
		shadowOf(main).clearNextStartedActivities();
		SlidingMenu menu = main.getSlidingMenu();
		ListView rows = (ListView) main.findViewById(R.id.lvSlidingMenu);

		// MENU toggles; BACK closes an open menu and leaves the app alone.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// before is the latest dialog before any key is sent. The assertSame below shows that BACK
		// on an open menu opened no dialog.
		assertFalse(menu.isMenuShowing());
		key(main, KeyEvent.KEYCODE_MENU);
		assertTrue(menu.isMenuShowing());
		key(main, KeyEvent.KEYCODE_MENU);
		assertFalse(menu.isMenuShowing());
		key(main, KeyEvent.KEYCODE_MENU);
		key(main, KeyEvent.KEYCODE_BACK);
		assertFalse(menu.isMenuShowing());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// BACK with the menu closed asks to exit; No stays.
		key(main, KeyEvent.KEYCODE_BACK);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(getText(32), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No on the exit question leaves the activity running, and the menu rows are tested next
		// on that same activity.
		assertFalse(main.isFinishing());

		Class<?>[] screens = {RoutesActivity.class, SettingsActivity.class, ShopActivity.class};
		// Rows 2, 3 and 4 start the routes, settings and shop screens, in the order of this array.
		for (int i = 0; i < 3; i++) {
			assertEquals(screens[i].getName(), row(main, rows, 2 + i).getComponent().getClassName());
		}
		Intent rate = row(main, rows, 5);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rating link is built from the app's own package name.
		assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());
		Intent help = row(main, rows, 6);
		assertEquals(Intent.ACTION_CHOOSER, help.getAction());
		// Help wraps a message/rfc822 mail intent in a chooser, and the mail goes to the server's
		// support address.
		Intent mail = help.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"support@localhost"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(AboutActivity.class.getName(), row(main, rows, 7).getComponent().getClassName());

		// Offline, the shop, rating and help rows say so and open nothing.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, rows 4 to 6 start nothing, so row returns null, and each shows
		// text 43.
		for (int i = 4; i <= 6; i++) {
			assertNull(row(main, rows, i));
			assertEquals(getText(43), ShadowToast.getTextOfLatestToast());
			// Clearing the toasts keeps a toast from the previous row from satisfying the next
			// row's check.
			ShadowToast.reset();
		}

		// Inclinometer and back to the trip meter.
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
		// The sensors must exist before row 1, or the inclinometer shows its no-sensor dialog. The
		// media provider gives any data source a 10 s duration so the beeper's player can prepare.
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		row(main, rows, 1);
		// Only the shown screen's layout is attached, so a view of the other screen is not found.
		assertNotNull(main.findViewById(R.id.llPitch));
		assertNull(main.findViewById(R.id.layoutStart));
		row(main, rows, 0);
		assertNotNull(main.findViewById(R.id.layoutStart));
		assertNull(main.findViewById(R.id.llPitch));

		// Exit, confirmed: the location service stops and the app ends.
		row(main, rows, 8);
		// Row 8 asks the same exit question as BACK. Yes finishes the activity, stops
		// LocationService through stopService, and the service also stops itself, which is awaited
		// below.
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(getText(32), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals(LocationService.class.getName(),
				shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertTrue(App.waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
	}

	/** Opens the menu, taps a row; the activity that the row started, if any. */
	private static Intent row(MainActivity main, ListView rows, int position) {
		// The rows are tapped on the open menu, so it is shown first whatever state the previous
		// call left it in.
		main.getSlidingMenu().showMenu();
		rows.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		// This is null when the row started no activity.
		return shadowOf(main).getNextStartedActivity();
	}
}
