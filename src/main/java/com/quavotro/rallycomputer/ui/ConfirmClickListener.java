/*
 * Checks the account selected in the controller before confirming: a missing or invalid email
 * shows a toast and leaves the dialog open, and a valid one goes to the callback before the dialog
 * is dismissed.
 */
package com.quavotro.rallycomputer.ui;

import android.text.TextUtils;
import android.view.View;

import com.quavotro.rallycomputer.localization.RallyUtil;

class ConfirmClickListener implements View.OnClickListener {
	private final Callback callback;
	final ConfirmDialogShowListener outer;
	
	ConfirmClickListener(ConfirmDialogShowListener outer,
			Callback callback) {
		this.outer = outer;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(outer.outer.selectedAccount)
				|| !RallyUtil.isValidEmail(outer.outer.selectedAccount)) {
			outer.outer.showToast(DialogController.getText(88));
		} else {
			callback.onResult(true, outer.outer.selectedAccount);
			outer.outer.dialog.dismiss();
		}
	}
}
