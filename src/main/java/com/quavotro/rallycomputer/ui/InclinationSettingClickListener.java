/*
 * Opens the inclination limit dialog by posting an InclinationSettingDialogRunnable to the
 * settings activity's UI thread, and reports the click as handled.
 */
package com.quavotro.rallycomputer.ui;

import android.preference.Preference;

class InclinationSettingClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;


	InclinationSettingClickListener (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {

		activity.runOnUiThread(new InclinationSettingDialogRunnable(this));

		return true;
	}
}
