/*
 * Reports which dialog item was clicked by passing its index to the Callback; nothing happens
 * without a callback.
 */
package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

class DialogItemListener implements DialogInterface.OnClickListener
{
    private final Callback callback;

    DialogItemListener(Callback cb)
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
