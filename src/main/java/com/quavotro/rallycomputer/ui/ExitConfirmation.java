package com.quavotro.rallycomputer.ui;

/**
 * Posts the two-button dialog whose positive answer exits the app.
 */
class ExitConfirmation implements Runnable {

    final MainActivity activity;

    ExitConfirmation(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dialogs.showButtonDialog(
                MainActivity.translate(27),
                MainActivity.translate(32),
                new String[]{MainActivity.translate(29), MainActivity.translate(30)},
                new ExitConfirmationCallback(this));
    }
}
