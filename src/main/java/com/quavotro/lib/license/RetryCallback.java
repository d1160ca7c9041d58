/*
 * Ignores the signal: any result from the progress dialog calls cancelAll on the license manager's
 * network client.
 */
package com.quavotro.lib.license;

import com.quavotro.rallycomputer.ui.Callback;

class RetryCallback implements Callback {
    final LicenseResponseHandler owner;

    RetryCallback(LicenseResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean signal, Object object) {
        owner.owner.httpClient.cancelAll();
    }
}
