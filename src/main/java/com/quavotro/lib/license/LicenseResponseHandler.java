/*
 * Receives the network callbacks for license requests and routes them back to LicenseManager.
 * onSuccess parses the body into owner.lastResponse, and onFinish passes it to handleResponse for
 * id 208 when parsing worked. accept clears lastResponse first, so a reply from an earlier request
 * is not reused. The progress dialog and its error state appear only for other ids or when no
 * trial is recorded, so a check on a running trial stays silent.
 */
package com.quavotro.lib.license;

import com.quavotro.lib.net.ResponseListener;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.server.Response;

import org.apache.http.Header;

class LicenseResponseHandler extends ResponseListener {
    final LicenseManager owner;

    LicenseResponseHandler(LicenseManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(int id) {
        owner.lastResponse = null;
        if (id != 208
                || LicenseManager.isTrialUnset()) {
            owner.host.showProgressDialog(new RetryCallback(this));
        }
        return true;
    }

    @Override
    public void onStart(int id) {
    }

    @Override
    public void onProgress(int id, int done, int total) {
    }

    @Override
    public void onSuccess(int id, int statusCode, Header[] headers,
                          byte[] response) {
        owner.host.dismissProgress();

        String data = new String(response);
        owner.lastResponse = Response.read(owner.host.getActivity(), data);
        // A body that does not parse leaves lastResponse null, so onFinish skips handleResponse
        // and only the toast remains.
        if (owner.lastResponse == null) {
            owner.host.showLongToast(LicenseManager
                    .getString(140));
        }
    }

    @Override
    public void onRetry(int id) {
        if (id != 208
                || LicenseManager.isTrialUnset()) {
            owner.host.dismissProgressAndShowError();
        }
    }

    @Override
    public void onFailure(int id, int statusCode, Header[] headers,
                          byte[] errorResponse, Throwable e) {
        owner.host.dismissProgress();
        // A failed request 208 only matters if the trial has already run out; failures of other
        // ids reach the listener with code 0 and an array holding the id and HTTP status.
        if (id == 208) {
            if (RallyUtil.isTrialExpired()) {
                owner.listener.onExpired();
            }
        } else {
            owner.listener.onError(0, new int[]{id, statusCode});
        }
    }

    @Override
    public void onError(int id, String message) {
        if (RallyUtil.isTrialExpired()) {
            owner.listener.onExpired();
        }
    }

    @Override
    public void onFinish(int id) {
        if (owner.lastResponse != null) {
            switch (id) {
                case 208:
                    owner.handleResponse(owner.lastResponse);
                    break;
            }
        }
    }
}
