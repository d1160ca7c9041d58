/*
 * Copies one location update bundle into LocationData.current on the UI thread, tells the running
 * TripTracker, and refreshes the activity status. The fix state is always written. The position
 * fields and the tracker update happen only for a non-zero status, so a zero-status update keeps
 * the last known position.
 */
package com.quavotro.rallycomputer.ui;

import android.os.Bundle;

import com.quavotro.lib.location.LocationData;
import com.quavotro.rallycomputer.TripTracker;

class LocationUpdateRunnable implements Runnable {

    final LocationBroadcastReceiver receiver;
    private final Bundle bundle;

    LocationUpdateRunnable(LocationBroadcastReceiver receiver, Bundle bundle) {
        this.receiver = receiver;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        String provider = bundle.getString("extra.lib.location.provider");
        int status = bundle.getInt("extra.lib.location.status");
        double latitude = bundle.getDouble("extra.lib.location.latitude");
        double longitude = bundle.getDouble("extra.lib.location.longitude");
        double altitude = bundle.getDouble("extra.lib.location.altitude");
        long time = bundle.getLong("extra.lib.location.time");
        int accuracy = bundle.getInt("extra.lib.location.accuracy");
        int satellitesUsed = bundle.getInt("extra.lib.location.satellites_used");
        // Keys missing from the bundle read as Bundle defaults, 0 or null.
        int maxSatellites = bundle.getInt("extra.lib.location.satellites_max");

        LocationData.current.setFixState(status);

        if (status != 0) {
            LocationData.current.setProvider(provider);
            LocationData.current.setLatitude(latitude);
            LocationData.current.setLongitude(longitude);
            LocationData.current.setAltitude(altitude);
            LocationData.current.setTime(time);
            LocationData.current.setAccuracy(accuracy);
            LocationData.current.setSatellitesUsed(satellitesUsed);
            LocationData.current.setSatellitesVisible(maxSatellites);
            // When no tracker is set, for example after ResetOptionsCallback clears it, only
            // LocationData is updated.
            if (TripTracker.instance != null) {
                TripTracker.instance.updateLocation();
            }
        }

        // A fix state of 1 while gpsEnabled is false sets gpsEnabled but leaves locationEnabled
        // false, unlike the enabled broadcast, which sets both. Either way the warmup counters
        // restart at 5.
        if (LocationData.current.getFixState() == 1 && !receiver.activity.gpsEnabled) {
            receiver.activity.gpsEnabled = true;
            receiver.activity.locationEnabled = false;
            receiver.activity.warmupTicks = 5;
            receiver.activity.warmupTicksMax = 5;
        }

        // Runs on every update, even one with status 0.
        receiver.activity.refreshStatus();
    }
}
