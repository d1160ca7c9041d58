/*
 * A Runnable for MainActivity that shows a two-button dialog built from localized strings. The
 * answer goes to a ConfirmPromptCallback, which keeps this runnable to reach the activity.
 */
package com.quavotro.rallycomputer.ui;

/**
 * Posts the two-button dialog whose positive answer exits the app.
 */
class ConfirmPromptRunnable implements Runnable {

    final MainActivity activity;

    ConfirmPromptRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dialogs.showButtonDialog(
                MainActivity.getLocalizedString(27),
                MainActivity.getLocalizedString(32),
                new String[]{MainActivity.getLocalizedString(29), MainActivity.getLocalizedString(30)},
                new ConfirmPromptCallback(this));
    }
}
