package com.quavotro.lib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class NetworkClient {
	private Context context;
	private AsyncHttpClient client;
	private AsyncHttpResponseHandler handler;
	private String baseUrl;
	
	/**
	 * Integer.MIN_VALUE marks "no request running"; any other value is the id of the request in
	 * flight, so a real request must never use MIN_VALUE as its id.
	 */
	int pendingId = Integer.MIN_VALUE;
	ResponseListener listener;
	/**
	 * Each queued entry is {requestId, url, request, usePost, listener}, in that order;
	 * ResponseHandler.onFinish() casts the fields back by index.
	 */
	ArrayList<Object[]> pendingRequests = new ArrayList<Object[]>();
	
	public NetworkClient(Context context) {
		initialize(context, buildUserAgent(), null);
	}
	
	private void initialize(Context context, String userAgent, String baseUrl) {
		this.context = context;
		this.baseUrl = baseUrl;
		// Setup runs only once per client instance; calling initialize again keeps the existing
		// client and handler.
		if (client==null) {
			client = new AsyncHttpClient();
			if (!TextUtils.isEmpty(userAgent)) {
				client.setUserAgent(userAgent);
			}
			client.setMaxConnections(20);
			handler = new ResponseHandler(this);
		}
	}
	
	public void release() {
		if (client!=null) {
			listener = null;
			// Releasing ends the client's requests for this context. After this, client is null,
			// so send() would throw a NullPointerException when it reaches the client.
			client.cancelRequests(context, false);
			client = null;
		}
	}
	
	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}
	
	public void cancelAll() {
		if (client!=null) {
			client.cancelRequests(context, false);
		}
	}
	
	public synchronized boolean send(RequestTask task, ResponseListener listener) {
		if (isNetworkAvailable(context)) {
			// A listener can veto a request by its id; the request is then neither sent nor
			// queued.
			if (listener!=null && !listener.accept(task.getRequestId())) {
				return false;
			}
			task.setContext(context);
			if (TextUtils.isEmpty(task.getUrl())) {
				// An empty task url falls back to baseUrl, which is null when the public
				// constructor is used.
				task.setUrl(baseUrl);
			}
			try {
				RequestParams request = task.buildRequest();
				PersistentCookieStore cookieStore = task.getCookieStore();
				if (cookieStore!=null) {
					client.setCookieStore(cookieStore);
				}
				// The request url, not the task url, is passed as the address to send to.
				return sendOrQueue(task.getRequestId(), task.getRequestUrl(), request, task.isCacheEnabled(), listener, false);
			} catch (Throwable t) {
				if (listener!=null) {
					listener.onError(50, t.getMessage());
				}
			}
		} else if (listener!=null) {
			// With no active connection nothing is queued; the listener gets onRetry so it can try
			// again later.
			listener.onRetry(task.getRequestId());
		}
		return false;
	}
	
	/** Sends the request now if none is running (or if forced), otherwise queues it. */
	final synchronized boolean sendOrQueue(int requestCode, String url, RequestParams request, boolean usePost, ResponseListener listener, boolean force) {
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("url is null!");
		}
		// force = true sends at once even while a request is marked as running; ResponseHandler
		// uses it to start the next queued request.
		if (force || pendingId==Integer.MIN_VALUE) {
			pendingId = requestCode;
			// Only one listener is stored at a time, so the callbacks of the running request go to
			// the listener of the most recently started request.
			this.listener = listener;
			if (usePost) {
				client.post(url, request, handler);
			} else {
				client.get(url, request, handler);
			}
			return true;
		} else {
			// Queued requests run in FIFO order, one at a time, as each one finishes.
			pendingRequests.add(new Object[] {requestCode, url, request, usePost, listener});
		}
		return false;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm!=null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info!=null) {
				return info.isAvailable() && info.isConnected();
			}
		}
		return false;
	}
	
	public static String buildUserAgent() {
		// same format as the default Dalvik user agent
		StringBuilder buffer = new StringBuilder(64);
		buffer.append("Dalvik/");
		buffer.append(System.getProperty("java.vm.version"));
		buffer.append(" (Linux; U; Android ");
		String version = Build.VERSION.RELEASE;
		// An empty release string is reported as "1.0".
		buffer.append(version.length() > 0 ? version : "1.0");
		// add the model for the release build
		if ("REL".equals(Build.VERSION.CODENAME)) {
			String model = Build.MODEL;
			if (model.length() > 0) {
				buffer.append("; ");
				buffer.append(model);
			}
		}
		String id = Build.ID;
		if (id.length() > 0) {
			buffer.append(" Build/");
			buffer.append(id);
		}
		buffer.append(")");
		return buffer.toString();
	}
}
