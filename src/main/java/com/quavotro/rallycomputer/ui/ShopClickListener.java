/*
 * Retries loading the shop when the view is tapped.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

class ShopClickListener implements View.OnClickListener {
	final ShopActivity activity;


	ShopClickListener (ShopActivity shopActivity) {
		this.activity = shopActivity;
	}

	@Override
	public void onClick(View view) {
		activity.retryLoading();
	}
}
