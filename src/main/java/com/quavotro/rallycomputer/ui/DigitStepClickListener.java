/*
 * Steps the integer in an EditText up or down by one per click without passing the limit, and
 * shows a toast when the field is empty or holds anything but digits.
 */
package com.quavotro.rallycomputer.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quavotro.rallycomputer.localization.RallyUtil;

class DigitStepClickListener implements View.OnClickListener {
	private final EditText field;
	private final boolean increment;
	private final int limit;
	final DialogController outer;
	
	DigitStepClickListener(DialogController outer,
			EditText field, boolean increment, int limit) {
		this.outer = outer;
		this.field = field;
		this.increment = increment;
		this.limit = limit;
	}

	@Override
	public void onClick(View btn) {
		// isDigitsOnly accepts an empty string, so an empty field is refused the same way.
		if (TextUtils.isEmpty(field.getText()) || TextUtils.isDigitsOnly(field.getText().toString()) == false) {
			RallyUtil.showToast(outer.activity,
					DialogController.getText(35));
		} else {
			final int current = Integer.parseInt(field.getText().toString());
			final int val = (increment ? 1 : -1) + current;
			// The limit is inclusive in the direction of the step: with limit 99, 98 becomes 99
			// but 99 stays; when decrementing to limit 0, 1 becomes 0 but 0 stays.
			if (increment ? (val <= limit) : (val >= limit)) {
				field.setText(String.valueOf(val));
			}
		}
	}
}
