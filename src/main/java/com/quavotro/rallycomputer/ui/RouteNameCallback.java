package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class RouteNameCallback implements Callback {
	final RoutesActivity activity;
	private final String previousName;


	RouteNameCallback (RoutesActivity routesActivity, String currentName) {
		this.activity = routesActivity;
		this.previousName = currentName;
	}


	@Override
	public void onResult (boolean accepted, Object data) {
		if (!accepted) return;

		// On confirm, the dialog result is the new name string.
		String newName = (String)data;

		RallyUtil.kmlDocument.setRouteName(newName);
		final boolean saveResult = RallyUtil.saveKml(activity.ui, RallyUtil.kmlDocument, false);
		
		// Restore the previous name when saving failed
		if (!saveResult)
			RallyUtil.kmlDocument.setRouteName(previousName);

		// The local list is reloaded whether or not saving succeeded.
		activity.queueAction(1);
	}
}
