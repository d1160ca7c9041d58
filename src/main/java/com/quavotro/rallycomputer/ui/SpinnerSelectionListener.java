/*
 * Keeps the controller's selectedAccount in step with the spinner by storing the option at the
 * chosen position; options must be in the same order as the spinner's entries.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	private final ArrayList<String> options;
	final DialogController outer;
	
	SpinnerSelectionListener(DialogController outer, ArrayList<String> options) {
		this.outer = outer;
		this.options = options;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		outer.selectedAccount = options.get(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
