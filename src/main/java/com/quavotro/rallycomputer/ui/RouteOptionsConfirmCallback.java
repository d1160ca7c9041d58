package com.quavotro.rallycomputer.ui;

/**
 * Applies the pending route option only when the confirm dialog closes with a positive action.
 */
class RouteOptionsConfirmCallback implements Callback {
	final RouteOptionsClickListener parent;


	RouteOptionsConfirmCallback (RouteOptionsClickListener routeOroptionsClickListener) {
		this.parent = routeOroptionsClickListener;
	}


	@Override
	public void onResult (boolean closeAction, Object deleteParam) {
		if (closeAction)
			parent.activity.requestRouteDownload();
	}
}
