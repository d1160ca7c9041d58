/*
 * Counts satellites on each satellite-status event and stores the counts in LocationService, where
 * updateGps sends them with every GPS update.
 */
package com.quavotro.lib.location;

import android.location.GpsSatellite;
import android.location.GpsStatus;

class GpsStatusListener implements GpsStatus.Listener {
    final LocationService service;

    GpsStatusListener(LocationService service) {
        this.service = service;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            GpsStatus status = service.locationManager.getGpsStatus(null);

            service.satellitesVisible = status.getMaxSatellites();
            int usedSatellites = 0;
            int visibleSatellites = 0;
            Iterable<GpsSatellite> list = status.getSatellites();
            // Each listed satellite counts as visible, and those flagged usedInFix also count as
            // used: with 9 listed and 6 in the fix, used is 6 and visible is 9.
            for (GpsSatellite sat : list) {
                if (sat.usedInFix()) {
                    usedSatellites++;
                }
                visibleSatellites++;
            }
            service.satellitesUsed = usedSatellites;
            service.satellitesVisible = visibleSatellites;
        }
    }
}
