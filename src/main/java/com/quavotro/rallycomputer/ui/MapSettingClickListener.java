package com.quavotro.rallycomputer.ui;

import android.preference.Preference;

class MapSettingClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;


	MapSettingClickListener (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {

		// Opens the dialog through the activity's UI thread.
		activity.runOnUiThread(new MapSettingDialogRunnable(this));

		return true;
	}
}
