package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class RouteNameCallback implements Callback {
	final RoutesActivity activity;
	private final String defaultName;


	RouteNameCallback (RoutesActivity routesActivity, String currentName) {
		this.activity = routesActivity;
		this.defaultName = currentName;
	}


	@Override
	public void onDialogResult (boolean closeAction, Object deleteParam) {
		if (!closeAction) return;

		// On confirm, the dialog result is the new name string.
		String newName = (String)deleteParam;

		RallyUtil.kmlDocument.setRouteName(newName);
		final boolean saveResult = RallyUtil.saveRoute(activity.dialogController, RallyUtil.kmlDocument, false);
		
		// Restore the previous name when saving failed
		if (!saveResult)
			RallyUtil.kmlDocument.setRouteName(defaultName);

		// The details page is shown whether or not saving succeeded.
		RoutesActivity.showPage(activity, 1);
	}
}
