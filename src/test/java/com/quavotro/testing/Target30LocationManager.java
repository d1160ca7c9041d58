package com.quavotro.testing;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app targets an SDK below 31, where a device still takes GpsStatus listeners; Robolectric's
 * SDK 35 location manager refuses them whatever the target. This shadow takes them as such a
 * device does, and answers getGpsStatus from the satellites a test sets in gnssStatus.
 */
@Implements(LocationManager.class)
public class Target30LocationManager extends ShadowLocationManager {
	public final List<GpsStatus.Listener> statusListeners = new ArrayList<GpsStatus.Listener>();
	public GnssStatus gnssStatus = new GnssStatus.Builder().build();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return statusListeners.add(listener);
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		statusListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return GpsStatus.create(gnssStatus, 0);
	}
}
