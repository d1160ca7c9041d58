/*
 * Applies an orientation mode chosen from a list preference whose values are numeric strings. Mode
 * 2 opens the inclinometer on the main screen, closes settings and rejects the change. Any other
 * mode is kept in RallyUtil and applied to the orientation sensor if an instance exists. The
 * inclinometer is then hidden, a notice is shown, and the settings activity is finished and
 * restarted.
 */
package com.quavotro.rallycomputer.ui;

import android.preference.Preference;

import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.localization.RallyUtil;

class ModeSettingChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity activity;


	ModeSettingChangeListener (SettingsActivity settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		String value = (String) newValue;

		// If the value cannot be parsed, the exception is swallowed and true is still returned, so
		// the preference stores a value that was never applied.
		try {
			final int valueInt = Integer.parseInt(value);

			// Mode 2 is handed over to the main activity and not stored
			if(valueInt == 2) {
				MainActivity.instance.showInclinometer(true);
				activity.finish();

				return false;
			}
			
			RallyUtil.orientationMode = valueInt;

			// The remap is applied only while an orientation sensor instance exists; otherwise the
			// mode is kept in RallyUtil alone.
			if (OrientationSensor.instance != null)
				OrientationSensor.instance.applyRemapPreset(RallyUtil.orientationMode);

			MainActivity.instance.showInclinometer(false);
			activity.helper.showLongToast(SettingsActivity.getLocalizedString(117));

			activity.finish();
			activity.restartActivity();

		} catch (Exception e) { }

		return true;
	}
}
