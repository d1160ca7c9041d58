/*
 * Calls applyDefaults on the settings activity when the confirmation is accepted; declining does
 * nothing.
 */
package com.quavotro.rallycomputer.ui;

class SettingsConfirmCallback implements Callback {
	final SettingsActivity activity;


	SettingsConfirmCallback (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}


	@Override
	public void onResult (boolean accepted, Object data) {
		if (accepted)
			activity.applyDefaults ();
	}
}
