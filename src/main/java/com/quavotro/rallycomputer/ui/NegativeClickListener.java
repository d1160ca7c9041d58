/*
 * Reports a negative button press to the callback as false with no result, if a callback is set,
 * and dismisses the dialog in every case.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
	private final Callback callback;
	final ConfirmCancelShowListener outer;
	
	NegativeClickListener(ConfirmCancelShowListener outer,
			Callback callback) {
		this.outer = outer;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			callback.onResult(false, null);
		}
		outer.outer.dialog.dismiss();
	}
}
