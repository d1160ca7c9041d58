/*
 * Runs location tracking as a started service. onStartCommand reads the flags and starts at most
 * one LocationTask, whose background loop calls checkNetworkFallback and updateGps about once a
 * second. The GPS and network listeners write fixes, availability and satellite counts into this
 * object's package fields, and the loop turns that state into broadcasts limited to this app's
 * package. Tracking ends when running becomes false through stopLoop, onDestroy or a timeout; the
 * task then removes the listeners and stops the service. instance is set in onCreate, cleared in
 * onDestroy, and used by LocationTask as the Context for setup.
 */
package com.quavotro.lib.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

public class LocationService extends Service {
    public static LocationService instance;

    /**
     * Monitor the loop waits on for up to a second between passes.
     */
    static final Object lock = new Object();
    LocationManager locationManager;
    LocationListener networkListener, gpsListener;
    private GpsStatus.Listener gpsStatusListener;
    /**
     * Non-null while a loop exists; startTracking creates a task only when this is null, and
     * LocationTask clears it when it finishes.
     */
    AsyncTask<Void, Void, Void> task;
    /**
     * Holds LocationProvider constants, is written by the listeners and by updateGps, and is sent
     * as the status of every GPS update.
     */
    int gpsState = LocationProvider.OUT_OF_SERVICE;
    boolean networkEnabled, gpsEnabled, running;
    /**
     * lastFixTime is the newest fix timestamp seen while GPS was available, lastFixCheck is the
     * wall-clock time it was seen, and startTime is when tracking began, which both timeouts
     * measure from.
     */
    private long lastFixTime, startTime, lastFixCheck;
    /**
     * refresh asks for an aiding-data reset at the next GPS start; aidingReset limits that reset
     * to once per service object.
     */
    private boolean refresh, aidingReset, useNetwork;
    /**
     * Milliseconds since startTime; -1 leaves the matching timeout check off.
     */
    private int networkTimeout = -1, gpsTimeout = -1;
    Location networkLocation, gpsLocation;
    /**
     * Stored as doubles so they fit directly into the double array that updateGps broadcasts.
     */
    double satellitesVisible, satellitesUsed;

    /**
     * Calling this again while a loop runs only updates the flags; no second loop is started.
     */
    public static void launch(Context ctx, boolean refresh) {
        Intent i = new Intent(ctx, LocationService.class);
        i.putExtra("refresh_agps", refresh);
        ctx.startService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocationService.instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, the system may restart the service with a null intent; then the flags
        // stay as they were and tracking is not started here.
        if (intent != null) {
            boolean refresh = false;
            if (intent.hasExtra("refresh_agps")) {
                refresh = intent.getBooleanExtra("refresh_agps", false);
            }
            // useNetwork changes only when the extra is present, so the previous value carries
            // over to later starts.
            if (intent.hasExtra("use_provider_network")) {
                useNetwork = intent.getBooleanExtra("use_provider_network",
                        false);
            }
            applyRefresh(refresh);
        }
        return START_STICKY;
    }

    /**
     * refresh is read only by startGpsProvider during setup, so while a loop is already running a
     * new value waits until the next loop starts.
     */
    private void applyRefresh(boolean refresh) {
        this.refresh = refresh;
        startTracking();
    }

    public void stopLoop() {
        running = false;
    }

    private static Intent createIntent(String action) {
        Intent i = new Intent();
        i.setAction(action);
        return i;
    }

    /**
     * Setting the package restricts each broadcast to receivers in this app.
     */
    private void sendPackageBroadcast(Intent i) {
        i.setPackage(getPackageName());
        sendBroadcast(i);
    }

    void broadcastProvider(String action, String provider) {
        Intent i = createIntent(action);
        i.putExtra("extra.lib.location.provider", provider);
        sendPackageBroadcast(i);
    }

    final void broadcastStatus(String action, String provider, int status) {
        Intent i = createIntent(action);
        i.putExtra("extra.lib.location.provider", provider);
        i.putExtra("extra.lib.location.status", status);
        sendPackageBroadcast(i);
    }

    void broadcastAction(String action) {
        sendPackageBroadcast(createIntent(action));
    }

    /**
     * The layout is status, latitude, longitude, altitude, time, accuracy, then bearing and speed
     * at 6 and 7, which are not put into the intent, then satellites used and visible at 8 and 9.
     */
    private void broadcastUpdate(String provider, double... values) {
        Intent i = createIntent("action.lib.location.update");
        i.putExtra("extra.lib.location.provider", provider);
        i.putExtra("extra.lib.location.status", (int) values[0]);
        i.putExtra("extra.lib.location.latitude", values[1]);
        i.putExtra("extra.lib.location.longitude", values[2]);
        i.putExtra("extra.lib.location.altitude", values[3]);
        i.putExtra("extra.lib.location.time", (long) values[4]);
        i.putExtra("extra.lib.location.accuracy", (int) values[5]);
        // network updates carry no satellite counts
        if (values.length > 9) {
            i.putExtra("extra.lib.location.satellites_used", (int) values[8]);
            i.putExtra("extra.lib.location.satellites_max", (int) values[9]);
        }
        sendPackageBroadcast(i);
    }

    private void startNetworkProvider() {
        // Network is used only when both requested and enabled; if it is requested but switched
        // off, the disabled broadcast tells receivers why no network updates arrive.
        if (useNetwork && !networkEnabled) {
            broadcastProvider("action.lib.location.disabled", "network");
        }

        if (networkEnabled && useNetwork) {
            networkListener = new NetworkLocationListener(this);
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, -1L, -1.0F, networkListener);
        }
    }

    private void startGpsProvider() {
        try {
            if (!aidingReset && refresh) {
                aidingReset = true;
                refresh = false;
                resetAidingData(true);
            }
            // The listener is still registered when GPS is off, so turning GPS on later is noticed
            // through onProviderEnabled.
            if (!gpsEnabled) {
                gpsState = LocationProvider.OUT_OF_SERVICE;
                broadcastProvider("action.lib.location.disabled", "gps");
            }
            gpsListener = new GpsLocationListener(this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    -1L, -1.0F, gpsListener);
            gpsStatusListener = new GpsStatusListener(this);
            locationManager.addGpsStatusListener(gpsStatusListener);
            // The state stays out of service until the first fix arrives; while GPS is enabled,
            // updateGps moves it to temporarily unavailable on its first pass, because no fix has
            // been seen.
            gpsState = LocationProvider.OUT_OF_SERVICE;
        } catch (IllegalArgumentException e) {
            gpsState = LocationProvider.OUT_OF_SERVICE;
            e.printStackTrace();
        }
    }

    /**
     * Must run before the loop starts, because checkNetworkFallback and updateGps rely on the
     * enabled flags and the locationManager set here.
     */
    void initProviders(Context context) {
        locationManager = (LocationManager) context
                .getSystemService(LOCATION_SERVICE);
        if (useNetwork) {
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        gpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        startNetworkProvider();
        startGpsProvider();
    }

    @SuppressLint("InlinedApi")
    private void startTracking() {
        if (task == null) {
            startTime = System.currentTimeMillis();
            running = true;
            broadcastAction("action.lib.location.service_started");
            task = new LocationTask(this);
            // Before Honeycomb, execute is used as is; from Honeycomb on, the serial executor is
            // named explicitly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                task.execute();
            } else {
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void) null);
            }
        }
    }

    void checkNetworkFallback(long now) {
        if (networkEnabled && useNetwork) {
            // Each network fix is broadcast once and then cleared, so a pass with no new fix sends
            // nothing for network.
            if (networkLocation != null) {
                double[] data = {LocationProvider.AVAILABLE,
                        networkLocation.getLatitude(),
                        networkLocation.getLongitude(),
                        networkLocation.getAltitude(), networkLocation.getTime(),
                        networkLocation.getAccuracy()

                };
                networkLocation = null;
                broadcastUpdate("network", data);
            } else {
                // The network timeout fires only once, because it resets itself to -1; the loop
                // then keeps running only if a GPS listener exists and the GPS timeout has not yet
                // passed.
                if (networkTimeout != -1 && now - startTime > networkTimeout) {
                    networkTimeout = -1;
                    Intent i = createIntent("action.lib.location.timeout");
                    i.putExtra("extra.lib.location.provider", "network");
                    sendPackageBroadcast(i);
                    running = gpsListener != null && now - startTime <= gpsTimeout;
                }
            }
        }
    }

    void updateGps(long nowTime) {
        long fixTime = gpsLocation == null ? 0 : gpsLocation.getTime();
        if (gpsEnabled && gpsState == LocationProvider.AVAILABLE) {
            if (fixTime > lastFixTime) {
                lastFixCheck = nowTime;
                lastFixTime = fixTime;
            }
        }
        // This is the time since the last newer fix was seen, measured after the check above, so
        // a fix that has just arrived counts as fresh.
        long timeSinceFix = nowTime - lastFixCheck;

        // A fix counts as stale after 3000 ms: if the last newer fix was seen at 10,000 and it is
        // now 13,200, the gap of 3,200 moves an available or out-of-service GPS to temporarily
        // unavailable.
        if (gpsEnabled
                && (gpsState == LocationProvider.AVAILABLE || gpsState == LocationProvider.OUT_OF_SERVICE)
                && timeSinceFix >= 3000) {
            gpsState = LocationProvider.TEMPORARILY_UNAVAILABLE;
        }

        // Before any fix arrives, Integer.MIN_VALUE fills every location slot, so receivers can
        // tell no data from real coordinates; the status and satellite counts are still real.
        double[] data = gpsLocation != null ? new double[]{
                gpsState, // fix status
                gpsLocation.getLatitude(), gpsLocation.getLongitude(),
                gpsLocation.getAltitude(), gpsLocation.getTime(),
                gpsLocation.getAccuracy(), gpsLocation.getBearing(),
                gpsLocation.getSpeed(), satellitesUsed, satellitesVisible
        } : new double[]{gpsState, // fix status
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, satellitesUsed, satellitesVisible
        };
        broadcastUpdate("gps", data);

        // A passed GPS timeout ends the loop, which then removes the listeners and stops the
        // service.
        if (gpsTimeout != -1 && nowTime - startTime > gpsTimeout) {
            broadcastProvider("action.lib.location.timeout", "gps");
            running = false;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing running only ends the loop at its next check; the task then still runs its
        // cleanup and calls stopSelf.
        stopLoop();
        LocationService.instance = null;
        task = null;
        super.onDestroy();
    }

    /**
     * A full reset deletes every aiding item named here, a partial one only ephemeris and time;
     * both send the delete command with and without arguments, then force XTRA and time injection.
     */
    void resetAidingData(boolean full) {
        Bundle args = new Bundle();
        if (full) {
            args.putBoolean("ephemeris", true);
            args.putBoolean("position", true);
            args.putBoolean("time", true);
            args.putBoolean("iono", true);
            args.putBoolean("utc", true);
            args.putBoolean("health", true);
            args.putBoolean("svdir", true);
            args.putBoolean("svsteer", true);
            args.putBoolean("sadata", true);
            args.putBoolean("rti", true);
            args.putBoolean("celldb-info", true);
        } else {
            args.putBoolean("ephemeris", true);
            args.putBoolean("time", true);
        }
        String command = "delete_aiding_data";
        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, command,
                args);
        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, command,
                null);
        args = new Bundle();
        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,
                "force_xtra_injection", args);
        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,
                "force_time_injection", args);
    }
}
