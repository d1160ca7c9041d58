package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.AdapterView;

import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Decrements pendingSelections after its check, so it forces mode 2 only once the counter is already
 * used up.
 */
class AxisYSelectedListener implements AdapterView.OnItemSelectedListener {
	final MainActivity activity;
	
	AxisYSelectedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (activity.pendingSelections-- <= 0) {
			RallyUtil.orientationMode = 2;
			// -1 tells AxisModeSelectedListener that this custom mode comes with a picked axis.
			activity.pendingSelections = -1;
			MainActivity.axisModeSpinner.setSelection(RallyUtil.orientationMode);
			MainActivity.axisModeSpinner.postInvalidate();
		}
		activity.applyRemap(false, position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
