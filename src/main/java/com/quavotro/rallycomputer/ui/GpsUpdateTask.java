/*
 * Refreshes the GPS settings screen about once per second. The background loop publishes progress
 * until the activity stops running or the task is cancelled. Each update runs on the UI thread and
 * refreshes the values only when a current location exists.
 */
package com.quavotro.rallycomputer.ui;

import android.os.AsyncTask;

import com.quavotro.lib.location.LocationData;

class GpsUpdateTask extends AsyncTask<Void, Void, Void> {
	final SettingsGpsActivity activity;


	GpsUpdateTask (SettingsGpsActivity settingsGpsActivity) {
		this.activity = settingsGpsActivity;
	}


	@Override
	protected Void doInBackground(Void... params) {
		return pollLocationLoop(params);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		updateLocation(values);
	}

	protected Void pollLocationLoop(Void... params) {
		while (activity.running && !isCancelled()) {
			publishProgress();

			try {
				// Waiting on the shared lock lets another thread notify it to refresh before the
				// second is up; an interrupt just starts the next pass.
				synchronized (SettingsGpsActivity.lock) {
					SettingsGpsActivity.lock.wait(1000);
				}
			} catch (InterruptedException e) { }
		}

		// The activity's task reference is cleared whichever way the loop ends, whether by a stop
		// or a cancel.
		activity.locationTask = null;

		return null;
	}

	protected void updateLocation (Void... values) {
		if (LocationData.current != null)
			activity.refreshValues();
	}

}
