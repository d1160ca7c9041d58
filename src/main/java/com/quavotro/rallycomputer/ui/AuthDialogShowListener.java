/*
 * Wires the auth dialog's OK button once the dialog is on screen, handing the mode, retype flag,
 * network client and response listener on to a SubmitClickListener. Setting a plain View click
 * listener on the button replaces the builder's handler, so the dialog no longer dismisses itself
 * on OK.
 */
package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;
import android.widget.Button;

import com.quavotro.lib.net.NetworkClient;
import com.quavotro.lib.net.ResponseListener;

class AuthDialogShowListener implements DialogInterface.OnShowListener {
	
	final DialogController owner;
	private final int mode;
	private final boolean retypeEnabled;
	private final NetworkClient client;
	private final ResponseListener listener;
	
	AuthDialogShowListener(final DialogController owner, final int mode,
			final boolean retypeEnabled, final NetworkClient client, final
			ResponseListener listener) {
		this.owner = owner;
		this.mode = mode;
		this.retypeEnabled = retypeEnabled;
		this.client = client;
		this.listener = listener;
	}

	/**
	 * This runs in onShow because AlertDialog.getButton returns null until the dialog has been
	 * shown. owner.dialog is the dialog that was just shown, since showAuthDialog assigns it
	 * before calling show.
	 */
	@Override
	public void onShow(final DialogInterface dialog) {
		// set the OnClick listener
		final Button okButton = this.owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		okButton.setOnClickListener(new SubmitClickListener(this, mode,
				retypeEnabled, client, listener));
	}
	
}
