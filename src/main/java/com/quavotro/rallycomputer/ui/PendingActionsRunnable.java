package com.quavotro.rallycomputer.ui;

/**
 * Posted by drainPendingActions to start the task that runs the pending actions.
 */
class PendingActionsRunnable implements Runnable {
	final RoutesActivity activity;


	PendingActionsRunnable (RoutesActivity routesActivity) { this.activity = routesActivity; }


	@Override public void run () { activity.startPendingActionsTask(); }
}
