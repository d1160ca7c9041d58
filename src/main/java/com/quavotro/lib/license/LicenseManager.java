/*
 * Runs a license check in stages. checkLicense shows the terms on a first run, ensureKey obtains a
 * client key, and dispatchMode either handles an offline mode-1 check locally or calls
 * requestCheck, which sends request 208 once ServerConnection has checked for updates.
 * LicenseResponseHandler parses the reply and passes it to handleResponse, which updates the trial
 * state kept in RallyUtil's static fields and preferences and notifies the listener. setListener
 * should run before a check, because the result paths call the listener directly. All dialogs and
 * navigation go through the DialogController host.
 */
package com.quavotro.lib.license;

import android.text.TextUtils;

import com.quavotro.lib.net.NetworkClient;
import com.quavotro.lib.net.ResponseListener;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.localization.Translations;
import com.quavotro.rallycomputer.server.ApiRequest;
import com.quavotro.rallycomputer.server.Response;
import com.quavotro.rallycomputer.server.ResultListener;
import com.quavotro.rallycomputer.server.ServerConnection;
import com.quavotro.rallycomputer.ui.DialogController;

public class LicenseManager implements Translations, ResultListener {
    public static int MODE_ONLINE = 2, MODE_OFFLINE = 2;

    private ServerConnection serverConnector;
    DialogController host;
    LicenseListener listener;
    Response lastResponse;
    /**
     * Set by LicenseCheckCallback once the terms are accepted; after that, waitForReady goes
     * straight to ensureKey even while firstRun is still set.
     */
    boolean checking;
    NetworkClient httpClient;
    private ResponseListener responseHandler;
    /**
     * Remembered by requestCheck so that onResult can send request 208 with the same mode after
     * the server status reply arrives.
     */
    private int pendingMode = 1;

    public LicenseManager(DialogController host) {
        this.host = host;
        serverConnector = new ServerConnection(this.host, this);
        init();
    }

    /**
     * The mode passes unchanged through the terms, key and dispatch steps and becomes the first
     * parameter of request 208.
     */
    public void checkLicense(int mode) {
        waitForReady(mode);
    }

    /**
     * With no client key, the main activity goes back to first run, while any other screen shows
     * the account chooser, whose KeyEntryCallback re-enters at dispatchMode rather than here.
     */
    final void ensureKey(final int mode) {
        if (TextUtils.isEmpty(RallyUtil.clientKey)) {
            if (host.isMainActivity()) {
                host.redirectToFirstRun();
            } else {
                host.showAccountChooser(new KeyEntryCallback(this, mode));
            }
        } else {
            dispatchMode(mode);
        }
    }

    /**
     * Only mode 1 falls back to the local expiry check when the network is down; any other mode
     * still goes to requestCheck.
     */
    final void dispatchMode(final int mode) {
        if (!NetworkClient.isNetworkAvailable(host.getActivity())
                && (mode == 1)) {
            showTrialExpired();
        } else {
            requestCheck(mode);
        }
    }

    private void waitForReady(int mode) {
        if (!checking && RallyUtil.firstRun) {
            LicenseCheckCallback c1 = new LicenseCheckCallback(this, mode);
            host.showTerms(c1);
        } else {
            ensureKey(mode);
        }
    }

    /**
     * With no trial end time recorded, the user goes to first run; with zero or fewer seconds
     * left, the shop is shown; otherwise nothing happens.
     */
    private void showTrialExpired() {
        if (isTrialUnset()) {
            host.redirectToFirstRun();
        } else if (RallyUtil.remainingTime <= 0) {
            host.showShopPrompt();
        }
    }

    public void setListener(LicenseListener listener) {
        this.listener = listener;
    }

    private void init() {
        httpClient = new NetworkClient(host.getActivity());
        responseHandler = new LicenseResponseHandler(this);
    }

    void handleResponse(Response response) {
        long time;
        final long nowTime = RallyUtil.toLocalTime(System
                .currentTimeMillis());
        time = nowTime;

        // This runs before the result is examined, so the client key is saved even for a failed
        // reply, as long as no trial is recorded.
        if (isTrialUnset()) {
            RallyUtil.setSecurePref("kec", RallyUtil.clientKey, 2);
        }
        if (response.getResult() == 1) {
            final String uuid = response.getUuid();
            // When a trial is already recorded and the reply's uuid does not match the stored
            // userName as isSameNonEmpty judges, the trial is wiped and the user is sent back to
            // first run.
            if (!isTrialUnset() && !RallyUtil.isSameNonEmpty(RallyUtil.userName, uuid)) {
                RallyUtil.resetTrial();
                host.redirectToFirstRun();
                host.showToast(getString(76));
            } else if (response.getType() == 1) {
                RallyUtil.remainingTime = response.getTrialSecondsLeft();
                RallyUtil.userName = uuid;
                RallyUtil.setPrefString("uton", RallyUtil.userName);
                if (RallyUtil.remainingTime > 0) {
                    RallyUtil.trialStartTime = time;
                    RallyUtil.setPrefLong("ktultofs", RallyUtil.trialStartTime);

                    // Seconds become milliseconds from the local time: with 3600 seconds left at
                    // time 1,000,000, the end is 4,600,000.
                    RallyUtil.trialEndTime = time + (RallyUtil.remainingTime * 1000L);
                    RallyUtil.setPrefLong("ktutofle", RallyUtil.trialEndTime);
                    listener.onTrialTick(RallyUtil.remainingTime);
                } else {
                    listener.onExpired();
                }
            }
        } else {
            final int errorCode = response == null ? -1 : response
                    .getErrorCode();
            // Code 4 wipes the trial, code 700 only shows a message, and code 701 ends the trial
            // at the current time; any other code, including -1 for a missing reply, falls to
            // default.
            switch (errorCode) {
                case 4:
                    RallyUtil.resetTrial();
                    host.redirectToFirstRun();
                    break;
                case 700:
                    host.showToast(getString(92));
                    break;
                case 701:
                    RallyUtil.trialEndTime = time;
                    RallyUtil.remainingTime = 0;
                    RallyUtil.setPrefLong("ktutofle",
                            RallyUtil.trialEndTime);
                    listener.onExpired();
                    break;
                default:
                    // With no trial recorded, the message carries the code in parentheses, for
                    // example " (500)"; with a trial, only an expired one is reported.
                    if (isTrialUnset()) {
                        host.redirectToFirstRun();
                        host.showLongToast(getString(76)
                                + " (" + errorCode + ")");
                    } else if (RallyUtil.isTrialExpired()) {
                        listener.onExpired();
                    }
                    break;
            }
        }
    }

    /**
     * An end time of 0 means no trial has been recorded; LicenseResponseHandler also uses this to
     * decide whether to show progress.
     */
    public static boolean isTrialUnset() {
        return RallyUtil.trialEndTime == 0;
    }

    public void requestCheck(int mode) {
        pendingMode = mode;
        // Until the update check has run, requestStatus is called instead, and onResult sends the
        // request when it gets id 2.
        if (ServerConnection.updateChecked) {
            sendRequest(mode);
        } else {
            serverConnector.requestStatus(false);
        }
    }

    private void sendRequest(int mode) {
        // Request 208 carries the mode and the client key as its two parameters, and caching is
        // enabled for it.
        ApiRequest request = new ApiRequest(host.getActivity(),
                RallyUtil.websiteUrl, 208,
                new String[]{String.valueOf(mode), RallyUtil.clientKey});
        request.setCacheEnabled(true);
        httpClient.send(request, responseHandler);
    }

    static String getString(int resid) {
        return RallyUtil.getText(resid);
    }

    @Override
    public void onResult(int id, String data) {
        // Any id other than 2 means the request is not sent, so only an already expired trial is
        // reported.
        if (id == 2) {
            sendRequest(pendingMode);
        } else if (RallyUtil.isTrialExpired()) {
            listener.onExpired();
        }
    }
}
