/*
 * Handles the buy button of the shop prompt, reaching the DialogController through the show
 * listener's owner field.
 */
package com.quavotro.rallycomputer.ui;

import android.content.Intent;
import android.view.View;

import com.quavotro.lib.net.NetworkClient;

class ShopPromptBuyClickListener implements View.OnClickListener {
	
	final ShopPromptShowListener owner;
	
	ShopPromptBuyClickListener(final ShopPromptShowListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		// show shop dialog
		if (NetworkClient.isNetworkAvailable(this.owner.owner.activity)) {
			this.owner.owner.activity.startActivityForResult(new Intent(this.owner.owner.activity,
					ShopActivity.class), 1980);
			this.owner.owner.dialog.dismiss();
		} else {
			// Without a network connection, a toast shows the error and the prompt stays open,
			// because this click listener replaced the button's default dismissal.
			this.owner.owner.dismissProgressAndShowError();
		}
	}
	
}
