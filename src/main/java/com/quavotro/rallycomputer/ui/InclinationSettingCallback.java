package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class InclinationSettingCallback implements Callback {
	final InclinationSettingDialogRunnable parent;


	InclinationSettingCallback (InclinationSettingDialogRunnable inclinationSettingDialogRunnable) {
		this.parent = inclinationSettingDialogRunnable;
	}


	@Override
	public void onResult (boolean closeAction, Object deleteParam) {

		if (closeAction == false) return;

		// The two values come back in picker order: point size first, then refresh interval.
		int[] values = (int[])deleteParam;
		RallyUtil.mapPointSize = values[0];
		RallyUtil.mapRefreshInterval = values[1];
		RallyUtil.setPrefInt("ksmp", values[0]);
		RallyUtil.setPrefInt("ksmr", values[1]);
		parent.parent.activity.updateInclinationSummary();

	}
}
