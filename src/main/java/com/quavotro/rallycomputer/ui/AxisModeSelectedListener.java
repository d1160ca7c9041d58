package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.AdapterView;

import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * A preset choice sets both axis spinners by code. pendingSelections=2 lets AxisXSelectedListener
 * tell those two programmatic callbacks apart from a user's change.
 */
class AxisModeSelectedListener implements AdapterView.OnItemSelectedListener {
	final MainActivity activity;

	AxisModeSelectedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The custom mode that a manual axis pick selected keeps the picked axes.
		if (position == 2 && activity.pendingSelections == -1) return;
		// Set before the setSelection calls so the counter is ready when their callbacks arrive.
		activity.pendingSelections = 2;
		RallyUtil.orientationMode = position;
		OrientationSensor.instance.applyRemapPreset(RallyUtil.orientationMode);
		MainActivity.axisXSpinner.setSelection(MainActivity.toSpinnerIndex(activity.orientationSensor.getRemapX()));
		MainActivity.axisYSpinner.setSelection(MainActivity.toSpinnerIndex(activity.orientationSensor.getRemapY()));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
