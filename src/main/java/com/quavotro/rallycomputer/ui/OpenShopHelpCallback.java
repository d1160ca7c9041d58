/*
 * Result handler for the info dialog from showInfoDialog, whose second button is meant to open the
 * shop help page.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;

class OpenShopHelpCallback implements Callback {
	
	final DialogController owner;
	
	OpenShopHelpCallback(final DialogController owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(final boolean success, final Object data) {
		// On a true result nothing happens; on false, the page URL is built with the current
		// language, e.g. languageId 2 gives "help_shop.php?lng=2".
		if (!success) {
			// open help link
			RallyUtil.openUrl(this.owner.activity, RallyUtil.websiteUrl + "help_shop.php"
					+ "?lng=" + RallyUtil.languageId);
		}
	}
	
}
