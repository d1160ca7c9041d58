/*
 * On acceptance, stores the chosen smoothing in RallyUtil, applies it at once to the orientation
 * sensor if an instance exists, stores it under its key and refreshes the summary. A dismissed
 * picker leaves everything unchanged.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.localization.RallyUtil;

class SensitivitySettingCallback implements Callback {
	final SensitivitySettingDialogRunnable parent;


	SensitivitySettingCallback (SensitivitySettingDialogRunnable sensitivitySettingDialogRunnable) {
		this.parent = sensitivitySettingDialogRunnable;
	}


	@Override
	public void onResult (boolean accepted, Object data) {

		if (accepted == false) return;

		// data must be a non-null Integer for the unboxing to succeed.
		RallyUtil.sensorSmoothing = (Integer)data;
		if (OrientationSensor.instance != null)
			OrientationSensor.instance.setSmoothing(RallyUtil.sensorSmoothing);
		
		RallyUtil.setPrefInt("ksis", RallyUtil.sensorSmoothing);
		parent.parent.activity.updateSensitivitySummary();
	}
}
