/*
 * Forwards clicks to the main activity's sliding menu, which is read from the activity each time a
 * click arrives.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

/**
 * Clicking the view toggles activity.slidingMenu.
 */
class InclinometerMenuClickListener implements View.OnClickListener {
	final MainActivity activity;

	InclinometerMenuClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View btn) {
		activity.slidingMenu.toggle();
	}
}
