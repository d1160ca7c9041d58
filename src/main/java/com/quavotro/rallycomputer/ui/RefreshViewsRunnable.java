/*
 * Resets the panel values, then writes the start text and every static MainActivity label from the
 * localized strings, so running it again reapplies all text. The start text is "START" when
 * gpsEnabled is true, otherwise localized string 192 followed by " GPS".
 */
package com.quavotro.rallycomputer.ui;

class RefreshViewsRunnable implements Runnable {

    final MainActivity activity;

    RefreshViewsRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resetPanelValues();

        MainActivity.startText.setText(activity.gpsEnabled ? "START" : (MainActivity.getLocalizedString(192) + " GPS"));

        MainActivity.loadingInfo.setText(MainActivity.getLocalizedString(6));
        MainActivity.topLeft.setText(MainActivity.getLocalizedString(0));
        MainActivity.topRight.setText(MainActivity.getLocalizedString(1));
        MainActivity.bottomLeftContent.setText(MainActivity.getLocalizedString(2));
        MainActivity.bottomRightContent.setText(MainActivity.getLocalizedString(2));
        MainActivity.bottomLeftButton.setText(MainActivity.getLocalizedString(5));
        MainActivity.bottomRightButton.setText(MainActivity.getLocalizedString(4));

        // Only the pitch and roll labels are null-checked. The labels above must already be bound
        // before this runs.
        if (MainActivity.pitchLabel != null) {
            MainActivity.pitchLabel.setText(MainActivity.getLocalizedString(97));
        }

        if (MainActivity.rollLabel != null) {
            MainActivity.rollLabel.setText(MainActivity.getLocalizedString(98));
        }
    }
}
