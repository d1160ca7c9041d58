/*
 * If a main activity instance exists, asks it to exit and cancels this activity; otherwise starts
 * the main activity.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

class FirstRunExitClickListener implements View.OnClickListener {
	final FirstRunActivity activity;

	FirstRunExitClickListener(FirstRunActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (MainActivity.instance != null) {
			MainActivity.instance.requestExit(false);
			activity.cancel();
		} else {
			activity.startMain();
		}
	}
}
