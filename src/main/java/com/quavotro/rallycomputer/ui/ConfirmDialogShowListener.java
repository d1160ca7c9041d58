/*
 * After the dialog appears, gives its positive button a ConfirmClickListener, so pressing it
 * validates the selected account and the dialog stays open unless that check passes.
 */
package com.quavotro.rallycomputer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class ConfirmDialogShowListener implements DialogInterface.OnShowListener {
	private final Callback callback;
	final DialogController outer;
	
	ConfirmDialogShowListener(DialogController outer,
			Callback callback) {
		this.outer = outer;
		this.callback = callback;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		final Button button_ok = outer.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button_ok.setOnClickListener(new ConfirmClickListener(this,
				callback));
	}
}
