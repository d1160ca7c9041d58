/*
 * Ties the terms dialog to the page load: a finished page hides the progress bar and enables the
 * dialog's positive button, while a load error hides the progress bar, shows a retry message and
 * dismisses the dialog.
 */
package com.quavotro.rallycomputer.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

class TermsWebViewClient extends WebViewClient {
	private final ProgressBar progressBar;
	
	final DialogController outer;
	
	TermsWebViewClient(DialogController outer, ProgressBar progressBar) {
		super();
		
		this.outer = outer;
		this.progressBar = progressBar;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		progressBar.setVisibility(View.GONE);
		outer.showRetryMessage();
		outer.dialog.dismiss();
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		progressBar.setVisibility(View.GONE);
		// Enabling here is what lets the disabled accept button be pressed.
		outer.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
	}
}
