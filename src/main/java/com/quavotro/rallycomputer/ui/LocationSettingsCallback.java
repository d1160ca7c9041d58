/*
 * Both answers clear promptShown so LocationSettingsPrompt can show the dialog again. Only a
 * positive answer opens the system location-source settings screen.
 */
package com.quavotro.rallycomputer.ui;

import android.content.Intent;

class LocationSettingsCallback implements Callback {

    final LocationSettingsPrompt prompt;

    LocationSettingsCallback(LocationSettingsPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onResult(boolean result, Object data) {
        if (result) {
            prompt.activity.promptShown = false;
            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            prompt.activity.startActivity(intent);
        } else {
            prompt.activity.promptShown = false;
        }
    }
}
