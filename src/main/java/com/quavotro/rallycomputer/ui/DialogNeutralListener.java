/*
 * Passes a dialog click to the Callback, with the clicked index boxed as an Integer in the data
 * argument; a null callback is ignored.
 */
package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

class DialogNeutralListener implements DialogInterface.OnClickListener
{
    private final Callback callback;

    DialogNeutralListener(Callback cb)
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
