/*
 * Moves range checking to the OK press: once the dialog is shown, the positive button gets a
 * RangeValidateClickListener carrying the callback, the one or two fields and their bounds, so a
 * value outside its range keeps the dialog open.
 */
package com.quavotro.rallycomputer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class RangeDialogShowListener implements DialogInterface.OnShowListener {
	private final Callback callback;
	private final int[] firstRange, secondRange;
	final DialogController outer;
	
	private final EditText firstField, secondField;
	/**
	 * When false, only the first field and firstRange are checked.
	 */
	private final boolean rangeTwo;
	
	RangeDialogShowListener(DialogController outer,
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
	public void onShow(DialogInterface dialog) {
		final Button button_ok = outer.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button_ok.setOnClickListener(new RangeValidateClickListener(this,
				callback, firstField, rangeTwo, secondField,
				firstRange, secondRange));
	}
}
