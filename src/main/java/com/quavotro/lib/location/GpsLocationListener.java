/*
 * Keeps LocationService's GPS state current from platform callbacks: the latest fix in
 * gpsLocation, availability in gpsState and the enabled flags, all of which the polling loop
 * reads. The enabled broadcast goes out on the first fix after any other state, not when the
 * provider is switched on.
 */
package com.quavotro.lib.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

class GpsLocationListener implements LocationListener {
    final LocationService service;

    GpsLocationListener(LocationService service) {
        super();
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (service.gpsState != LocationProvider.AVAILABLE) {
            service.gpsState = LocationProvider.AVAILABLE;
            service.broadcastProvider("action.lib.location.enabled", "gps");
        }
        service.gpsLocation = location;
    }

    @Override
    public void onProviderDisabled(String provider) {
        // The disabled broadcast goes out for any provider name, but only GPS and network update
        // the service flags.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            service.gpsEnabled = false;
            service.gpsState = LocationProvider.OUT_OF_SERVICE;
        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            service.networkEnabled = false;
        }
        service.broadcastProvider("action.lib.location.disabled", provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            // The raw platform status is stored for GPS only; updateGps may later lower AVAILABLE
            // to TEMPORARILY_UNAVAILABLE when fixes stop coming.
            service.gpsState = status;
        }
        service.broadcastStatus("action.lib.location.status", provider, status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            service.gpsEnabled = true;
            // Switching GPS on counts as temporarily unavailable until a fix arrives and
            // onLocationChanged marks it available.
            service.gpsState = LocationProvider.TEMPORARILY_UNAVAILABLE;
        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            service.networkEnabled = true;
        }
    }
}
