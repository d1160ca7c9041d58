package com.quavotro.rallycomputer.ui;

import android.view.View;

/**
 * Clicking the view toggles activity.slidingMenu.
 */
class ToggleClickListener implements View.OnClickListener {
	final MainActivity activity;

	ToggleClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View btn) {
		activity.slidingMenu.toggle();
	}
}
