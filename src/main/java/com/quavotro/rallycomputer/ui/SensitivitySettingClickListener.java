/*
 * Posts a SensitivitySettingDialogRunnable to the settings activity's UI thread to open the
 * smoothing picker, and reports the click as handled.
 */
package com.quavotro.rallycomputer.ui;

import android.preference.Preference;

class SensitivitySettingClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;


	SensitivitySettingClickListener (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		activity.runOnUiThread(new SensitivitySettingDialogRunnable(this));
		return true;
	}
}
