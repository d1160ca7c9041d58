/*
 * Applies the pitch and roll limits from the dual picker. On acceptance, both go to RallyUtil, are
 * stored under their keys, and the settings summary is rebuilt through the activity reached via
 * the dialog runnable's parent. A dismissed picker changes nothing.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class InclinationSettingCallback implements Callback {
	final InclinationSettingDialogRunnable parent;


	InclinationSettingCallback (InclinationSettingDialogRunnable inclinationSettingDialogRunnable) {
		this.parent = inclinationSettingDialogRunnable;
	}


	@Override
	public void onResult (boolean accepted, Object data) {

		if (accepted == false) return;

		// The two values come back in picker order: pitch limit first, then roll limit.
		int[] values = (int[])data;
		RallyUtil.pitchLimit = values[0];
		RallyUtil.rollLimit = values[1];
		RallyUtil.setPrefInt("ksmp", values[0]);
		RallyUtil.setPrefInt("ksmr", values[1]);
		parent.parent.activity.updateInclinationSummary();

	}
}
