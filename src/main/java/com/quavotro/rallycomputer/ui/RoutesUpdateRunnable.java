package com.quavotro.rallycomputer.ui;

/**
 * Posted to run the route list refresh on the activity.
 */
class RoutesUpdateRunnable implements Runnable {
	final RoutesActivity activity;


	RoutesUpdateRunnable (RoutesActivity routesActivity) { this.activity = routesActivity; }


	@Override public void run () { activity.startLoadTask(); }
}
