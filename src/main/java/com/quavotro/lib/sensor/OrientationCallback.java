/*
 * Receives each orientation update as integer azimuth, pitch and roll.
 */
package com.quavotro.lib.sensor;

public interface OrientationCallback {
	void onOrientation(int azimut, int pitch, int roll);
}
