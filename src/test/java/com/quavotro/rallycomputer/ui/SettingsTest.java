/*
 * Checks that values set on the settings screen are stored, shown in summaries and reach the
 * screens that use them: pickers and alarms reach the inclinometer, accuracy and recording
 * distance reach the trip meter, out-of-range input is refused, the backlight wake lock, language
 * and reset follow the preferences, and the GPS status screen lists the current fix. openSettings
 * starts the test server, launches MainActivity past its first run and builds SettingsActivity
 * from the intent its menu row starts. Tests that send sensor events call withSensors first, which
 * registers the sensors and the beep sound. Helpers drive preferences by key, type into picker
 * dialogs and feed sensor events and location broadcasts, idling the main looper after each.
 */
package com.quavotro.rallycomputer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.media.MediaPlayer;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a.a.d;
import com.quavotro.lib.location.LocationService;
import com.quavotro.rallycomputer.BeepPlayer;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.TripTracker;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.testing.App;
import com.quavotro.testing.Target30LocationManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Settings from the sliding menu, and the GPS status screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public final App.Process process = new App.Process();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow serves both as Robolectric's location shadow and, in satellites, as
	 * Target30LocationManager whose status listeners feed the GPS status screen.
	 */
	private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Kept so tests can pause and resume the main screen and watch the wake lock.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private SettingsActivity settings;
	/**
	 * Set only by withSensors; send and hold need it set.
	 */
	private SensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void reset() {
		// GPS is enabled before each test so the location code treats the provider as on.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void pickersAndAlarmsAreStoredShownAndReachTheInclinometer() throws Exception {
		withSensors();
		openSettings();
		// The ksmi picker has two fields; the summary shows both values with a degree sign.
		click("ksmi");
		picker("10", "20");
		assertEquals(RallyUtil.getText(97) + ":10\u00b0, " + RallyUtil.getText(98) + ":20\u00b0", summary("ksmi"));
		click("ksis");
		picker("9");
		assertEquals("9", summary("ksis"));
		// Clicking the checkbox turns ksiesa off, as the stored false shows.
		click("ksiesa");
		assertEquals(9, RallyUtil.getPrefInt("ksis", 0));
		// The ksmi picker's second value is stored under ksmr.
		assertEquals(20, RallyUtil.getPrefInt("ksmr", 0));
		assertFalse(RallyUtil.getPrefBoolean("ksiesa", true));

		// Sliding menu row 1 brings up the views read below on the main screen.
		menuRow(1);
		send(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 22, 40, 0);
		// Settles the reading at level before the single tilted sample.
		hold(0);
		// One sample at 60 degrees moves the smoothed reading by the sensitivity's share (9: 0.36).
		double a = 0.2 * 9 / 5, p = Math.toRadians(60);
		send(accelerometer, -9.81 * Math.cos(p), 0, 9.81 * Math.sin(p));
		// With a = 0.36 and 60 degrees: 0.36 x sin 60 = 0.312 and 0.36 x cos 60 + 0.64 = 0.82, so
		// atan2 gives about 20.8, truncated to 20, allowed to be off by 1.
		assertEquals((int) Math.toDegrees(Math.atan2(a * Math.sin(p), a * Math.cos(p) + 1 - a)),
				Integer.parseInt(text(R.id.tvInclinometerPitchDegrees)), 1);
		hold(15);
		// At 15 degrees the pitch row turns red while the alarm is switched off, so the beeper
		// stays silent.
		assertEquals(main.getResources().getColor(R.color.red), ((ColorDrawable) main.findViewById(R.id.llPitch).getBackground()).getColor());
		BeepPlayer beeper = ReflectionHelpers.getField(main, "beeper");
		assertFalse(beeper.isPlaying());
		MediaPlayer player = ReflectionHelpers.getField(beeper, "player");
		// The player's volume is soundVolume taken as a percentage.
		assertEquals(RallyUtil.soundVolume / 100f, shadowOf(player).getLeftVolume(), 1e-6);
		click("ksiesa");
		hold(20);
		// With the alarm switched back on, holding 20 degrees starts the beeper.
		assertTrue(beeper.isPlaying());
	}

	@Test
	public void accuracyAndRecordDistanceReachTheTripMeter() throws Exception {
		openSettings();
		click("ksgma");
		picker("20");
		click("ksrma");
		picker("100");
		assertEquals("20 m", summary("ksgma"));
		assertEquals("100 m", summary("ksrma"));

		// A good fix for a while offers START.
		for (int i = 0; i < 5; i++) fix(0, 5);
		View start = main.findViewById(R.id.layoutStart);
		assertEquals(View.VISIBLE, start.getVisibility());
		// A down and an up touch make a tap on the start layout; the dialog that follows is
		// confirmed.
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Fixes 67 m apart: a path point at least each 100 m.
		for (int i = 1; i <= 3; i++) fix(0.0006 * i, 5);
		// Fixes land about 67, 133 and 200 m north of the start, and with 100 m as the recording
		// distance the path holds 2 points.
		assertEquals(2, TripTracker.kml.getPathPoints().size());

		// A new process (the old one's receiver goes with it): the minimum accuracy is read on start.
		main.unregisterLocationReceiver();
		App.reset();
		d.testPurchases.put("rallycomputer.unlock", "");
		main = App.launch().get();
		// Fixes of 30 m are worse than the stored 20 m minimum, so START stays hidden and the
		// loading text names the 30 m accuracy.
		for (int i = 0; i < 6; i++) fix(0, 30);
		assertEquals(View.GONE, main.findViewById(R.id.layoutStart).getVisibility());
		assertTrue(text(R.id.tvLoadingInfo).startsWith(RallyUtil.getText(7) + " (" + RallyUtil.getText(34) + "30m"));
		// Fixes of 15 m meet the 20 m minimum and bring START back.
		for (int i = 0; i < 5; i++) fix(0, 15);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutStart).getVisibility());
		menuRow(3);
		settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("20 m", summary("ksgma"));
		assertEquals("100 m", summary("ksrma"));
	}

	@Test
	public void outOfRangeValuesAreRefusedAndStepsStopAtTheLimits() throws Exception {
		withSensors();
		openSettings();
		click("ksrma");
		AlertDialog dialog = picker("5");
		// A refused value keeps the dialog open and shows a toast instead of storing it.
		assertTrue(dialog.isShowing());
		assertEquals(RallyUtil.getText(35), ShadowToast.getTextOfLatestToast());
		// The stored value and its summary stay at 50 m.
		assertEquals("50 m", summary("ksrma"));
		assertEquals(50, RallyUtil.getPrefInt("ksrma", 50));

		click("ksis");
		dialog = picker("9");
		dialog.findViewById(R.id.btnNumberPicker1Plus).performClick();
		// ksis at 9 cannot step higher: + leaves the field at 9.
		assertEquals("9", ((EditText) dialog.findViewById(R.id.etNumberPicker1)).getText().toString());
		// An emptied field: + is refused as a non-number is.
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.etNumberPicker1)).setText("");
		dialog.findViewById(R.id.btnNumberPicker1Plus).performClick();
		assertEquals(RallyUtil.getText(35), ShadowToast.getTextOfLatestToast());
		click("ksmi");
		// A second value of 91 is refused, and rollLimit still holds 30.
		dialog = picker("10", "91");
		assertTrue(dialog.isShowing());
		assertEquals(30, RallyUtil.rollLimit);
	}

	@Test
	public void backlightLanguageAndResetAfterConfirmation() throws Exception {
		openSettings();
		// The wake lock is held after opening settings, and clicking ksb releases it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		click("ksb");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().resume();
		// A pause and resume of the main screen must not take the lock again while ksb is off.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		click("ksl");
		// Language entry 1 changes the settings title, the ksl summary and the sliding menu's
		// Settings row.
		choose(1);
		assertEquals(RallyUtil.getLocalizedText(9, 1), settings.getTitle().toString());
		assertEquals(RallyUtil.getLocalizedText(20, 1), summary("ksl"));
		ListAdapter menu = ((ListView) main.findViewById(R.id.lvSlidingMenu)).getAdapter();
		assertEquals(RallyUtil.getLocalizedText(9, 1), ((ListItem) menu.getItem(3)).title);

		AlertDialog confirm = resetItem();
		assertEquals(RallyUtil.getText(183), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling the reset keeps the chosen language.
		assertEquals(1, RallyUtil.languageId);
		resetItem().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// A confirmed reset brings back language 0, ksl "0" and a checked ksb, and the wake lock
		// is taken again.
		assertEquals(RallyUtil.getLocalizedText(9, 0), settings.getTitle().toString());
		assertEquals(RallyUtil.getLocalizedText(9, 0), ((ListItem) menu.getItem(3)).title);
		assertEquals("0", ((ListPreference) settings.findPreference("ksl")).getValue());
		assertTrue(((android.preference.CheckBoxPreference) settings.findPreference("ksb")).isChecked());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		// Pausing releases the lock, and resuming takes a new one.
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void settingsBroughtBackAloneAfterTheProcessWent() throws Exception {
		App.startPaid();
		// After App.reset, SettingsActivity is built without an intent and without a main screen,
		// and a click must still reach the default shared preferences.
		App.reset();
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click("ksb");
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ksb", true));
	}

	@Test
	public void orientationModeIsStoredAndTheCustomModeGoesToTheInclinometer() throws Exception {
		withSensors();
		openSettings();
		click("ksio");
		choose(1);
		assertEquals("1", RallyUtil.getPrefString("ksio", null));
		// Choosing mode 1 stores it, shows a toast, moves the main screen's axis spinner and
		// finishes settings, which starts its own replacement.
		assertEquals(RallyUtil.getText(117), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((android.widget.Spinner) main.findViewById(R.id.spinnerAxisMode)).getSelectedItemPosition());
		assertTrue(settings.isFinishing());
		// The replacement is built from the intent the finishing instance started.
		settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(RallyUtil.getText(115), summary("ksio"));

		click("ksio");
		choose(2);
		// Entry 2 is not stored: the value stays "1" and the main screen shows its calibration
		// layout instead.
		assertEquals("1", RallyUtil.getPrefString("ksio", null));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlInclinometerCalibration).getVisibility());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void resetToDefaultsReachesTheRunningInclinometer() throws Exception {
		withSensors();
		openSettings();
		menuRow(1);
		send(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 22, 40, 0);
		click("ksis");
		picker("2");
		click("ksio");
		choose(1);
		// Choosing the mode finished settings, so the restarted instance is built before the
		// reset.
		settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

		resetItem().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(RallyUtil.getText(114), summary("ksio"));
		assertEquals("0", ((ListPreference) settings.findPreference("ksio")).getValue());
		// A 40 degree jolt, in the car mode's axes, moves the reading by the default share (5: 0.2).
		hold(0);
		double a = 0.2, p = Math.toRadians(40);
		send(accelerometer, -9.81 * Math.cos(p), 0, 9.81 * Math.sin(p));
		// With a = 0.2 and 40 degrees: 0.2 x sin 40 = 0.129 and 0.2 x cos 40 + 0.8 = 0.953, so
		// atan2 gives about 7.7, truncated to 7.
		assertEquals((int) Math.toDegrees(Math.atan2(a * Math.sin(p), a * Math.cos(p) + 1 - a)),
				Integer.parseInt(text(R.id.tvInclinometerPitchDegrees)), 1);
	}

	@Test
	public void gpsStatusShowsTheCurrentFixAndFollowsTheNext() throws Exception {
		openSettings();
		// The location service is built from the intent the main screen started so the GPS screen
		// has a running source.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
				shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		click("ksgd");
		// The ksgd row starts SettingsGpsActivity, built here from that intent.
		ActivityController<SettingsGpsActivity> gps = Robolectric.buildActivity(SettingsGpsActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		ListView rows = (ListView) gps.get().findViewById(R.id.customListView);
		try {
			assertEquals(View.VISIBLE, rows.getVisibility());
			satellites(true, false);
			fixesShown(rows, 46.0569, 14.5058, 7, "2", "1");
			satellites(true, true, false);
			fixesShown(rows, 46.0601, 14.5102, 12, "3", "2");
		} finally {
			gps.destroy();
			service.destroy();
		}
	}

	/** The satellites in view (used in the fix or not), as the GPS status event gives them. */
	private void satellites(boolean... used) {
		GnssStatus.Builder status = new GnssStatus.Builder();
		// Each satellite gets svid i + 1 and the same signal values; only the used flag differs,
		// so visible is the array's length and used is the count of true values.
		for (int i = 0; i < used.length; i++)
			status.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30, 40, 90, true, true, used[i], false, 0, false, 0);
		Target30LocationManager manager = Shadow.extract(locations);
		// The status is set before the listener is called so a listener reading it gets the new
		// satellites.
		manager.gnssStatus = status.build();
		manager.statusListeners.get(0).onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
	}

	/** A device's fixes at one place, each second, until the rows show it. */
	private void fixesShown(ListView rows, double latitude, double longitude, int accuracy, String visible,
			String used) throws Exception {
		// A GPS-provider fix whose accuracy is shown as whole metres with " m".
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(accuracy);
		String[] expected = null, shown = null;
		for (int n = 0; n < 40 && !Arrays.equals(expected, shown); n++) {
			fix.setTime(System.currentTimeMillis() / 1000 * 1000);
			shadowOf(locations).simulateLocation(fix);
			// Rows: state, satellites visible, used, accuracy, time, longitude, latitude.
			expected = new String[] {RallyUtil.getProviderStatusName(LocationProvider.AVAILABLE), visible, used, accuracy + " m",
					RallyUtil.formatDateTime(fix.getTime(), true), String.format("%.6f", longitude),
					String.format("%.6f", latitude)};
			Thread.sleep(250);
			idle();
			shown = new String[expected.length];
			for (int i = 0; i < shown.length; i++) shown[i] = ((ListItem) rows.getAdapter().getItem(i)).summary;
		}
		assertArrayEquals(expected, shown);
	}

	/** The main screen past the first run with the unlock paid; its Settings row. */
	private void openSettings() throws Exception {
		App.startServer();
		// The unlock purchase entry is put before launch so the main screen starts paid.
		d.testPurchases.put("rallycomputer.unlock", "");
		controller = App.launch();
		main = controller.get();
		// Gets past the first-run screen; row 3 of the sliding menu then starts settings.
		App.pressStart(main, App.firstRun(main).get());
		menuRow(3);
		settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** A device with an accelerometer and a compass, and the alarm sound. */
	private void withSensors() {
		PackageManager pm = app.getPackageManager();
		// Without these features the app would see no accelerometer or compass.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		// Registers a 10000 ms duration for the beep_10s resource so the shadow player can load
		// and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.beep_10s), new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	/** The device held still at this pitch in the car mode's mounting. */
	private void hold(double pitch) {
		double p = Math.toRadians(pitch);
		// If each sample moves the reading by the share a, as the tests' formulas assume, 60
		// samples at 0.2 leave 0.8^60, about 1.5e-6, of the old reading.
		for (int i = 0; i < 60; i++) send(accelerometer, -9.81 * Math.cos(p), 0, 9.81 * Math.sin(p));
	}

	private void send(Sensor sensor, double x, double y, double z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {(float) x, (float) y, (float) z}).build());
		idle();
	}

	/** A GPS fix as LocationService broadcasts it, this many degrees north. */
	private void fix(double north, int accuracy) {
		// At about 111 km per degree of latitude, a step of 0.0006 degrees moves a fix about 67 m
		// north.
		Intent i = new Intent("action.lib.location.update").setPackage(app.getPackageName());
		i.putExtra("extra.lib.location.provider", "gps");
		i.putExtra("extra.lib.location.status", LocationProvider.AVAILABLE);
		i.putExtra("extra.lib.location.latitude", 46.05 + north);
		i.putExtra("extra.lib.location.longitude", 14.5);
		i.putExtra("extra.lib.location.time", System.currentTimeMillis());
		i.putExtra("extra.lib.location.accuracy", accuracy);
		i.putExtra("extra.lib.location.satellites_used", 6);
		i.putExtra("extra.lib.location.satellites_max", 9);
		app.sendBroadcast(i);
		idle();
	}

	private void menuRow(int row) {
		((ListView) main.findViewById(R.id.lvSlidingMenu)).performItemClick(null, row, row);
		idle();
	}

	/** The preference's row in the settings list. */
	private void click(String key) {
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == preference) list.performItemClick(adapter.getView(i, null, list), i, i);
		idle();
	}

	/** Types the values into the number picker's fields and presses OK. */
	private AlertDialog picker(String... values) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int[] fields = {R.id.etNumberPicker1, R.id.etNumberPicker2};
		// Only as many fields as values are filled, so one value leaves the second field as it
		// was.
		for (int i = 0; i < values.length; i++) ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Returned so callers can check that a refused value leaves the dialog showing.
		return dialog;
	}

	/** The reset item of the menu: its confirmation. */
	private AlertDialog resetItem() {
		shadowOf(settings).clickMenuItem(R.id.item_reset_settings);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks an entry of the list preference's dialog. */
	private void choose(int index) {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
		idle();
	}

	private String summary(String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
