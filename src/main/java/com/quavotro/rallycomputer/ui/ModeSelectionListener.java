package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.AdapterView;

import com.quavotro.rallycomputer.localization.RallyUtil;

class ModeSelectionListener implements AdapterView.OnItemSelectedListener {
	final MainActivity activity;

	ModeSelectionListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> par, View vi, int arg2, long arg3) {
		// Counts down the programmatic selections. Once none remain, a change counts as manual and
		// the mode spinner moves to 2.
		final int v1 = --activity.pendingSelections;
		if (v1 <= 0) {
			RallyUtil.orientationMode = 2;
			// -1 tells UnitSelectionListener that this custom mode comes with a picked axis.
			activity.pendingSelections = -1;
			MainActivity.axisModeSpinner.setSelection(RallyUtil.orientationMode);
			MainActivity.axisModeSpinner.postInvalidate();
		}
		activity.applyRemap(true, arg2);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}
}
