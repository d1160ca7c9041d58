/*
 * Result handler for the purchase-verification question dialog. Both answers end the app through
 * closeApp.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class PurchaseVerifyCallback implements Callback {
	
	final DialogController owner;
	
	PurchaseVerifyCallback(final DialogController owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(final boolean success, final Object data) {
		// On success the store listing is launched first, so it starts before the app exits.
		if (success) {
			// open the store listing
			RallyUtil.openStoreListing(this.owner.activity, RallyUtil.packageName);
			this.owner.closeApp();
		} else {
			this.owner.closeApp();
		}
	}
}
