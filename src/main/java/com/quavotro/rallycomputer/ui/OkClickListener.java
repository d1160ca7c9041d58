/*
 * Reports success with no result to the callback, if one is set, and does not dismiss the dialog.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

class OkClickListener implements View.OnClickListener {
	private final Callback callback;
	final OkDialogShowListener outer;
	
	OkClickListener(OkDialogShowListener outer,
			Callback callback) {
		this.outer = outer;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			callback.onResult(true, null);
		}
	}
}
