/*
 * Handles the account chooser's result: on a positive signal it stores the returned object as the
 * client key and resumes the owner's check with the saved mode.
 */
package com.quavotro.lib.license;

import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.ui.Callback;

class KeyEntryCallback implements Callback {
    final LicenseManager owner;
    private final int mode;

    KeyEntryCallback(LicenseManager owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onResult(boolean signal, Object data) {
        if (signal) {
            RallyUtil.clientKey = (String) data;
            owner.dispatchMode(mode);
        }
    }
}
