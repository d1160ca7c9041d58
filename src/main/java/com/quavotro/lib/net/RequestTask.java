package com.quavotro.lib.net;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Describes a single request. NetworkClient fills in the context and, when url is empty, its base
 * url before it calls buildRequest.
 */
public abstract class RequestTask {
	protected Context context;
	
	protected int requestId;
	protected String url;
	protected String[] urlParams;

	protected boolean cacheEnabled;
	
	/**
	 * The context given here is replaced by the client's context when the task is sent.
	 */
	public RequestTask(Context context, int requestId, String url, String[] urlParams) {
		this.context = context;
		this.requestId = requestId;
		this.url = url;
		this.urlParams = urlParams;
	}
	
	/** Build request parameter if necessary */
	public abstract RequestParams buildRequest() throws FileNotFoundException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException;
	
	/** Returns the address the request is sent to */
	public abstract String getRequestUrl();
	
	/** Optional cookie store applied to the client before sending; null by default */
	public PersistentCookieStore getCookieStore() {
		return null;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public int getRequestId() {
		return requestId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * When true the request is sent as a POST, otherwise as a GET; it is false unless set.
	 */
	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}
}
