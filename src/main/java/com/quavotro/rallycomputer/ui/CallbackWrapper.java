/*
 * Forwards the result to the wrapped callback, if one is set, always passing true as the success
 * flag whatever it received.
 */
package com.quavotro.rallycomputer.ui;

class CallbackWrapper implements Callback {
	private final Callback callback;
	final DialogController outer;
	
	CallbackWrapper(DialogController outer, Callback callback) {
		this.outer = outer;
		this.callback = callback;
	}
	
	@Override
	public void onResult(boolean success, Object result) {
		if (callback != null) {
			callback.onResult(true, result);
		}
	}
}
