/*
 * Reports a positive button press to the callback as true with no result, if a callback is set,
 * and dismisses the dialog in every case.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
	private final Callback callback;
	final ConfirmCancelShowListener outer;
	
	PositiveClickListener(ConfirmCancelShowListener outer,
			Callback callback) {
		this.outer = outer;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			callback.onResult(true, null);
		}
		outer.outer.dialog.dismiss();
	}
}
