/*
 * Shared response handler for RoutesActivity requests. accept clears lastResponse and may show
 * progress, and onSuccess parses the body into lastResponse. onFinish then closes progress and
 * passes the request id to dispatchResponse, which can read lastResponse. Failures and errors
 * close progress and show an HTTP or code error.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.lib.net.ResponseListener;
import com.quavotro.rallycomputer.server.Response;

import org.apache.http.Header;

/**
 * Handles result for last request sent to server
 */

class RoutesResponseListener extends ResponseListener
{
    final RoutesActivity activity;

    RoutesResponseListener(RoutesActivity parent)
    {
        activity = parent;
    }

    @Override
    public boolean accept(int requestId)
    {
        // Clearing first means a failed request leaves lastResponse null instead of the previous
        // reply.
        activity.lastResponse = null;

        switch(requestId)
        {
            // Requests 204 and 209 run without the progress dialog, while every other id shows it
            // with a RequestCancelListener; the method always returns true.
            case 204:
            case 209: break;
            default:
            {
                activity.ui.showProgressDialog(new RequestCancelListener(this));
            }
            break;
        }

        return true;
    }

    @Override
    public void onRetry(int requestId)
    {
        if(requestId != 209)
        {
            activity.ui.dismissProgressAndShowError();
        }
    }

    @Override
    public void onStart(int requestId)
    {
    }

    @Override
    public void onProgress(int requestId, int bytesWritten, int totalSize)
    {

    }

    @Override
    public void onSuccess(int requestId, int statusCode, Header[] headers, byte[] responseBody)
    {
        activity.ui.dismissProgress();
        // The body is decoded with the platform default charset, and a reply that Response.read
        // cannot turn into a response leaves lastResponse null and shows dialog 140.
        activity.lastResponse = Response.read(activity.ui.getActivity(), new String(responseBody));

        if(activity.lastResponse == null)
        {
            activity.ui.showMessage(RoutesActivity.localizedText(140));
        }
    }

    @Override
    public void onFinish(int requestId)
    {
        activity.ui.dismissProgress();
        activity.dispatchResponse(requestId);
    }

    @Override
    public void onFailure(int requestId, int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
        activity.ui.dismissProgress();

        // A failed 204 also stops the server page's loading indicator.
        if(requestId == 204)
        {
            activity.serverPage.setLoading(false);
        }

        activity.ui.showRequestError(statusCode);
    }

    @Override
    public void onError(int errorCode, String message)
    {
        activity.ui.dismissProgress();
        activity.ui.showErrorCode(errorCode);
    }
}
