/*
 * Callback that receives a numeric state and accompanying text when a server exchange completes.
 */
package com.quavotro.rallycomputer.server;

public interface ResultListener
{
	void onResult(int result, String data);
}
