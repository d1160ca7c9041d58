/*
 * Settings screen built from an XML preference resource. Each preference is found by key, given
 * localized text from RallyUtil, and wired to a listener class for clicks or changes. Summary
 * values come from RallyUtil static fields, so updateInclinationSummary, updateSensitivitySummary
 * and updateOrientationSummary read those fields again each time they are called. refreshTitles
 * reapplies every localized title and summary and then asks MainActivity to refresh its labels, so
 * calling it after RallyUtil.languageId changes relabels both screens. applyDefaults resets the stored
 * preferences and ends with the same refresh, and the menu's reset item first asks for
 * confirmation through a DialogController.
 */
package com.quavotro.rallycomputer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.localization.Translations;

//---------------------------------------------------------------------------------------------------------
//	SettingsActivity.java
//
//	Main application settings screen.
//
//---------------------------------------------------------------------------------------------------------
public class SettingsActivity extends SherlockPreferenceActivity implements Translations {

	// Header titles
	private PreferenceCategory tripmeterCategory;
	private PreferenceCategory inclinometerCategory;
	private PreferenceCategory screenCategory;

	// Preferences for GPS tracking.
	private Preference gpsPreference;
	private Preference gpsDetailPreference;
	Preference gpsMinAccuracyPreference;
	Preference recordDistancePreference;

	// Sound alarms preference
	private CheckBoxPreference alarmPreference;
	
	// Maximum inclination preference
	private Preference inclinationPreference;

	// Sensitivity preference
	private Preference sensitivityPreference;
	
	// Preferences for language, orientation and backlight.
	private ListPreference languagePreference;
	private ListPreference orientationPreference;
	private CheckBoxPreference backlightPreference;

	// Dialog helper.
	DialogController helper;

	//---------------------------------------------------------------------------------------------------------
	//	Initialize activity on create. Find all references and refresh screen.
	//

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Created before any preference lookup, because the sensor check below needs
		// helper.getActivity().
		helper = new DialogController(this);

		// Set title at the top
		setTitle(getLocalizedString(9));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Deprecated way of creating settings using XML.
		addPreferencesFromResource(R.layout.settings);

		// Get all preference categories, and set their title.
		tripmeterCategory = (PreferenceCategory) findPreference("ksct");
		tripmeterCategory.setTitle(getLocalizedString(93));

		inclinometerCategory = (PreferenceCategory) findPreference("ksci");
		// The whole sensor category is disabled when OrientationSensor.checkSensors returns false.
		inclinometerCategory.setEnabled(OrientationSensor.checkSensors(helper.getActivity()));
		inclinometerCategory.setTitle(getLocalizedString(94));

		screenCategory = (PreferenceCategory) findPreference("kscs");
		screenCategory.setTitle(getLocalizedString(104));

		gpsPreference = findPreference("ksgd");
		gpsPreference.setOnPreferenceClickListener(new GpsSettingsClickListener(this));
		// This is the same key as the lookup above, so both fields hold the one preference, and
		// text set through either field lands on it.
		gpsDetailPreference = findPreference("ksgd");
		gpsDetailPreference.setTitle(getLocalizedString(103));
		gpsDetailPreference.setSummary(getLocalizedString(17));

		// Min. accuracy required to take location
		gpsMinAccuracyPreference = findPreference("ksgma");
		gpsMinAccuracyPreference.setTitle(getLocalizedString(108));
		// The summary shows the stored distance formatted by RallyUtil.formatDistance. It must be
		// set again after any change, as applyDefaults does.
		gpsMinAccuracyPreference.setSummary(RallyUtil.formatDistance(RallyUtil.gpsMinAccuracy));
		gpsMinAccuracyPreference.setOnPreferenceClickListener(new AccuracySettingClickListener(this));

		// Max. record offset distance.
		recordDistancePreference = findPreference("ksrma");
		recordDistancePreference.setTitle(getLocalizedString(59));
		recordDistancePreference.setSummary(RallyUtil.formatDistance(RallyUtil.recordMaxDistance));
		recordDistancePreference.setOnPreferenceClickListener(new ValueSettingClickListener(this));

		// Language
		languagePreference = (ListPreference) findPreference("ksl");
		// The stored language id serves both as the list value and as its entry index, so the
		// entry values must be ordered with id n at index n; for example, id 1 selects the second
		// entry, whose value must be "1".
		String value = String.valueOf(RallyUtil.languageId);
		languagePreference.setValue(value);
		languagePreference.setValueIndex(RallyUtil.languageId);
		languagePreference.setDefaultValue(value);
		languagePreference.setOnPreferenceChangeListener(new NumberSettingChangeListener(this));

		// Screen backlight on/off.
		backlightPreference = (CheckBoxPreference) findPreference("ksb");
		// If the stored backlight box is checked, MainActivity.instance.setScreenLock(true) runs
		// every time this screen opens, when the main screen is there.
		if (backlightPreference.isChecked() && MainActivity.instance != null) {

			MainActivity.instance.setScreenLock(true);

		}
		backlightPreference.setOnPreferenceChangeListener(new ToggleSettingChangeListener(this));

		// Sound alarms
		alarmPreference = (CheckBoxPreference) findPreference("ksiesa");
		alarmPreference.setTitle(getLocalizedString(106));
		alarmPreference.setSummary(getLocalizedString(107));
		alarmPreference.setOnPreferenceChangeListener(new FlagSettingChangeListener(this));
		
		// Maximum inclination preference.
		inclinationPreference = findPreference("ksmi");
		inclinationPreference.setTitle(getLocalizedString(105));
		// The summary is built from RallyUtil values through inclinationPreference, so this call
		// must stay after the lookup above.
		updateInclinationSummary();
		inclinationPreference.setOnPreferenceClickListener(new InclinationSettingClickListener(this));

		// Screen orientation.
		orientationPreference = (ListPreference) findPreference("ksio");
		// The same value-equals-index rule as for language applies: modes 0, 1 and 2 select the
		// three entries set in refreshTitles.
		value = String.valueOf(RallyUtil.orientationMode);
		orientationPreference.setValue(value);
		orientationPreference.setValueIndex(RallyUtil.orientationMode);
		orientationPreference.setDefaultValue(value);
		orientationPreference.setOnPreferenceChangeListener(new ModeSettingChangeListener(this));

		// Sensitivity.
		sensitivityPreference = findPreference("ksis");
		sensitivityPreference.setTitle(getLocalizedString(181));
		// Must follow the lookup of sensitivityPreference, which this method uses.
		updateSensitivitySummary();
		sensitivityPreference.setOnPreferenceClickListener(new SensitivitySettingClickListener(this));

		// Call title refresh after we set the text for each item.
		refreshTitles();

	}

	//---------------------------------------------------------------------------------------------------------
	//	Menu creation adds only reset button.
	//

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Always returns true, so the menu with the reset item is shown.
		return addResetMenuItem(menu);

	}

	// Add reset settings button.
	private boolean addResetMenuItem(Menu menu) {

		MenuItem settingsItem = menu.add(0, R.id.item_reset_settings, 0, getLocalizedString(182));
		settingsItem.setIcon(R.drawable.ic_menu_refresh);
		// The reset item appears in the action bar when there is room, otherwise in the overflow
		// menu.
		settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;

	}

	//---------------------------------------------------------------------------------------------------------
	//	Main callback methods.
	//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	// Maximum inclination preference has its summary built from the pitch and roll limits.
	final void updateInclinationSummary() {
	
		// Builds "text 97:pitch°, text 98:roll°"; for example, pitch 5 and roll 10 give
		// ":5°, " after the first label and ":10°" after the second.
		StringBuffer summary = new StringBuffer();
		summary.append(getLocalizedString(97)).append(":")
		  .append(RallyUtil.pitchLimit).append("\u00b0, ");
		summary.append(getLocalizedString(98)).append(":")
		  .append(RallyUtil.rollLimit).append("\u00b0");
		inclinationPreference.setSummary(summary.toString());
		
	}
	
	// Sensitivity.
	final void updateSensitivitySummary() {
	
		// Sensitivity preference has its summary as current value.
		sensitivityPreference.setTitle(getLocalizedString(181));
		// The summary is the raw sensorSmoothing number with no unit, so 5 shows as "5".
		sensitivityPreference.setSummary(String.valueOf(RallyUtil.sensorSmoothing));
		
	}
	
	// Sets all category titles and item summaries.
	final void refreshTitles() {

		// Activity, interface and services.
		setTitle(getLocalizedString(9));
		// All titles are read again from RallyUtil, so they follow the current language.
		tripmeterCategory.setTitle(getLocalizedString(93));
		inclinometerCategory.setTitle(getLocalizedString(94));
		screenCategory.setTitle(getLocalizedString(104));

		// GPS location and maximum record
		gpsPreference.setSummary(getLocalizedString(17));
		gpsMinAccuracyPreference.setTitle(getLocalizedString(108));
		recordDistancePreference.setTitle(getLocalizedString(59));

		// Current language
		languagePreference.setDialogTitle(getLocalizedString(18));
		languagePreference.setDefaultValue(String.valueOf(RallyUtil.languageId));
		languagePreference.setTitle(getLocalizedString(18));
		
		// Language summary depends on current selected language.
		String languageSummary = getLocalizedString(19);
		// Only language id 1 gets text 20; every other id shows text 19.
		if (RallyUtil.languageId == 1) {
			
			languageSummary = getLocalizedString(20);
			
		}
		languagePreference.setSummary(languageSummary);

		// Screen backlight.
		backlightPreference.setTitle(getLocalizedString(21));
		backlightPreference.setSummary(getLocalizedString(22));

		// Maximum inclination and alarms.
		inclinationPreference.setTitle(getLocalizedString(105));
		alarmPreference.setTitle(getLocalizedString(106));
		alarmPreference.setSummary(getLocalizedString(107));

		// Other
		orientationPreference.setTitle(getLocalizedString(113));
		// The summary is set from orientationMode using the same text ids, 114 to 116, as the
		// entries set next, so it always matches the entry for the current mode.
		updateOrientationSummary();
		// Entries are replaced in index order 0, 1, 2, matching the modes in updateOrientationSummary
		// and the index passed to setValueIndex in onCreate.
		orientationPreference.setEntries(new String[] {
			getLocalizedString(114),
			getLocalizedString(115),
			getLocalizedString(116)});
	
		// Refresh GPS, inclination and sensitivity texts.
		gpsDetailPreference.setTitle(getLocalizedString(103));
		gpsDetailPreference.setSummary(getLocalizedString(17));
		updateInclinationSummary();
		updateSensitivitySummary();
	
		// When we refresh all settings, we need to tell main activity to refresh its
		// labels too.
		if (MainActivity.instance != null) {

			// MainActivity.instance may be unset when this screen is used, so the label refresh
			// only runs behind the null check.
			MainActivity.instance.loadMenuItems();
			MainActivity.instance.refreshViews();

		}

	}

	final void updateOrientationSummary() {
		
		// Based on orientationMode, initialize summary.
		switch (RallyUtil.orientationMode) {

			// A mode outside 0 to 2 matches no case and leaves the previous summary unchanged.
			case 0:
				orientationPreference.setSummary(getLocalizedString(114));
				break;
				
			case 1:
				orientationPreference.setSummary(getLocalizedString(115));
				break;
				
			case 2:
				orientationPreference.setSummary(getLocalizedString(116));
				break;
				
		}
		
	}
	
	// Handles settings item click, app icon click, etc.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Both cases fall through to super.onOptionsItemSelected, whose result is returned.
		switch (item.getItemId()) {

			// Application icon in the action bar clicked.
			case android.R.id.home:

				finish();
				break;

			// Reset item clicked.
			case R.id.item_reset_settings:

				// Ask whether settings should be reset.
				helper.showOptionsDialog(getLocalizedString(183), 
						new String[] {
								getLocalizedString(29),
								getLocalizedString(30)
						}, new SettingsConfirmCallback(this));
				// The dialog offers texts 29 and 30, and SettingsConfirmCallback receives the
				// user's choice.
				break;

		}

		return super.onOptionsItemSelected(item);

	}

	//-----------------------------------------------------------------------------------------------------
	//	Apply default settings to all preferences.
	//

	final void applyDefaults() {

		// Populate settings with default values.
		RallyUtil.resetPreferences(helper.getActivity());
		// The backlight lock is set only when the main activity exists.
		if (MainActivity.instance != null) {

			MainActivity.instance.setScreenLock(true);

		}

		// The running sensor takes the defaults at once, as the single settings hand theirs on.
		if (OrientationSensor.instance != null) {
			OrientationSensor.instance.setSmoothing(RallyUtil.sensorSmoothing);
			OrientationSensor.instance.applyRemapPreset(RallyUtil.orientationMode);
		}

		// Update checked states and list choices in settings.
		backlightPreference.setChecked(true);
		languagePreference.setValueIndex(RallyUtil.languageId);
		orientationPreference.setValueIndex(RallyUtil.orientationMode);
		// Both check boxes are set to checked here directly rather than read back from RallyUtil.
		alarmPreference.setChecked(true);

		// Set distance summaries.
		gpsMinAccuracyPreference.setSummary(RallyUtil.formatDistance(RallyUtil.gpsMinAccuracy));
		// The distance summaries are redone here because refreshTitles sets only the titles of
		// these two preferences, not their summaries.
		recordDistancePreference.setSummary(RallyUtil.formatDistance(RallyUtil.recordMaxDistance));
		
		// Refresh all labels.
		refreshTitles();

	}

	@Override
	protected void onDestroy() {

		// Dialogs are dismissed before super.onDestroy so that none stay attached to the finishing
		// activity.
		helper.dismissDialogs();
		super.onDestroy();

	}

	// Opens this screen again after it has finished, so it shows the changed settings.
	final void restartActivity() {

		startActivity(getIntent());

	}

	//---------------------------------------------------------------------------------------------------------
	//	Utility methods.
	//

	static String getLocalizedString(int id) {

		return RallyUtil.getText(id);

	}

}
