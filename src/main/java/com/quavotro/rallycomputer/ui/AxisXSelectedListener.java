/*
 * Applies the picked X axis and, unless a preset's own spinner callbacks are still pending,
 * switches the orientation mode to custom mode 2 and shows it in the mode spinner.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.AdapterView;

import com.quavotro.rallycomputer.localization.RallyUtil;

class AxisXSelectedListener implements AdapterView.OnItemSelectedListener {
	final MainActivity activity;

	AxisXSelectedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Pre-decrement: a preset's count of 2 drops to 1 and the preset is kept; a count of 0 or
		// less forces mode 2.
		if (--activity.pendingSelections <= 0) {
			RallyUtil.orientationMode = 2;
			// -1 tells AxisModeSelectedListener that this custom mode comes with a picked axis.
			activity.pendingSelections = -1;
			MainActivity.axisModeSpinner.setSelection(RallyUtil.orientationMode);
			MainActivity.axisModeSpinner.postInvalidate();
		}
		activity.applyRemap(true, position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
