/*
 * Attaches the buy and cancel handlers to the shop prompt's buttons after it is shown, because
 * getButton returns null before then. showShopPrompt makes the prompt non-cancelable, so these two
 * buttons are the only way to leave it.
 */
package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

class ShopPromptShowListener implements DialogInterface.OnShowListener {
	
	final DialogController owner;
	
	ShopPromptShowListener(final DialogController owner) {
		this.owner = owner;
	}

	@Override
	public void onShow(final DialogInterface dialog) {
		this.owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new ShopPromptBuyClickListener(this));
		this.owner.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
				new ShopPromptCancelClickListener(this));
	}
	
}
