package com.quavotro.rallycomputer.ui;

/**
 * Reapplies the localized texts to the main panels after clearing them.
 */
class RefreshViewsRunnable implements Runnable {

    final MainActivity activity;

    RefreshViewsRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resetPanelValues();

        // The start label reads "START" only once location is ready, otherwise the localized text
        // plus " GPS".
        MainActivity.startText.setText(activity.gpsEnabled ? "START" : (MainActivity.translate(192) + " GPS"));

        MainActivity.loadingInfo.setText(MainActivity.translate(6));
        MainActivity.topLeft.setText(MainActivity.translate(0));
        MainActivity.topRight.setText(MainActivity.translate(1));
        MainActivity.bottomLeftContent.setText(MainActivity.translate(2));
        // Both bottom content panels share text id 2.
        MainActivity.bottomRightContent.setText(MainActivity.translate(2));
        MainActivity.bottomLeftButton.setText(MainActivity.translate(5));
        MainActivity.bottomRightButton.setText(MainActivity.translate(4));

        // The pitch and roll labels are optional, so they are null-checked before use.
        if (MainActivity.pitchLabel != null) {
            MainActivity.pitchLabel.setText(MainActivity.translate(97));
        }

        if (MainActivity.rollLabel != null) {
            MainActivity.rollLabel.setText(MainActivity.translate(98));
        }
    }
}
