/*
 * Applies a toggled checkbox to RallyUtil.soundEnabled and stores it under its preference key.
 * Returning true lets the preference keep the new value as well.
 */
package com.quavotro.rallycomputer.ui;

import android.preference.Preference;

import com.quavotro.rallycomputer.localization.RallyUtil;

class FlagSettingChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity activity;


	FlagSettingChangeListener (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {

		// newValue must be a Boolean, as a checkbox preference delivers.
		Boolean value = (Boolean) newValue;

		RallyUtil.soundEnabled = value;
		RallyUtil.setPrefBoolean("ksiesa", value);

		return true;
	}
}
