package com.quavotro.rallycomputer.ui;

import android.os.AsyncTask;

import java.util.Iterator;

class RoutesRemovalTask extends AsyncTask<Void, Void, Void> {
	final RoutesActivity activity;


	RoutesRemovalTask (RoutesActivity routesActivity) {
		this.activity = routesActivity;
	}


	@Override
	protected Void doInBackground(Void... params) {
		return pumpProgress(params);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		removeRoutes(values);
	}

	/**
	 * Publishing once moves the removal into onProgressUpdate, which runs on the UI thread.
	 */
	protected Void pumpProgress(Void... params) {
		this.publishProgress();

		return null;
	}

	protected void removeRoutes(Void... values) {
		Iterator<Integer> routesIter = activity.pendingActions.iterator();

		while (routesIter.hasNext()) {
			final Integer currentRoute = routesIter.next();

			// Removed through the iterator first, so the pending set is never changed by other
			// means during the walk.
			routesIter.remove();
			activity.runTask(currentRoute);
		}
	}
}
