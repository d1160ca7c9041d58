package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class MapSettingCallback implements Callback {
	final MapSettingDialogRunnable parent;


	MapSettingCallback (MapSettingDialogRunnable mapSettingDialogRunnable) {
		this.parent = mapSettingDialogRunnable;
	}


	@Override
	public void onResult (boolean closeAction, Object deleteParam) {

		if (closeAction == false) return;

		// The two values come back in picker order: point size first, then refresh interval.
		int[] values = (int[])deleteParam;
		RallyUtil.pitchLimit = values[0];
		RallyUtil.rollLimit = values[1];
		RallyUtil.setPrefInt("ksmp", values[0]);
		RallyUtil.setPrefInt("ksmr", values[1]);
		parent.parent.activity.updateLocationSummary();

	}
}
