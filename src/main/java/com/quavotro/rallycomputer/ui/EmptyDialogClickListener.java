/*
 * A button handler that does nothing; clicking an AlertDialog button with it still closes the
 * dialog.
 */
package com.quavotro.rallycomputer.ui;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	final DialogController outer;
	
	EmptyDialogClickListener(DialogController outer) {
		this.outer = outer;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
