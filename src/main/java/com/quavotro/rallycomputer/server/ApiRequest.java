/*
 * Turns a numeric request id and its positional string array into the form fields and endpoint of
 * one server call, on top of RequestTask, which supplies requestId, urlParams, url and context.
 * buildRequest picks the field layout for the id. For every id except status and terms, it first
 * adds a shared "key" field through addKeyParam, then encrypts most values with AES under
 * RallyUtil.accountKey. getRequestUrl appends the endpoint path for the same id to the base url.
 * The RSA-encrypted key is computed once and kept in a static field that all instances share.
 */
package com.quavotro.rallycomputer.server;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.quavotro.lib.net.RequestTask;
import com.quavotro.lib.crypto.CryptoUtil;
import com.quavotro.rallycomputer.localization.RallyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Builds the POST parameters for each numeric API request id, and the URL it is sent to.
 */
public class ApiRequest extends RequestTask
{
	/**
	 * Cached RSA encryption of RallyUtil.responseKey under RallyUtil.accountKey; once set, every
	 * later request reuses it, and it is recomputed only when it is null or empty again.
	 */
	public static String encryptionKey = null;
	
	public ApiRequest(Context context, String url, int id, String[] params)
    {
    	super(context, id, url, params);
    }
	
	/**
	 * Adds the "key" field only when both RallyUtil keys are non-empty and param exists; otherwise
	 * the request goes out without it and nothing is thrown for the missing keys.
	 */
	private static void addKeyParam(RequestParams param) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		if(TextUtils.isEmpty(RallyUtil.responseKey) == false && TextUtils.isEmpty(RallyUtil.accountKey) == false && param != null)
		{
			if(TextUtils.isEmpty(encryptionKey)) encryptionKey = CryptoUtil.encryptRsa(RallyUtil.responseKey, RallyUtil.accountKey);
			param.add("key", encryptionKey);
		}
	}
	
	@Override
	public RequestParams buildRequest() throws FileNotFoundException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// Stays null when urlParams is null or empty, so such a request carries no parameters at
		// all; an id without a case below yields an empty RequestParams instead.
		RequestParams param = null;
		
		if(urlParams != null && urlParams.length > 0)
		{
			param = new RequestParams();
			
			switch(requestId)
			{
				// Needs at least two params, the version code and the language id; the third, sent
				// as key1, is optional and skipped when absent or empty. Status values go out
				// unencrypted and without the key field.
				case 200: // status
					
					param.add("vcode", urlParams[0]);
					param.add("lng", urlParams[1]);
					
					if(urlParams.length > 2 && TextUtils.isEmpty(urlParams[2]) == false)
					{
						param.add("key1", urlParams[2]);
					}
					break;
					
				case 201: // login
				{
					addKeyParam(param);
					
					// The position in urlParams fixes each field: here [0] fills username and [1]
					// password, both encrypted with accountKey after the key field has been added.
					param.add("username", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.add("password", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					break;
				}
					
				case 202: // register
				{
					addKeyParam(param);
					
					param.add("username", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.add("password", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					param.add("email", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[2]));
					param.add("lng", urlParams[3]);
	            
					break;
				}
					
				case 203: // reset password
				{
					addKeyParam(param);
					
					param.add("email", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.add("lng", urlParams[1]);
	            
					break;
				}
					
				case 204: // route list
				{
					addKeyParam(param);
					
					param.add("user_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.add("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					param.add("start_route_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[2]));
					param.add("limit", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[3]));
					break; 
				}
						
				case 205: // route upload
				{
					addKeyParam(param);
					
	            	// Upload uses the put(...) form instead of add(...), because it carries a file
	            	// part.
	            	param.put("user_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
	            	param.put("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
	            	param.put("name", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[2]));
	            	
	            	// A path starting with "/" is sent as a File; any other value is opened
	            	// through RallyUtil.openFileForRead with the context and sent with the
	            	// location itself as the part name.
	            	String fileLocation = urlParams[3];
	            	if(fileLocation.startsWith("/"))
	    		    {
	            		param.put("file", new File(fileLocation));
	    		    }
	            	else
	            	{
	            		param.put("file", RallyUtil.openFileForRead(context, fileLocation), fileLocation);
	            	}
	            	
	            	param.put("time", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[4]));
	            	
					break; 
				}
					
				case 206: // route download
				{
					addKeyParam(param);
					
					param.add("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.add("route_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					break;
				}
					
				case 207: // route delete
				{
					addKeyParam(param);
					
					param.add("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.add("route_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					break;
				}
					
				case 208: // trial time
				{
					addKeyParam(param);
					
					// type here, like lng and public elsewhere, goes out as plain text while the
					// other fields are encrypted.
					param.add("type", urlParams[0]);
					param.add("email", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					break;
				}
					
				case 209: // logout
				{
					addKeyParam(param);
					
					param.add("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					break;
				}
					
				// Terms only need the language and, like status, are sent without the key field.
				case 210: // terms
				{
					param.add("lng", urlParams[0]);
					break;
				}
					
				case 211: // purchase verification
				{
					addKeyParam(param);
	        		
					param.add("email", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.add("data", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					param.add("sig", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[2]));
	            
					break;
				}
					
				case 212: // route settings
				{
					addKeyParam(param);
					
					param.add("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.add("route_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					param.add("public", urlParams[2]);
					break; 
				}
					
				case 213: // set new password
				{
					addKeyParam(param);
					
					param.add("email", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.add("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					param.add("password", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[2]));
					break;
				}
					
				default:
					break;
			}
		}
		
		return(param);
	}
	
	@Override
	public String getRequestUrl()
	{
		// Returns null for any id without a case; the path is appended to url as is, so url must
		// already end with a separator, e.g. a base ending in "/" plus id 201 gives that base
		// followed by "users/login.php".
		String cacheKey = null;
		
		switch(requestId)
		{
			case 200:
				cacheKey = url + "server/status.php";
				break;
				
			// Requesting a reset and setting the new password share one endpoint; they differ only
			// in the fields buildRequest adds (email and lng versus email, uuid and password).
			case 203:
			case 213:
				cacheKey = url + "users/reset_password.php";
             	break;
            	
			case 201:
				cacheKey = url + "users/login.php";
             	break;
            	
			case 202:
				cacheKey = url + "users/register.php";
             	break;
            	
			case 204:
				cacheKey = url + "routes/get_routes.php";
             	break;
            	
			case 205:
				cacheKey = url + "routes/upload_route.php";
            	break;
            	
			case 206:
				cacheKey = url + "routes/get_route.php";
             	break;
            	
			case 207:
				cacheKey = url + "routes/delete_route.php";
             	break;
            	
			case 208:
				cacheKey = new StringBuilder().append(url).append("users/get_trial_time.php").toString();
             	break;
            	
			case 210:
				cacheKey = url + "terms.php";
				break;
				
			case 209:
				cacheKey = url + "users/logout.php";
				break;
				
			case 211:
				cacheKey = new StringBuilder().append(url).append("payments/verify_purchase.php").toString();
				break;
				
			case 212:
				cacheKey = url + "routes/set_route.php";
             	break;
		}
		
		return(cacheKey);
	}
}
