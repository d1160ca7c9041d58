/*
 * Shows the location-settings dialog only while promptShown is false. The flag is set right after
 * showing, and LocationSettingsCallback clears it when the user answers, so repeated runs before
 * then do nothing.
 */
package com.quavotro.rallycomputer.ui;

class LocationSettingsPrompt implements Runnable {

    final MainActivity activity;

    LocationSettingsPrompt(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.promptShown) {
            activity.dialogs.showButtonDialog(
                    MainActivity.getLocalizedString(28),
                    MainActivity.getLocalizedString(40),
                    new String[]{"OK", MainActivity.getLocalizedString(31)},
                    new LocationSettingsCallback(this));
            activity.promptShown = true;
        }
    }
}
