/*
 * Dialog callback that, whatever result or data it gets, cancels every pending request on the
 * owning ServerConnection's client.
 */
package com.quavotro.rallycomputer.server;

import com.quavotro.rallycomputer.ui.Callback;

class CancelRequestsCallback implements Callback
{
	final ServerConnection owner;
	
	CancelRequestsCallback(ServerConnection parent)
	{
		owner = parent;
	}
	
	@Override
	public void onResult(boolean ok, Object data)
	{
		owner.httpClient.cancelAll();
	}
}
