/*
 * Closes the terms dialog and clears the controller's dialog reference before reporting
 * acceptance, so a dialog the callback opens is not overwritten.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

class TermsAcceptClickListener implements View.OnClickListener {
	private final Callback callback;
	final TermsDialogShowListener outer;
	
	TermsAcceptClickListener(TermsDialogShowListener outer,
			Callback callback) {
		this.outer = outer;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		outer.outer.dialog.dismiss();
		outer.outer.dialog = null;
		if (callback != null) {
			callback.onResult(true, null);
		}
	}
}
