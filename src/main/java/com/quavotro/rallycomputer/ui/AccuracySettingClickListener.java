/*
 * Opens a number picker for the GPS accuracy setting when its preference is tapped. The picker is
 * labelled with text id 59 and given the current value with the range 0 to 100. Its result goes to
 * AccuracySettingCallback, and the click counts as handled.
 */
package com.quavotro.rallycomputer.ui;

import android.preference.Preference;

import com.quavotro.rallycomputer.localization.RallyUtil;

class AccuracySettingClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;


	AccuracySettingClickListener (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {

		activity.helper.showNumberPicker(
				SettingsActivity.getLocalizedString(59),
				null,
				new int[] {0, RallyUtil.gpsMinAccuracy, 100 },
				new AccuracySettingCallback(this));


		return true;
	}
}
