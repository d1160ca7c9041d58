/*
 * Ignores both the success flag and the result and calls confirm on the first-run activity.
 */
package com.quavotro.rallycomputer.ui;

class FirstRunCallback implements Callback {
	final FirstRunActivity activity;
	
	FirstRunCallback(FirstRunActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(boolean success, Object results) {
		activity.confirm();
	}
}
