/*
 * For a dialog list, hands the index of the clicked entry to the Callback; without a callback
 * nothing happens.
 */
package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

class DialogListListener implements DialogInterface.OnClickListener
{
    private final Callback callback;

    DialogListListener(Callback cb)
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
