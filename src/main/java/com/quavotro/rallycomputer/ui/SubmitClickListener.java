/*
 * Validates an authentication form and sends the server request that fits the mode. Mode 0 stores
 * the name and password in RallyUtil's login fields and sends request 201 with them; mode 1 sends
 * 202 with the name, password, selected account and language id; mode 2 sends 213 with the client
 * key, user token and new password. A failed check shows a toast, focuses the field where it can
 * and returns with the dialog still open. Only after every check passes are the values stored on
 * the owner and the request sent through the given client to responseHandler.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.Toast;

import com.quavotro.lib.net.NetworkClient;
import com.quavotro.lib.net.ResponseListener;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.server.ApiRequest;

class SubmitClickListener implements View.OnClickListener {
	private final int mode;
	/**
	 * When set, the retype field must equal the password, and in mode 1 the selected account must
	 * also be a valid email; without it neither check runs.
	 */
	private final boolean checkMatch;
	private final NetworkClient sender;
	private final ResponseListener responseHandler;
	final AuthDialogShowListener outer;
	
	SubmitClickListener(AuthDialogShowListener outer,
			int mode, boolean checkMatch, NetworkClient sender,
			ResponseListener responseHandler) {
		this.outer = outer;
		this.mode = mode;
		this.checkMatch = checkMatch;
		this.sender = sender;
		this.responseHandler = responseHandler;
	}

	@Override
	public void onClick(View v) {
		// Mode 2 has no name field to read, so owner.authName keeps its previous value.
		if (mode != 2) {
			String tempName = DialogController.authNameField.getText().toString();
			if (RallyUtil.isValidUsername(tempName)) {
				outer.owner.authName = tempName;
			} else {
				DialogController.authNameField.selectAll();
				DialogController.authNameField.requestFocus();
				Toast.makeText(outer.owner.activity, DialogController.getText(56), Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// The value is read from the password field. Every mode checks it, and it
		// becomes authPassword.
		final String password = DialogController.authPasswordField.getText().toString();
		if (RallyUtil.isValidPassword(password) == false) {
			DialogController.focusAndSelect(DialogController.authPasswordField);
			Toast.makeText(outer.owner.activity, DialogController.getText(85), Toast.LENGTH_LONG).show();
			return;
		} else if (mode == 2 && RallyUtil.isLoginPassword(password)) {
			DialogController.focusAndSelect(DialogController.authPasswordField);
			Toast.makeText(outer.owner.activity, DialogController.getText(198), Toast.LENGTH_LONG).show();
			return;
		} else if (checkMatch) {
			if (password.equals(DialogController.authRetypeField.getText().toString()) == false) {
				DialogController.authRetypeField.requestFocus();
				DialogController.authRetypeField.selectAll();
				Toast.makeText(outer.owner.activity, DialogController.getText(162), Toast.LENGTH_LONG).show();
				return;
			} else if (mode == 1) {
				if (RallyUtil.isValidEmail(outer.owner.selectedAccount) == false) {
					Toast.makeText(outer.owner.activity, DialogController.getText(88), Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
		
		// Stored only here, after every check has passed.
		outer.owner.authPassword = password;
		switch (mode) {
			case 0:
				RallyUtil.loginName = outer.owner.authName;
				RallyUtil.loginPassword = password;
				final ApiRequest loginRequest = new ApiRequest(outer.owner.getActivity(), RallyUtil.websiteUrl, 201,
						new String[] { outer.owner.authName, password });
				loginRequest.setCacheEnabled(true);
				sender.send(loginRequest, responseHandler);
				break;
				
			case 1:
				// The retyped password is kept only in the sign-up mode.
				outer.owner.authPasswordRetype = DialogController.authRetypeField.getText().toString();
				final ApiRequest signUpRequest = new ApiRequest(outer.owner.getActivity(), RallyUtil.websiteUrl, 202,
						new String[] { outer.owner.authName, password,
						outer.owner.selectedAccount, String.valueOf(RallyUtil.languageId) });
				signUpRequest.setCacheEnabled(true);
				sender.send(signUpRequest, responseHandler);
				break;
				
			case 2:
				final ApiRequest passwordChangeRequest = new ApiRequest(outer.owner.getActivity(), RallyUtil.websiteUrl, 213,
						new String[] { RallyUtil.clientKey, String.valueOf(RallyUtil.userToken), password });
				passwordChangeRequest.setCacheEnabled(true);
				sender.send(passwordChangeRequest, responseHandler);
				break;
		}
		
		// The dialog closes as soon as the request is handed to sender; a mode outside 0 to 2
		// sends nothing but still closes it.
		outer.owner.dialog.dismiss();
	}
}
