/*
 * Re-runs the shop's billing check in products-only mode, creating the purchase manager first if
 * needed.
 */
package com.quavotro.rallycomputer.ui;

class ShopRefreshRunnable implements Runnable {
	final ShopActivity activity;


	ShopRefreshRunnable (ShopActivity shopActivity) {
		this.activity = shopActivity;
	}

	@Override
	public void run() {
		activity.checkBilling(true);
	}

}
