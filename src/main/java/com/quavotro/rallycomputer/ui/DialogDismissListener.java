/*
 * Closes the dialog on any button, whichever one was clicked.
 */
package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

/**
 * Dismisses dialogs on click.
 */

class DialogDismissListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
