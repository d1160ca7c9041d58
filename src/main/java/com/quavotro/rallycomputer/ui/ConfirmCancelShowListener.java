/*
 * Once the dialog is shown, gives its positive and negative buttons listeners that report true or
 * false to the callback and then dismiss the dialog.
 */
package com.quavotro.rallycomputer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class ConfirmCancelShowListener implements DialogInterface.OnShowListener {
	private final Callback callback;
	
	final DialogController outer;
	
	ConfirmCancelShowListener(DialogController outer,
			Callback callback) {
		this.outer = outer;
		this.callback = callback;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		// getButton returns the buttons only after the dialog is shown, so this has to run in
		// onShow.
		final Button positiveButton = outer.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new PositiveClickListener(this,
				callback));
		final Button negativeButton = outer.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negativeButton.setOnClickListener(new NegativeClickListener(this,
				callback));
	}
}
