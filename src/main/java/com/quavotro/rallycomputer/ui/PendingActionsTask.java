/*
 * Runs the action ids queued in RoutesActivity.pendingActions on the UI thread, reached through
 * one progress publish from the background. Each id is removed before runTask is called, so a pass
 * leaves the queue empty unless runTask throws.
 */
package com.quavotro.rallycomputer.ui;

import android.os.AsyncTask;

import java.util.Iterator;

class PendingActionsTask extends AsyncTask<Void, Void, Void> {
	final RoutesActivity activity;


	PendingActionsTask (RoutesActivity routesActivity) {
		this.activity = routesActivity;
	}


	@Override
	protected Void doInBackground(Void... params) {
		return pumpProgress(params);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		runPendingActions(values);
	}

	/**
	 * Publishing once moves running the pending actions into onProgressUpdate, which runs on the UI
	 * thread.
	 */
	protected Void pumpProgress(Void... params) {
		this.publishProgress();

		return null;
	}

	protected void runPendingActions(Void... values) {
		Iterator<Integer> actionsIter = activity.pendingActions.iterator();

		while (actionsIter.hasNext()) {
			final Integer action = actionsIter.next();

			// Removing the id before running it means an action that throws cannot stay queued to
			// run again.
			actionsIter.remove();
			activity.runTask(action);
		}
	}
}
