package com.quavotro.rallycomputer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.testing.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The inclinometer from the sliding menu, fed by the accelerometer and the magnetometer. */
@RunWith(RobolectricTestRunner.class)
public class InclinometerTest {
	@Rule
	public final App.Process process = new App.Process();

	private final Context context = RuntimeEnvironment.getApplication();
	private SensorManager sensors;
	private Sensor accelerometer;
	private MainActivity main;
	/** -1: the device mounted with its side axis at 0 when level; 1: turned half round (180). */
	private int mount = -1;

	@Before
	public void reset() {
		// As on a device: a spinner tells its listener at layout, and only of a changed selection.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@Test
	public void tiltPastTheLimitsTurnsTheReadoutRedAndBeepsUntilBackUnder() throws Exception {
		// The maximum inclination as the settings store it: pitch 20, roll 30.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ksmp", 20).putInt("ksmr", 30).commit();
		openWithSensors();
		hold(0, 0);
		assertReadout(0, R.color.yellow, 0, R.color.black);
		assertEquals(State.PREPARED, beep());

		hold(28, 0);
		assertReadout(28, R.color.red, 0, R.color.black);
		assertEquals(text(R.id.tvInclinometerPitchDegrees), String.valueOf(Math.round(rotation(R.id.ivInclinometerPitchCar))));
		assertEquals(State.STARTED, beep());

		hold(0, 24);
		assertReadout(0, R.color.yellow, 24, R.color.black);
		assertEquals(State.PAUSED, beep());

		hold(0, 40);
		assertReadout(0, R.color.yellow, 40, R.color.red);
		assertEquals(State.STARTED, beep());

		hold(0, 0);
		assertEquals(State.PAUSED, beep());
	}

	@Test
	public void stillAndSlowlyChangingAnglesSettleOnTheirDegrees() throws Exception {
		openWithSensors();
		hold(11, 0);
		assertReadout(11, R.color.yellow, 0, R.color.black);
		hold(-7, 24);
		assertReadout(7, R.color.yellow, 24, R.color.black);

		// A slow climb to 8 degrees over three seconds, one reading each 50 ms, then still.
		hold(0, 0);
		for (int i = 1; i <= 60; i++) {
			double p = Math.toRadians(8.0 * i / 60);
			send(accelerometer, -9.81 * Math.cos(p), 0, 9.81 * Math.sin(p));
		}
		hold(8, 0);
		assertReadout(8, R.color.yellow, 0, R.color.black);
	}

	@Test
	public void eitherMountingAndEitherSideReadTheTiltFromLevel() throws Exception {
		openWithSensors();
		// Turned half round, level: the side axis reads -180, 360 from the stored offset (180).
		mount = 1;
		hold(0, -1e-9);
		assertReadout(0, R.color.yellow, 0, R.color.black);
		assertEquals(State.PREPARED, beep());
		// Rolled to the other side than above: the side axis reads 10, 170 from the offset.
		mount = -1;
		hold(0, -10);
		assertReadout(0, R.color.yellow, 10, R.color.black);
	}

	@Test
	public void withTheAlarmsOffThereIsNoBeep() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ksiesa", false).commit();
		openWithSensors();
		hold(40, 0);
		assertReadout(40, R.color.red, 0, R.color.black);
		assertEquals(State.PREPARED, beep());
	}

	@Test
	public void aCustomAxisIsKeptAcrossARestart() throws Exception {
		openWithSensors();
		calibrate(-1, -1, 0);
		// From the car mode a pick switches to the custom mode and stays as picked.
		spinner(R.id.spinnerAxisY).setSelection(1);
		idle();
		assertEquals(2, spinner(R.id.spinnerAxisMode).getSelectedItemPosition());
		assertEquals(1, spinner(R.id.spinnerAxisY).getSelectedItemPosition());
		main.findViewById(R.id.btnInclinometerCalibrationOK).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.rlInclinometerCalibration).getVisibility());

		main = App.restart();
		menuRow(1);
		assertEquals(2, spinner(R.id.spinnerAxisMode).getSelectedItemPosition());
		assertEquals(5, spinner(R.id.spinnerAxisX).getSelectedItemPosition());
		assertEquals(1, spinner(R.id.spinnerAxisY).getSelectedItemPosition());
		assertEquals(SensorManager.AXIS_MINUS_Z, OrientationSensor.instance.getRemapX());
		assertEquals(SensorManager.AXIS_Y, OrientationSensor.instance.getRemapY());
	}

	@Test
	public void cancelRestoresTheModeAndKeepsTheSavedCustomAxes() throws Exception {
		openWithSensors();
		calibrate(2, 1, R.id.btnInclinometerCalibrationOK); // custom axes saved
		calibrate(0, -1, R.id.btnInclinometerCalibrationOK); // back to the car mode
		hold(25, 0);
		String pitch = text(R.id.tvInclinometerPitchDegrees);

		calibrate(2, -1, 0); // the custom mode: the saved axes
		hold(25, 0);
		assertNotEquals(pitch, text(R.id.tvInclinometerPitchDegrees));
		main.findViewById(R.id.btnInclinometerCalibrationCancel).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.rlInclinometerCalibration).getVisibility());
		hold(25, 0);
		assertEquals(pitch, text(R.id.tvInclinometerPitchDegrees));
		assertEquals("0", RallyUtil.getPrefString("ksio", null));

		// The custom mode again brings back the saved axes, not the car mode's.
		calibrate(2, -1, 0);
		assertEquals(1, spinner(R.id.spinnerAxisX).getSelectedItemPosition());
		assertEquals(SensorManager.AXIS_Y, OrientationSensor.instance.getRemapX());
	}

	@Test
	public void aLongClickOnResetAsksThenZeroesTheReadout() throws Exception {
		openWithSensors();
		hold(40, 0);
		assertEquals(State.STARTED, beep());

		main.findViewById(R.id.ivInclinometerReset).performLongClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(RallyUtil.getText(99), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0", text(R.id.tvInclinometerPitchDegrees));
		assertEquals("0", text(R.id.tvInclinometerRollDegrees));
		assertEquals(State.PAUSED, beep());
		assertEquals(40, RallyUtil.getPrefInt("kps", 0), 3);
		assertEquals(main.rawRoll, RallyUtil.getPrefInt("kos", 0));
	}

	@Test
	public void withoutSensorsTheScreenSaysTheDeviceHasNone() throws Exception {
		main = App.startPaid();
		menuRow(1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(RallyUtil.getText(28), shadowOf(dialog).getTitle().toString());
		assertEquals(RallyUtil.getText(95), shadowOf(dialog).getMessage().toString());
		assertNull(main.findViewById(R.id.llPitch));
	}

	/** A device with an accelerometer and a compass; the main screen; its Inclinometer row. */
	private void openWithSensors() throws Exception {
		PackageManager pm = context.getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ context.getPackageName() + "/" + R.raw.beep_10s), new ShadowMediaPlayer.MediaInfo(10000, 0));
		main = App.startPaid();
		menuRow(1);
		send(magnetometer, 22, 40, 0);
	}

	/** The device held at this pitch or roll (degrees), mounted as {@link #mount} says. */
	private void hold(double pitch, double roll) {
		double p = Math.toRadians(pitch), r = Math.toRadians(roll);
		// The readings are smoothed: the same reading many times, as a still device gives.
		for (int i = 0; i < 100; i++)
			send(accelerometer, mount * 9.81 * Math.cos(p) * Math.cos(r), -mount * 9.81 * Math.cos(p) * Math.sin(r), 9.81 * Math.sin(p));
		idle();
	}

	private void send(Sensor sensor, double x, double y, double z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {(float) x, (float) y, (float) z}).build());
	}

	/** Opens the calibration, picks the mode and the X axis (-1: untouched), presses a button. */
	private void calibrate(int mode, int axisX, int button) {
		main.findViewById(R.id.ivInclinometerReset).performClick();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlInclinometerCalibration).getVisibility());
		if (mode >= 0) spinner(R.id.spinnerAxisMode).setSelection(mode);
		idle();
		if (axisX >= 0) spinner(R.id.spinnerAxisX).setSelection(axisX);
		idle();
		if (button != 0) main.findViewById(button).performClick();
		idle();
	}

	private void menuRow(int row) {
		((ListView) main.findViewById(R.id.lvSlidingMenu)).performItemClick(null, row, row);
		idle();
	}

	/**
	 * The degrees shown, within 1: the readout drops the fraction of a degree, and a change under
	 * 0.01 rad (0.57 degrees) from the reading last shown is not sent.
	 */
	private void assertReadout(int pitch, int pitchColor, int roll, int rollColor) {
		assertEquals(pitch, Integer.parseInt(text(R.id.tvInclinometerPitchDegrees)), 1);
		assertEquals(roll, Integer.parseInt(text(R.id.tvInclinometerRollDegrees)), 1);
		assertEquals(main.getResources().getColor(pitchColor), color(R.id.llPitch));
		assertEquals(main.getResources().getColor(rollColor), color(R.id.llRoll));
	}

	private State beep() {
		MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "beeper"), "player");
		return shadowOf(player).getState();
	}

	private float rotation(int id) {
		float[] m = new float[9];
		((ImageView) main.findViewById(id)).getImageMatrix().getValues(m);
		return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
	}

	private int color(int id) {
		return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private Spinner spinner(int id) {
		return (Spinner) main.findViewById(id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
