/*
 * Forwards a cancel click to the Callback as not accepted, with the clicked index as data, and does
 * nothing when no callback was given.
 */
package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
    private final Callback callback;

    DialogCancelListener(Callback cb)
    {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(callback != null)
        {
            callback.onResult(false, which);
        }
    }
}
