/*
 * Forwards a dialog button click to the Callback as an accepted result, passing the button index
 * as data.
 */
package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener
{
    private final Callback callback;

    DialogOkListener(Callback cb)
    {
        callback = cb;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // A null callback makes the click do nothing.
        if(callback != null)
        {
            callback.onResult(true, which);
        }
    }
}
