/*
 * Once the dialog is shown, gives its positive button an OkClickListener; since the button then
 * has its own View listener, pressing it does not close the dialog by itself.
 */
package com.quavotro.rallycomputer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class OkDialogShowListener implements DialogInterface.OnShowListener {
	private final Callback callback;
	final DialogController outer;
	
	OkDialogShowListener(DialogController outer,
			Callback callback) {
		this.outer = outer;
		this.callback = callback;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		final Button button_ok = outer.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button_ok.setOnClickListener(new OkClickListener(this,
				callback));
	}
}
