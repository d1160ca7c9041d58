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
	public void onItemClick (AdapterView<?> paramAdapter, View paramView, int index, long paramLong) {
		// Cleared first so that only a handler in this click can ask for confirmation.
		activity.confirmRequired = false;
		
		// Page 0 handles the selection statically; on other pages, a false result from the handler
		// keeps the dialog open.
		if (activity.viewPager.getCurrentItem() == 0)
			RoutesActivity.handleSelection(activity, items, index);
		else if (!activity.handleDetailOption(items, index))
			return;
		
		if (activity.confirmRequired) {
			activity.confirmRequired = false;
			
			// Only the first option asks for confirmation, through a follow-up dialog.
			if (index == 0) {
				activity.dialogController.showOptionsDialog(RoutesActivity.getLocalizedString(110),
					new String[] {
						RoutesActivity.getLocalizedString(29),
						RoutesActivity.getLocalizedString(30)
					},
					new RouteOptionsConfirmCallback(this));
			}
		}

		this.dialog.dismiss();
	}
}
