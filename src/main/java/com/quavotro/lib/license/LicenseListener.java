/*
 * Callbacks through which the license code reports trial time left, expiry and request failures.
 */
package com.quavotro.lib.license;

public interface LicenseListener {
    void onTrialTick(long time);

    void onExpired();

    void onError(int code, Object data);
}
