/*
 * Turns location-library broadcasts into activity state. Status broadcasts from the gps provider
 * update the fix state in LocationData.current. The disabled and enabled broadcasts set both flags
 * and restart the warmup counters at 5. Update broadcasts go to the UI thread as a
 * LocationUpdateRunnable, and service start and finish are passed on to the activity. Any other
 * action, timeouts included, changes nothing.
 */
package com.quavotro.rallycomputer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavotro.lib.location.LocationData;

class LocationBroadcastReceiver extends BroadcastReceiver {

    final MainActivity activity;

    LocationBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                Bundle extras = intent.getExtras();
                // Status broadcasts from any provider other than gps are dropped here.
                if (action.equals("action.lib.location.status")) {
                    if ("gps".equals(extras.getString("extra.lib.location.provider"))) {
                        int status = extras.getInt("extra.lib.location.status");
                        LocationData.current.setFixState(status);
                    }
                } else if (action.equals("action.lib.location.disabled")) {
                    activity.gpsEnabled = false;
                    activity.locationEnabled = false;
                    activity.warmupTicks = 5;
                    activity.warmupTicksMax = 5;
                } else if (action.equals("action.lib.location.enabled")) {
                    activity.gpsEnabled = true;
                    activity.locationEnabled = true;
                    activity.warmupTicks = 5;
                    activity.warmupTicksMax = 5;
                } else if (action.equals("action.lib.location.timeout")) {
                    // Timeouts are ignored
                } else if (action.equals("action.lib.location.update")) {
                    // runOnUiThread queues the work, or runs it at once when already on the UI
                    // thread, so the LocationData writes and refreshStatus always happen on the UI
                    // thread.
                    activity.runOnUiThread(new LocationUpdateRunnable(this, extras));
                } else if (action.equals("action.lib.location.service_finished")) {
                    activity.onServiceFinished();
                } else if (action.equals("action.lib.location.service_started")) {
                    activity.onServiceStarted();
                }
            }
        }
    }
}
