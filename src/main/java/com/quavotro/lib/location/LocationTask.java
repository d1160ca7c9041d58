/*
 * Runs LocationService's tracking loop as an AsyncTask. Setup runs in onPreExecute on the thread
 * that starts the task, the loop polls in the background until running is false, and after it the
 * listeners are removed; onPostExecute then clears the task and stops the service.
 */
package com.quavotro.lib.location;

import android.location.LocationProvider;
import android.os.AsyncTask;

class LocationTask extends AsyncTask<Void, Void, Void> {
    final LocationService service;

    LocationTask(LocationService service) {
        this.service = service;
    }

    @Override
    protected void onPreExecute() {
        // Listeners registered without a Looper use the calling thread's Looper, which is why
        // setup runs here on the starting thread and not in doInBackground.
        service.initProviders(LocationService.instance);
    }

    protected Void runLoop(Void... params) {
        service.running = true;
        while (service.running) {
            long updateTime = System.currentTimeMillis();
            service.checkNetworkFallback(updateTime);
            service.updateGps(updateTime);

            try {
                synchronized (LocationService.lock) {
                    // Between passes the loop waits up to one second, which sets the rate of GPS
                    // and network updates.
                    LocationService.lock.wait(1000);
                }
            } catch (InterruptedException e) {
            }
        }

        // GPS is marked out of service before its listener is removed, so later reads of the state
        // do not suggest a live fix.
        service.gpsState = LocationProvider.OUT_OF_SERVICE;
        try {
            if (service.gpsListener != null) {
                service.locationManager.removeUpdates(service.gpsListener);
            }
            if (service.networkListener != null) {
                service.locationManager.removeUpdates(service.networkListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runLoop(params);
    }

    protected void onFinished(Void results) {
        // Clearing the task lets a later onStartCommand start a new loop.
        service.task = null;
        service.broadcastAction("action.lib.location.service_finished");
        service.stopSelf();
    }

    @Override
    protected void onPostExecute(Void result) {
        onFinished(result);
    }
}
