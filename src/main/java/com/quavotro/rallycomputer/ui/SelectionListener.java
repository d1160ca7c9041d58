package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.AdapterView;

import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Decrements pendingSelections after its check, so it forces mode 2 only once the counter is already
 * used up.
 */
class SelectionListener implements AdapterView.OnItemSelectedListener {
	final MainActivity activity;
	
	SelectionListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> par, View vi, int arg2, long arg3) {
		if (activity.pendingSelections-- <= 0) {
			RallyUtil.orientationMode = 2;
			// -1 tells UnitSelectionListener that this custom mode comes with a picked axis.
			activity.pendingSelections = -1;
			MainActivity.axisModeSpinner.setSelection(RallyUtil.orientationMode);
			MainActivity.axisModeSpinner.postInvalidate();
		}
		activity.applyRemap(false, arg2);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
