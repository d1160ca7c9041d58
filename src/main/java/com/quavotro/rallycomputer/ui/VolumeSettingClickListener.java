package com.quavotro.rallycomputer.ui;

import android.preference.Preference;

class VolumeSettingClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;


	VolumeSettingClickListener (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		// Opens the dialog through the activity's UI thread.
		activity.runOnUiThread(new VolumeSettingDialogRunnable(this));
		return true;
	}
}
