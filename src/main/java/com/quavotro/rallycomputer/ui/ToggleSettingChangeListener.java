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
		// Requires MainActivity.instance to be set while settings are open.
		MainActivity.instance.setScreenLock(enabled);

		// Returning true lets the preference store the new value.
		return true;
	}
}
