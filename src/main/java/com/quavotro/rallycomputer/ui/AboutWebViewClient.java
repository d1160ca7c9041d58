/*
 * A WebViewClient for AboutActivity that hands every clicked link to RallyUtil.openUrl, using the
 * activity helper's context, rather than loading it in the web view. The error and page-finished
 * overrides only defer to the base class.
 */
package com.quavotro.rallycomputer.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Processes links in about screen
 */

class AboutWebViewClient extends WebViewClient
{
    final AboutActivity activity;

    AboutWebViewClient(AboutActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
    }

    /**
     * Opens every link through RallyUtil instead of the web view
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        RallyUtil.openUrl(activity.helper.getActivity(), url);
        // Returning true marks the URL as handled, so the WebView does not navigate itself.
        return true;
    }
}
