/*
 * Handles the shop prompt's negative button by ending the app through closeApp, which also
 * finishes the current activity when it is not the main one.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

class ShopPromptCancelClickListener implements View.OnClickListener {
	
	final ShopPromptShowListener owner;
	
	ShopPromptCancelClickListener(final ShopPromptShowListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		// close app
		this.owner.owner.closeApp();
	}
	
}
