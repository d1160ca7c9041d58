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
		MainActivity.instance.requestExit(false);
		// a prompt shown over the first run closes that screen too
		if (this.owner.owner.activity != MainActivity.instance) this.owner.owner.activity.finish();
	}
	
}
