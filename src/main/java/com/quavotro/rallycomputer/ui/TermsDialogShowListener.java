/*
 * Sets up the terms dialog when it appears: the accept button gets a TermsAcceptClickListener, and
 * the web view loads the terms page for the current language id.
 */
package com.quavotro.rallycomputer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Button;

import com.quavotro.rallycomputer.localization.RallyUtil;

class TermsDialogShowListener implements DialogInterface.OnShowListener {
	private final Callback callback;
	
	final DialogController outer;
	
	private final WebView webView;
	
	TermsDialogShowListener(DialogController outer, WebView webView,
			Callback callback) {
		this.outer = outer;
		this.webView = webView;
		this.callback = callback;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		final Button button_ok = outer.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button_ok.setOnClickListener(new TermsAcceptClickListener(this,
				callback));
		// Stays disabled until a finished page load enables it, as TermsWebViewClient does, so the
		// terms cannot be accepted before the page has loaded.
		button_ok.setEnabled(false);
		webView.loadUrl(RallyUtil.websiteUrl + "terms.php" + "?lng=" + RallyUtil.languageId);
	}
}
