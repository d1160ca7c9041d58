/*
 * Callbacks for NetworkClient requests, all no-ops by default, so a subclass overrides only what
 * it needs; accept() returning false makes send() drop the request.
 */
package com.quavotro.lib.net;

import org.apache.http.Header;

public abstract class ResponseListener {
	public boolean accept(int requestId) {
		return true;
	}

	public void onStart(int requestId) {
	}
	
	public void onProgress(int requestId, int bytesWritten, int totalSize) {
	}
	
	public void onSuccess(int requestId, int statusCode, Header[] headers, byte[] responseBody) {
	}
	
	public void onFailure(int requestId, int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}
	
	public void onFinish(int requestId) {
	}
	
	public void onRetry(int requestId) {
	}
	
	public void onError(int errorCode, String error) {
	}
}
