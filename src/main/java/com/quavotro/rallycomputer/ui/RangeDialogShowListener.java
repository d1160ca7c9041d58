package com.quavotro.rallycomputer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

/**
 * The positive button's listener is replaced in onShow. Done here, the dialog does not close on
 * its own, so RangeValidateClickListener can keep it open when input is invalid.
 */
class RangeDialogShowListener implements DialogInterface.OnShowListener {
	private final Callback callback;
	private final int[] minBounds, maxBounds;
	final DialogController owner;
	
	private final EditText minField, secondField;
	private final boolean rangeTwo;
	
	RangeDialogShowListener(DialogController owner,
			Callback callback,
			EditText minField, boolean rangeTwo, EditText secondField,
			int[] minBounds, int[] maxBounds) {
		this.owner = owner;
		this.callback = callback;
		this.minField = minField;
		this.rangeTwo = rangeTwo;
		this.secondField = secondField;
		this.minBounds = minBounds;
		this.maxBounds = maxBounds;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		// getButton is called once the dialog is shown. The button is set on owner.dialog, not on
		// the dialog argument.
		final Button button_ok = owner.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button_ok.setOnClickListener(new RangeValidateClickListener(this,
				callback, minField, rangeTwo, secondField,
				minBounds, maxBounds));
	}
}
