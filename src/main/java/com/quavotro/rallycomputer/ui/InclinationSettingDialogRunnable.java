/*
 * Shows a dual number picker for the pitch and roll limits, with labels from text ids 97 and 98.
 * Each field gets its current value and the range 0 to 90. The result goes to
 * InclinationSettingCallback.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class InclinationSettingDialogRunnable implements Runnable {
	final InclinationSettingClickListener parent;


	InclinationSettingDialogRunnable (InclinationSettingClickListener inclinationSettingClickListener) {
		this.parent = inclinationSettingClickListener;
	}


	@Override
	public void run () {
		parent.activity.helper.showDualNumberPicker(
				null,
				SettingsActivity.getLocalizedString(97),
				new int[] {0, RallyUtil.pitchLimit, 90 },
				SettingsActivity.getLocalizedString(98),
				new int[] {0, RallyUtil.rollLimit, 90 },
				new InclinationSettingCallback(this));

	}
}
