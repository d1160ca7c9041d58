package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.AdapterView;

import com.quavotro.lib.sensor.OrientationSensor;
import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * A preset choice sets both axis spinners by code. pendingSelections=2 lets ModeSelectionListener
 * tell those two programmatic callbacks apart from a user's change.
 */
class UnitSelectionListener implements AdapterView.OnItemSelectedListener {
	final MainActivity activity;

	UnitSelectionListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> par, View vi, int arg2, long arg3) {
		// The custom mode that a manual axis pick selected keeps the picked axes.
		if (arg2 == 2 && activity.pendingSelections == -1) return;
		// Set before the setSelection calls so the counter is ready when their callbacks arrive.
		activity.pendingSelections = 2;
		RallyUtil.orientationMode = arg2;
		OrientationSensor.instance.applyRemapPreset(RallyUtil.orientationMode);
		MainActivity.axisXSpinner.setSelection(MainActivity.toSpinnerIndex(activity.orientationSensor.getRemapX()));
		MainActivity.axisYSpinner.setSelection(MainActivity.toSpinnerIndex(activity.orientationSensor.getRemapY()));
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}
}
