/*
 * Turns sensor events into azimuth, pitch and roll in whole degrees and hands them to one
 * OrientationCallback. setMode picks the source: mode 0 combines accelerometer and magnetic-field
 * readings, optionally low-pass filtered, through a rotation matrix; mode 1 reads the deprecated
 * orientation sensor; mode 2 reads the rotation vector. Each event goes through onSensorData, and
 * dispatchOrientation sends values only when one has moved by at least 0.01 from the last values
 * sent. A registered flag keeps register from running twice, and setMode unregisters before
 * registering for the new sources.
 */
package com.quavotro.lib.sensor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Arrays;

public class OrientationSensor implements SensorEventListener {
	/**
	 * Set only by checkSensors.
	 */
	public static boolean hasAccelerometer;
	public static boolean hasCompass;
	public static int defaultAxisX = SensorManager.AXIS_MINUS_X | SensorManager.AXIS_Z;
	public static int defaultAxisY = SensorManager.AXIS_X;
	public static OrientationSensor instance;
	
	private SensorManager sensorManager;
	private Sensor accelerometerSensor;
	private Sensor magneticSensor;
	private Sensor orientationSensor;
	private Sensor rotationVectorSensor;
	private OrientationCallback callback;
	
	private boolean registered;
	private float lastAzimuth, lastPitch, lastRoll;
	/**
	 * The default of 1 is what setSmoothing(5) gives, matching the default alphas.
	 */
	private float smoothingScale = 1.0f;
	
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	
	/**
	 * The value -1 means unset; remapping applies only when both axes are set.
	 */
	private int remapX = -1;
	private int remapY = -1;
	
	private int mode = 0;
	private float accelAlpha = 0.2f;
	private float magnetAlpha = 0.02f;
	boolean smoothing = true;
	
	/**
	 * The static instance always points to the newest object, and listening starts at once through
	 * setMode with mode 0.
	 */
	public OrientationSensor(Activity activity) {
		OrientationSensor.instance = this;
		this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		setMode(this.mode);
	}
	
	public void setSmoothing(int amount) {
		if (amount==0) {
			this.smoothing = false;
		} else {
			this.smoothing = true;
			// For example, amount 10 gives scale 2, so the alphas become 0.4 and 0.04; a larger
			// amount weights new readings more and so smooths less.
			smoothingScale = (amount / 5f);
			accelAlpha = 0.2f * smoothingScale;
			magnetAlpha = 0.02f * smoothingScale;
		}
	}
	
	@SuppressLint("InlinedApi")
	public void setMode(int mode) {
		// Unregistering first stops the old mode's sensors and clears the flag, so the register
		// call at the end is not skipped.
		this.unregister();
		this.mode = mode;
		// Readings of the previous mode are dropped, so modes 1 and 2 start with them at zero.
		Arrays.fill(gravity, 0);
		Arrays.fill(geomagnetic, 0);
		switch (this.mode) {
		case 0: // raw
			accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			break;
		case 1: // deprecated orientation sensor
			orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			break;
		case 2: // rotation vector
			rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			break;
		default:
			break;
		}
		this.register();
	}
	
	public int getRemapX() {
		return remapX;
	}

	public void setRemapX(int remapX) {
		this.remapX = remapX;
	}

	public int getRemapY() {
		return remapY;
	}

	public void setRemapY(int remapY) {
		this.remapY = remapY;
	}
	
	/**
	 * Unknown presets leave the current remap as it is; preset 2 copies the static defaults at
	 * call time, so a later change to defaultAxisX or defaultAxisY needs another call.
	 */
	public void applyRemapPreset(int preset) {
		switch (preset) {
		case 0: // default
			remapX = SensorManager.AXIS_MINUS_X | SensorManager.AXIS_Z;
			remapY = SensorManager.AXIS_X;
			break;
		case 1:
			remapX = SensorManager.AXIS_Y;
			remapY = SensorManager.AXIS_Z;
			break;
		case 2: // remap to default axis
			remapX = defaultAxisX;
			remapY = defaultAxisY;
			break;
		default:
			break;
		}
	}
	
	public void setCallback(OrientationCallback callback) {
		this.callback = callback;
	}
	
	public void resume() {
		// Re-registers only when a callback is set, since dispatchOrientation drops every value
		// when there is none.
		if (this.callback!=null) {
			this.register();
		}
	}
	
	public void pause() {
		this.unregister();
	}
	
	public void stop() {
		this.unregister();
	}
	
	public static boolean checkSensors(Context context) {
		PackageManager pm = context.getPackageManager();
		hasAccelerometer = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
		hasCompass = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
		return hasAccelerometer && hasCompass;
	}
	
	public void register() {
		// Returns early while registered to avoid duplicate registrations; the flag is set even
		// for an unknown mode, where nothing is registered.
		if (registered) {
			return;
		}
		switch (mode) {
		case 0: // raw
			sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
			break;
		case 1: // deprecated orientation sensor
			sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI);
			break;
		case 2: // rotation vector
			sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_UI);
			break;
		default:
			break;
		}
		registered = true;
	}

	public void unregister() {
		// unregisterListener(this) removes this listener from every sensor, so one call undoes
		// both registrations of mode 0.
		if (sensorManager!=null) sensorManager.unregisterListener(this);
		registered = false;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * Turns the rotation vector into a 3x3 rotation matrix and then into azimuth, pitch and roll
	 * in radians; it returns null only for a null event.
	 */
	private float[] getRotationVectorAngles(SensorEvent event) {
		if (event!=null) {
			float[] angles = new float[3];
			float[] vRotation = event.values;
			float[] vOrientation = new float[3];
			float[] rotationMatrix = new float[9];
			SensorManager.getRotationMatrixFromVector(rotationMatrix, vRotation);
			SensorManager.getOrientation(rotationMatrix, vOrientation);
			// vOrientation[0] = Azimuth
			// vOrientation[1] = Pitch
			// vOrientation[2] = Roll
			angles[0] = vOrientation[0];
			angles[1] = vOrientation[1];
			angles[2] = vOrientation[2];
			return angles;
		}
		return null;
	}
	
	private void onSensorData(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			if (event.values != null) {
				if (smoothing) {
					// This is an exponential moving average: with alpha 0.2, a stored 0 and a
					// reading of 9.8 give 1.96, then 3.528 after the same reading again; the
					// magnetic filter at 0.02 follows more slowly.
					gravity[0] = (event.values[0] * accelAlpha) + (gravity[0] * (1.0f - accelAlpha));
					gravity[1] = (event.values[1] * accelAlpha) + (gravity[1] * (1.0f - accelAlpha));
					gravity[2] = (event.values[2] * accelAlpha) + (gravity[2] * (1.0f - accelAlpha));
				} else {
					gravity[0] = event.values[0];
					gravity[1] = event.values[1];
					gravity[2] = event.values[2];
				}
			}
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			if (event.values != null) {
				if (smoothing) {
					geomagnetic[0] = (event.values[0] * magnetAlpha) + (geomagnetic[0] * (1.0f - magnetAlpha));
					geomagnetic[1] = (event.values[1] * magnetAlpha) + (geomagnetic[1] * (1.0f - magnetAlpha));
					geomagnetic[2] = (event.values[2] * magnetAlpha) + (geomagnetic[2] * (1.0f - magnetAlpha));
				} else {
					geomagnetic[0] = event.values[0];
					geomagnetic[1] = event.values[1];
					geomagnetic[2] = event.values[2];
				}
			}
			break;
		case Sensor.TYPE_ORIENTATION:
			// The deprecated sensor reports degrees, so isRadian is false and the values are only
			// truncated to int.
			dispatchOrientation(event.values[0], event.values[1], event.values[2], false, true);
			break;
		case Sensor.TYPE_ROTATION_VECTOR:
			float[] angles = getRotationVectorAngles(event);
			dispatchOrientation(angles[0], angles[1], angles[2], true, true);
			break;
		default:
			break;
		}
		
		// Runs after every event in every mode, using whatever gravity and geomagnetic hold, and
		// dispatches only when getRotationMatrix returns true.
		float[] rotationMatrix = new float[16];
		if (SensorManager.getRotationMatrix(rotationMatrix, new float[16], gravity, geomagnetic)) {
			if (remapX != -1 && remapY != -1) {
				SensorManager.remapCoordinateSystem(rotationMatrix, remapX, remapY, rotationMatrix);
			}
			float[] vOrientation = new float[3];
			SensorManager.getOrientation(rotationMatrix, vOrientation);
			dispatchOrientation(vOrientation[0], vOrientation[1], vOrientation[2], true, true);
		}
	}
	
	private void dispatchOrientation(float azimuth, float pitch, float roll, boolean isRadian, boolean checkDiff) {
		// The last values are those last dispatched, so a change is measured from what was sent
		// and slow changes add up until they pass the threshold.
		if (this.callback != null && registered) {
			float az = 0, pi = 0, ro = 0;
			boolean changed = true;
			if (checkDiff) {
				az = Math.abs(lastAzimuth - azimuth);
				pi = Math.abs(lastPitch - pitch);
				ro = Math.abs(lastRoll - roll);
				// The threshold is in the units that come in: radians for the matrix and
				// rotation-vector paths, degrees for mode 1.
				changed = (az >= 0.01f || pi >= 0.01f || ro >= 0.01f);
			}
			if (changed) {
				int orientationAzimuth = (int) azimuth;
				int orientationPitch = (int) pitch;
				int orientationRoll = (int) roll;
				if (isRadian) {
					// getOrientation gives radians in -π..π, and adding 360 before % moves a
					// negative azimuth into 0–359; for example, -1.0 rad becomes -57 and then 303.
					// Pitch and roll stay signed, and every cast truncates toward zero.
					orientationAzimuth = ((int) Math.toDegrees(azimuth) + 360) % 360;
					orientationPitch = (int) Math.toDegrees(pitch);
					orientationRoll = (int) Math.toDegrees(roll);
				}
				this.callback.onOrientation(orientationAzimuth, orientationPitch, orientationRoll);
				lastAzimuth = azimuth;
				lastPitch = pitch;
				lastRoll = roll;
			}
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		onSensorData(event);
	}
}
