package com.quavotro.rallycomputer.ui;

/**
 * Posts the two-button dialog whose positive answer turns tracking off.
 */
class ConfirmPromptRunnable implements Runnable {

    final MainActivity activity;

    ConfirmPromptRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dialogs.showButtonDialog(
                MainActivity.translate(27),
                MainActivity.translate(32),
                new String[]{MainActivity.translate(29), MainActivity.translate(30)},
                new ConfirmPromptCallback(this));
    }
}
