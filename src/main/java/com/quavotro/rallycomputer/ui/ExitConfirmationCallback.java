package com.quavotro.rallycomputer.ui;

/**
 * Only a positive answer exits the app. A negative answer leaves it running.
 */
class ExitConfirmationCallback implements Callback {

    final ExitConfirmation prompt;

    ExitConfirmationCallback(ExitConfirmation prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onResult(boolean result, Object data) {
        if (result) {
            prompt.activity.requestExit(false);
        }
    }
}
