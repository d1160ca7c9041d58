package com.quavotro.rallycomputer.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Validates one or two integer fields against bounds. Index 0 of each range array is the minimum
 * and index 2 the maximum; index 1 is never read.
 */
class RangeValidateClickListener implements View.OnClickListener {
	private final int[] firstRange, secondRange;
	private final Callback callback;
	final RangeDialogShowListener outer;
	
	private final EditText firstField, secondField;
	private final boolean rangeTwo;
	
	RangeValidateClickListener(RangeDialogShowListener outer,
			Callback callback,
			EditText firstField, boolean rangeTwo, EditText secondField,
			int[] firstRange, int[] secondRange) {
		this.outer = outer;
		this.callback = callback;
		this.firstField = firstField;
		this.rangeTwo = rangeTwo;
		this.secondField = secondField;
		this.firstRange = firstRange;
		this.secondRange = secondRange;
	}
	
	@Override
	public void onClick(View v) {
		// validate edit text.
		if (callback != null) {
			// An empty field shows a toast and the dialog stays open.
			if (TextUtils.isEmpty(firstField.getText().toString())
					|| (rangeTwo && TextUtils.isEmpty(secondField.getText().toString()))) {
				RallyUtil.showToast(outer.outer.activity,
						DialogController.getText(35));
				return;
			}
			
			final int value1 = Integer.parseInt(firstField.getText().toString());
			// The second field is parsed only when rangeTwo is set; a single picker leaves it empty.
			final int value2 = rangeTwo ? Integer.parseInt(secondField.getText().toString()) : 0;
			if (value1 < firstRange[0] || value1 > firstRange[2]) {
				RallyUtil.showToast(outer.outer.activity,
						DialogController.getText(35));
			} else {
				if (rangeTwo) {
					if (value2 < secondRange[0] || value2 > secondRange[2]) {
						RallyUtil.showToast(outer.outer.activity,
								DialogController.getText(35));
					} else {
						// With two values the result is an int array {value1, value2}. With one
						// value it is a boxed Integer.
						callback.onResult(true, new int[] { value1, value2 });
						outer.outer.dialog.dismiss();
					}
				} else {
					callback.onResult(true, value1);
					outer.outer.dialog.dismiss();
				}
			}
		}
	}
}
