/*
 * On acceptance, stores the chosen record distance in RallyUtil, saves it under its key and shows
 * it, formatted, as the preference summary. A dismissed picker changes nothing.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class ValueSettingCallback implements Callback {
	final ValueSettingClickListener parent;


	ValueSettingCallback (ValueSettingClickListener valueSettingClickListener) {
		this.parent = valueSettingClickListener;
	}


	@Override
	public void onResult (boolean accepted, Object data) {

		if (accepted == false) return;

		// data must be a non-null Integer for the unboxing to succeed.
		RallyUtil.recordMaxDistance = (Integer)data;
		RallyUtil.setPrefInt("ksrma", RallyUtil.recordMaxDistance);

		parent.activity.recordDistancePreference.setSummary(RallyUtil.formatDistance(RallyUtil.recordMaxDistance));

	}
}
