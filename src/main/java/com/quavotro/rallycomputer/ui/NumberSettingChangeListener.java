/*
 * Sets RallyUtil.languageId from the chosen list value, then re-reads the activity title and the
 * preference titles through the localized text lookup. An unparsable value is ignored, but the
 * change is still accepted.
 */
package com.quavotro.rallycomputer.ui;

import android.preference.Preference;

import com.quavotro.rallycomputer.localization.RallyUtil;

class NumberSettingChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity activity;


	NumberSettingChangeListener (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public boolean onPreferenceChange (Preference pref, Object newValue) {
		String value = (String) newValue;

		try {
			int valueInt = Integer.parseInt(value);

			RallyUtil.languageId = valueInt;
			activity.setTitle(SettingsActivity.getLocalizedString(9));
			activity.refreshTitles();
		} catch (Exception e) { }

		return true;
	}
}
