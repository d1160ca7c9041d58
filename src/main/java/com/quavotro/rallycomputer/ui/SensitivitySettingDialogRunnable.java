/*
 * Shows a number picker for sensor smoothing, labelled with text id 181 and given the current
 * value with the range 1 to 9. The result goes to SensitivitySettingCallback.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class SensitivitySettingDialogRunnable implements Runnable {
	final SensitivitySettingClickListener parent;


	SensitivitySettingDialogRunnable (SensitivitySettingClickListener sensitivitySettingClickListener) {
		this.parent = sensitivitySettingClickListener;
	}


	@Override
	public void run () {

		parent.activity.helper.showNumberPicker(
				null,
				SettingsActivity.getLocalizedString(181),
				new int[] {1, RallyUtil.sensorSmoothing, 9 },
				new SensitivitySettingCallback(this));
	}

}
