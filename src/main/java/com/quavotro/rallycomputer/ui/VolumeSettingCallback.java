package com.quavotro.rallycomputer.ui;

import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.localization.RallyUtil;

class VolumeSettingCallback implements Callback {
	final VolumeSettingDialogRunnable parent;


	VolumeSettingCallback (VolumeSettingDialogRunnable volumeSettingDialogRunnable) {
		this.parent = volumeSettingDialogRunnable;
	}


	@Override
	public void onResult (boolean closeAction, Object deleteParam) {

		// Cancelling leaves the value unchanged.
		if (closeAction == false) return;

		RallyUtil.sensorSmoothing = (Integer)deleteParam;
		// The new value is applied to a running sensor right away, as well as being saved.
		if (OrientationSensor.instance != null)
			OrientationSensor.instance.setSmoothing(RallyUtil.sensorSmoothing);
		
		RallyUtil.setPrefInt("ksis", RallyUtil.sensorSmoothing);
		parent.parent.activity.updateSpeedSummary();
	}
}
