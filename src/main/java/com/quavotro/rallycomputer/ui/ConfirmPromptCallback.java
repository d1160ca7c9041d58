package com.quavotro.rallycomputer.ui;

/**
 * Only a positive answer exits the app. A negative answer leaves it running.
 */
class ConfirmPromptCallback implements Callback {

    final ConfirmPromptRunnable prompt;

    ConfirmPromptCallback(ConfirmPromptRunnable prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onResult(boolean result, Object data) {
        if (result) {
            prompt.activity.requestExit(false);
        }
    }
}
