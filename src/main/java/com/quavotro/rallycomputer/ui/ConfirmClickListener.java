package com.quavotro.rallycomputer.ui;

import android.text.TextUtils;
import android.view.View;

import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * The selected account must be a valid email. Otherwise a toast shows and the dialog stays open.
 */
class ConfirmClickListener implements View.OnClickListener {
	private final Callback callback;
	final ConfirmDialogShowListener showListener;
	
	ConfirmClickListener(ConfirmDialogShowListener showListener,
			Callback callback) {
		this.showListener = showListener;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(showListener.owner.selectedAccount)
				|| !RallyUtil.isValidEmail(showListener.owner.selectedAccount)) {
			showListener.owner.showToast(DialogController.getText(88));
		} else {
			callback.onResult(true, showListener.owner.selectedAccount);
			showListener.owner.dialog.dismiss();
		}
	}
}
