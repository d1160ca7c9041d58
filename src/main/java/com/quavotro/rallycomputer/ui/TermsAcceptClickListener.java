package com.quavotro.rallycomputer.ui;

import android.view.View;

class TermsAcceptClickListener implements View.OnClickListener {
	private final Callback callback;
	final TermsDialogShowListener showListener;
	
	TermsAcceptClickListener(TermsDialogShowListener showListener,
			Callback callback) {
		this.showListener = showListener;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		showListener.owner.dialog.dismiss();
		// Cleared after dismissing, so later code must not assume owner.dialog is still set.
		showListener.owner.dialog = null;
		if (callback != null) {
			callback.onResult(true, null);
		}
	}
}
