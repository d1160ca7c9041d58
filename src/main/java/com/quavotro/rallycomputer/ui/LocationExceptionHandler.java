/*
 * When an uncaught exception ends a thread, stops the location service loop if a service instance
 * exists, then prints the stack trace.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.lib.location.LocationService;

class LocationExceptionHandler implements Thread.UncaughtExceptionHandler {
	final MainActivity activity;

	LocationExceptionHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if (LocationService.instance != null) {
			LocationService.instance.stopLoop();
		}
		e.printStackTrace();
	}
}
