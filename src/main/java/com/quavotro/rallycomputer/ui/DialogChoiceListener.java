/*
 * Passes the chosen index from a dialog to the Callback as an accepted result, and skips a null
 * callback.
 */
package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

class DialogChoiceListener implements DialogInterface.OnClickListener
{
    private final Callback callback;

    DialogChoiceListener(Callback cb)
    {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(callback != null)
        {
            callback.onResult(true, which);
        }
    }
}
