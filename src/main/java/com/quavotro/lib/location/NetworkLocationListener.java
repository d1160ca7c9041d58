/*
 * Relays network-provider events to LocationService. Each new location replaces networkLocation,
 * which checkNetworkFallback broadcasts and clears on its next pass, so only the newest fix
 * between passes goes out. Enable and disable changes are broadcast but leave networkEnabled
 * unchanged.
 */
package com.quavotro.lib.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class NetworkLocationListener implements LocationListener {
    final LocationService service;

    NetworkLocationListener(LocationService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        service.broadcastProvider("action.lib.location.enabled", "network");
    }

    @Override
    public void onProviderDisabled(String provider) {
        service.broadcastProvider("action.lib.location.disabled", "network");
    }

    @Override
    public void onLocationChanged(Location location) {
        service.networkLocation = location;
    }
}
