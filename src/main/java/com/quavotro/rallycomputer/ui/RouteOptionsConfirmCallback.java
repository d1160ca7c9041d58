/*
 * Asks RoutesActivity to request the route download when the confirmation is accepted; declining
 * does nothing.
 */
package com.quavotro.rallycomputer.ui;

class RouteOptionsConfirmCallback implements Callback {
	final RouteOptionsClickListener parent;


	RouteOptionsConfirmCallback (RouteOptionsClickListener listener) {
		this.parent = listener;
	}


	@Override
	public void onResult (boolean accepted, Object data) {
		if (accepted)
			parent.activity.requestRouteDownload();
	}
}
