/*
 * Once the dialog is shown, gives its positive button a TwoFieldClickListener for the two fields
 * and the callback, so an empty first field keeps the dialog open instead of letting the button
 * close it.
 */
package com.quavotro.rallycomputer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

class TwoFieldDialogShowListener implements DialogInterface.OnShowListener {
	private final Callback callback;
	final DialogController outer;
	
	private final EditText firstField, secondField;
	
	TwoFieldDialogShowListener(DialogController outer,
			EditText firstField, EditText secondField,
			Callback callback) {
		this.outer = outer;
		this.firstField = firstField;
		this.secondField = secondField;
		this.callback = callback;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		final Button button_ok = outer.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button_ok.setOnClickListener(new TwoFieldClickListener(this,
				firstField, secondField, callback));
	}
}
