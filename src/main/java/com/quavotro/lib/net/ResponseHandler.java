/*
 * Passes the HTTP client's callbacks for the one running request to the listener stored on the
 * NetworkClient, and tags each with the client's pendingId. When a request finishes, it clears the
 * running mark, starts the oldest queued request, and then reports the finish.
 */
package com.quavotro.lib.net;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

class ResponseHandler extends AsyncHttpResponseHandler {
	final NetworkClient client;
	
	ResponseHandler(NetworkClient client) {
		this.client = client;
	}
	
	@Override
	public void onStart() {
		if (client.listener!=null) {
			client.listener.onStart(client.pendingId);
		}
	}
	
	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		if (client.listener!=null) {
			client.listener.onProgress(client.pendingId, bytesWritten, totalSize);
		}
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (client.listener!=null) {
			client.listener.onSuccess(client.pendingId, statusCode, headers, responseBody);
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (client.listener!=null) {
			client.listener.onFailure(client.pendingId, statusCode, headers, responseBody, error);
		}
	}
	
	@Override
	public void onFinish() {
		// Both values are read before the next request starts, because sendOrQueue overwrites
		// pendingId and listener; without this, onFinish would report the next request's id to the
		// next request's listener.
		int requestId = client.pendingId;
		ResponseListener finishedListener = client.listener;
		// With the mark cleared and the queue empty, the next send() goes out at once; queued
		// requests are started with force anyway.
		client.pendingId = Integer.MIN_VALUE;
		if (!client.pendingRequests.isEmpty()) {
			// The entry at index 0 is taken and removed before sending, so queued requests run in
			// FIFO order.
			Object[] pending = client.pendingRequests.get(0);
			Integer id = (Integer) pending[0];
			String url = (String) pending[1];
			RequestParams request = (RequestParams) pending[2];
			Boolean usePost = (Boolean) pending[3];
			ResponseListener listener = (ResponseListener) pending[4];
			client.pendingRequests.remove(0);
			client.sendOrQueue(id, url, request, usePost, listener, true);
		}
		if (finishedListener!=null) {
			finishedListener.onFinish(requestId);
		}
	}
}
