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
                MainActivity.getLocalizedText(27),
                MainActivity.getLocalizedText(32),
                new String[]{MainActivity.getLocalizedText(29), MainActivity.getLocalizedText(30)},
                new ConfirmPromptCallback(this));
    }
}
