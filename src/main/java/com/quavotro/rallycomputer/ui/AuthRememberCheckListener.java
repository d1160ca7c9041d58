/*
 * Mirrors the auth dialog's remember checkbox into the global RallyUtil.rememberLogin flag. The
 * preference itself is not written here.
 */
package com.quavotro.rallycomputer.ui;

import android.widget.CompoundButton;

import com.quavotro.rallycomputer.localization.RallyUtil;

class AuthRememberCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final DialogController owner;

	AuthRememberCheckListener(final DialogController owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// check flag
		RallyUtil.rememberLogin = isChecked;
	}
	
}
