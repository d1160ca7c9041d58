/*
 * Handles a tap in a route options dialog. The position goes to the local or the server handler of
 * RoutesActivity, depending on the page shown. If the handler flags that the file exists and the
 * first option was tapped, a two-choice confirmation is shown, and accepting it requests the
 * download. The options dialog then closes, except when the server handler returns false.
 */
package com.quavotro.rallycomputer.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class RouteOptionsClickListener implements AdapterView.OnItemClickListener {
	final RoutesActivity activity;
	private final ArrayList items;
	private final Dialog dialog;


	RouteOptionsClickListener (RoutesActivity routesActivity, ArrayList optionsList, Dialog dialog) {
		this.activity = routesActivity;
		this.items = optionsList;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		// The flag is cleared before the handler runs, so only a handler that sets it during this
		// tap can trigger the prompt.
		activity.fileExists = false;
		
		// Page 0 handles the selection directly; on other pages, a false result from the handler
		// keeps the dialog open.
		if (activity.routesPager.getCurrentItem() == RoutesActivity.PAGE_LOCAL_ROUTES)
			activity.onLocalRouteActionSelected(items, position);
		else if (!activity.onServerRouteActionSelected(items, position))
			return;
		
		if (activity.fileExists) {
			// Cleared again so that the next tap starts from false.
			activity.fileExists = false;
			
			if (position == 0) {
				activity.ui.showOptionsDialog(RoutesActivity.localizedText(110),
					new String[] {
						RoutesActivity.localizedText(29),
						RoutesActivity.localizedText(30)
					},
					new RouteOptionsConfirmCallback(this));
			}
		}

		this.dialog.dismiss();
	}
}
