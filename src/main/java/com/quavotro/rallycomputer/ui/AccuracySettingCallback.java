/*
 * Applies the value chosen in the GPS accuracy picker: on acceptance it updates
 * RallyUtil.gpsMinAccuracy, stores it under its preference key and rewrites the preference summary
 * as a formatted distance. A dismissed picker changes nothing.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class AccuracySettingCallback implements Callback {
	final AccuracySettingClickListener parent;


	AccuracySettingCallback (AccuracySettingClickListener accuracySettingClickListener) {
		this.parent = accuracySettingClickListener;
	}


	@Override
	public void onResult (boolean accepted, Object data) {

		if (accepted == false) return;

		// The picker hands back a boxed Integer, so data must be non-null here or unboxing throws.
		RallyUtil.gpsMinAccuracy = (Integer)data;
		RallyUtil.setPrefInt("ksgma", RallyUtil.gpsMinAccuracy);

		parent.activity.gpsMinAccuracyPreference.setSummary(RallyUtil.formatDistance(RallyUtil.gpsMinAccuracy));

	}
}
