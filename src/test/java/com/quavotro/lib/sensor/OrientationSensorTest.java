/*
 * Feeds OrientationSensor shadow sensor events and reads azimuth, pitch and roll from its callback
 * as whole degrees. With smoothing off, gravity tilted 30 degrees nose up must give pitch -30, and
 * gravity rolled 20 degrees must give roll 20, each within one degree. In mode 2, a rotation
 * vector for 45 degrees about x gives pitch -45.
 */
package com.quavotro.lib.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class OrientationSensorTest {
	/**
	 * The latest callback values: azimuth, pitch, roll.
	 */
	private final int[] last = new int[3];

	@Test
	public void accelerometerAndMagnetometerGivePitchAndRoll() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(manager).addSensor(accelerometer);
		shadowOf(manager).addSensor(magnetometer);

		OrientationSensor sensor = new OrientationSensor(activity);
		// With zero smoothing, a single event is enough to reach the asserted angles.
		sensor.setSmoothing(0);
		sensor.setCallback((azimuth, pitch, roll) -> {
			last[0] = azimuth;
			last[1] = pitch;
			last[2] = roll;
		});

		// Nose up by 30 degrees, no roll.
		double a = Math.toRadians(30);
		send(manager, magnetometer, 0f, 22f, -40f);
		// Gravity of 9.81 split by 30 degrees: y = 9.81 × 0.5 ≈ 4.9 and z = 9.81 × 0.866 ≈ 8.5.
		send(manager, accelerometer, 0f, (float) (9.81 * Math.sin(a)), (float) (9.81 * Math.cos(a)));
		assertEquals(-30, last[1], 1);
		assertEquals(0, last[2], 1);

		// Level pitch, rolled by 20 degrees.
		double b = Math.toRadians(20);
		// Gravity moves onto negative x: x ≈ -3.36 and z ≈ 9.22; the magnetometer reading sent
		// earlier is still in use.
		send(manager, accelerometer, (float) (-9.81 * Math.sin(b)), 0f, (float) (9.81 * Math.cos(b)));
		assertEquals(0, last[1], 1);
		assertEquals(20, last[2], 1);

		// The rotation vector mode, turned by 45 degrees about the x axis: its angles alone.
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(manager).addSensor(rotation);
		sensor.setMode(2);
		// A unit quaternion about x is (sin(θ/2), 0, 0, cos(θ/2)), so 45 degrees gives about 0.383
		// and 0.924.
		double h = Math.toRadians(45) / 2;
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
				.setValues(new float[] {(float) Math.sin(h), 0f, 0f, (float) Math.cos(h)}).build());
		assertEquals(-45, last[1], 1);
		assertEquals(0, last[2], 1);
	}

	private static void send(SensorManager manager, Sensor sensor, float x, float y, float z) {
		shadowOf(manager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build());
	}
}
