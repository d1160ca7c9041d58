/*
 * Opens a number picker labelled with text id 59 for the record distance, given the current value
 * and the range 10 to 99999. The result goes to ValueSettingCallback, and the click counts as
 * handled.
 */
package com.quavotro.rallycomputer.ui;

import android.preference.Preference;

import com.quavotro.rallycomputer.localization.RallyUtil;

class ValueSettingClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;


	ValueSettingClickListener (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {

		activity.helper.showNumberPicker(
				SettingsActivity.getLocalizedString(59),
				null,
				new int[] {10, RallyUtil.recordMaxDistance, 99999 },
				new ValueSettingCallback(this));


		return true;
	}
}
