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
        activity.clearPanels();

        // The start label reads "START" only once location is ready, otherwise the localized text
        // plus " GPS".
        MainActivity.startLabel.setText(activity.locationReady ? "START" : (MainActivity.getLocalizedText(192) + " GPS"));

        MainActivity.loadingInfoView.setText(MainActivity.getLocalizedText(6));
        MainActivity.panelTopLeftView.setText(MainActivity.getLocalizedText(0));
        MainActivity.panelTopRightView.setText(MainActivity.getLocalizedText(1));
        MainActivity.panelBottomLeftContent.setText(MainActivity.getLocalizedText(2));
        // Both bottom content panels share text id 2.
        MainActivity.panelBottomRightContent.setText(MainActivity.getLocalizedText(2));
        MainActivity.panelBottomLeftButton.setText(MainActivity.getLocalizedText(5));
        MainActivity.panelBottomRightButton.setText(MainActivity.getLocalizedText(4));

        // The pitch and roll labels are optional, so they are null-checked before use.
        if (MainActivity.pitchLabel != null) {
            MainActivity.pitchLabel.setText(MainActivity.getLocalizedText(97));
        }

        if (MainActivity.rollLabel != null) {
            MainActivity.rollLabel.setText(MainActivity.getLocalizedText(98));
        }
    }
}
