/*
 * Reports a dialog cancel to the callback as success with a null result; the callback must not be
 * null.
 */
package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	private final Callback callback;
	final DialogController outer;
	
	CancelListener(DialogController outer,
			Callback callback) {
		this.outer = outer;
		this.callback = callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		callback.onResult(true, null);
	}
}
