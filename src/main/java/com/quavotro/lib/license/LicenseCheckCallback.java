/*
 * Resumes a check after the terms dialog: a positive signal sets the owner's checking flag, so
 * later checks skip the terms, then goes on to ensureKey.
 */
package com.quavotro.lib.license;

import com.quavotro.rallycomputer.ui.Callback;

class LicenseCheckCallback implements Callback {
    final LicenseManager owner;
    private final int mode;

    LicenseCheckCallback(LicenseManager owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onResult(boolean signal, Object object) {
        if (signal) {
            owner.checking = true;
            owner.ensureKey(mode);
        }
    }
}
