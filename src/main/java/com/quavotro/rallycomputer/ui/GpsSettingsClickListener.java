/*
 * Opens SettingsGpsActivity when its preference is tapped, building the intent with the
 * application context and starting it from the settings activity, and reports the click as
 * handled.
 */
package com.quavotro.rallycomputer.ui;

import android.content.Intent;
import android.preference.Preference;

class GpsSettingsClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;


	GpsSettingsClickListener (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		Intent intent = new Intent(activity.getApplicationContext(), SettingsGpsActivity.class);
		activity.startActivity(intent);

		return true;
	}
}
