package com.quavotro.rallycomputer.ui;

import android.preference.Preference;

class ToggleSettingChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity activity;


	ToggleSettingChangeListener (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}


	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		Boolean enabled = (Boolean) newValue;
		// The main screen, when it is there, keeps the screen on or lets it go.
		if (MainActivity.instance != null) MainActivity.instance.setScreenLock(enabled);

		// Returning true lets the preference store the new value.
		return true;
	}
}
