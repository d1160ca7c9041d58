package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class VolumeSettingDialogRunnable implements Runnable {
	final VolumeSettingClickListener parent;


	VolumeSettingDialogRunnable (VolumeSettingClickListener volumeSettingClickListener) {
		this.parent = volumeSettingClickListener;
	}


	@Override
	public void run () {

		// Picker array is {min, current, max}: an interval from 1 to 9.
		parent.activity.helper.showNumberPicker(
				null,
				SettingsActivity.getLocalizedString(181),
				new int[] {1, RallyUtil.sensorSmoothing, 9 },
				new VolumeSettingCallback(this));
	}

}
