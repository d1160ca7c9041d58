package com.quavotro.rallycomputer.ui;

import android.view.View;

/**
 * Reports true, then closes the dialog.
 */
class PositiveClickListener implements View.OnClickListener {
	private final Callback callback;
	final ConfirmCancelShowListener showListener;
	
	PositiveClickListener(ConfirmCancelShowListener showListener,
			Callback callback) {
		this.showListener = showListener;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			callback.onResult(true, null);
		}
		showListener.owner.dialog.dismiss();
	}
}
