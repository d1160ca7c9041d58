package com.quavotro.rallycomputer.server;

import android.content.Context;
import android.text.TextUtils;

import com.b.a.a.l;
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
 * Builds the POST parameters for each numeric API request id, and the URL used as its cache key.
 */
public class ApiRequest extends RequestTask
{
	/**
	 * RSA-encrypted account key cached for the whole process, so it is computed only once; it is
	 * not cleared when responseKey changes.
	 */
	public static String encryptionKey = null;
	
	public ApiRequest(Context context, String url, int id, String[] params)
    {
    	super(context, id, url, params);
    }
	
	private static void addKeyParam(l param) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// The key is added only after the status reply has supplied responseKey; until then,
		// requests go out without it.
		if(TextUtils.isEmpty(RallyUtil.responseKey) == false && TextUtils.isEmpty(RallyUtil.accountKey) == false && param != null)
		{
			if(TextUtils.isEmpty(encryptionKey)) encryptionKey = CryptoUtil.encryptRsa(RallyUtil.responseKey, RallyUtil.accountKey);
			param.b("key", encryptionKey);
		}
	}
	
	@Override
	public l buildRequest() throws FileNotFoundException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		l param = null;
		
		// With no params, null is returned even for known ids, so e.g. a terms request needs at
		// least the language.
		if(urlParams != null && urlParams.length > 0)
		{
			param = new l();
			
			switch(requestId)
			{
				// urlParams must hold at least two entries here; a third one, if present and
				// non-empty, is sent as key1.
				case 200: // status
					
					param.b("vcode", urlParams[0]);
					param.b("lng", urlParams[1]);
					
					// The status request is sent unencrypted, since accountKey may not be known
					// yet.
					if(urlParams.length > 2 && TextUtils.isEmpty(urlParams[2]) == false)
					{
						param.b("key1", urlParams[2]);
					}
					break;
					
				case 201: // login
				{
					addKeyParam(param);
					
					param.b("username", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.b("password", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					break;
				}
					
				case 202: // register
				{
					addKeyParam(param);
					
					param.b("username", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.b("password", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					param.b("email", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[2]));
					param.b("lng", urlParams[3]);
	            
					break;
				}
					
				case 203: // reset password
				{
					addKeyParam(param);
					
					param.b("email", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.b("lng", urlParams[1]);
	            
					break;
				}
					
				case 204: // route list
				{
					addKeyParam(param);
					
					param.b("user_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.b("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					param.b("start_route_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[2]));
					param.b("limit", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[3]));
					break; 
				}
						
				case 205: // route upload
				{
					addKeyParam(param);
					
	            	// Upload uses the a(...) form instead of b(...), because it carries a file
	            	// part.
	            	param.a("user_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
	            	param.a("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
	            	param.a("name", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[2]));
	            	
	            	String fileLocation = urlParams[3];
	            	// An absolute path is read straight from disk; anything else is opened through
	            	// RallyUtil as an app-relative name.
	            	if(fileLocation.startsWith("/"))
	    		    {
	            		param.a("file", new File(fileLocation));
	    		    }
	            	else
	            	{
	            		param.a("file", RallyUtil.openFileForRead(context, fileLocation), fileLocation);
	            	}
	            	
	            	param.a("time", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[4]));
	            	
					break; 
				}
					
				case 206: // route download
				{
					addKeyParam(param);
					
					param.b("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.b("route_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					break;
				}
					
				case 207: // route delete
				{
					addKeyParam(param);
					
					param.b("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.b("route_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					break;
				}
					
				case 208: // trial time
				{
					addKeyParam(param);
					
					// The trial type is sent in plain text, while the email is encrypted.
					param.b("type", urlParams[0]);
					param.b("email", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					break;
				}
					
				case 209: // logout
				{
					addKeyParam(param);
					
					param.b("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					break;
				}
					
				case 210: // terms
				{
					param.b("lng", urlParams[0]);
					break;
				}
					
				case 211: // purchase verification
				{
					addKeyParam(param);
	        		
					param.b("email", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.b("data", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					param.b("sig", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[2]));
	            
					break;
				}
					
				case 212: // route settings
				{
					addKeyParam(param);
					
					param.b("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.b("route_id", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					// The public flag is sent in plain text.
					param.b("public", urlParams[2]);
					break; 
				}
					
				case 213: // set new password
				{
					addKeyParam(param);
					
					param.b("email", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[0]));
					param.b("uuid", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[1]));
					param.b("password", CryptoUtil.encryptAes(RallyUtil.accountKey, urlParams[2]));
					break;
				}
					
				default:
					break;
			}
		}
		
		return(param);
	}
	
	@Override
	public String getCacheKey()
	{
		// Each id maps to its endpoint path under url; ids 203 and 213 share the reset-password
		// endpoint. An unknown id gives null.
		String cacheKey = null;
		
		switch(requestId)
		{
			case 200:
				cacheKey = new StringBuilder().append(url).append("server/status.php").toString();
				break;
				
			case 203:
			case 213:
				cacheKey = new StringBuilder().append(url).append("users/reset_password.php").toString();
             	break;
            	
			case 201:
				cacheKey = new StringBuilder().append(url).append("users/login.php").toString();
             	break;
            	
			case 202:
				cacheKey = new StringBuilder().append(url).append("users/register.php").toString();
             	break;
            	
			case 204:
				cacheKey = new StringBuilder().append(url).append("routes/get_routes.php").toString();
             	break;
            	
			case 205:
				cacheKey = new StringBuilder().append(url).append("routes/upload_route.php").toString();
            	break;
            	
			case 206:
				cacheKey = new StringBuilder().append(url).append("routes/get_route.php").toString();
             	break;
            	
			case 207:
				cacheKey = new StringBuilder().append(url).append("routes/delete_route.php").toString();
             	break;
            	
			case 208:
				cacheKey = new StringBuilder().append(url).append("users/get_trial_time.php").toString();
             	break;
            	
			case 210:
				cacheKey = new StringBuilder().append(url).append("terms.php").toString();
				break;
				
			case 209:
				cacheKey = new StringBuilder().append(url).append("users/logout.php").toString();
				break;
				
			case 211:
				cacheKey = new StringBuilder().append(url).append("payments/verify_purchase.php").toString();
				break;
				
			case 212:
				cacheKey = new StringBuilder().append(url).append("routes/set_route.php").toString();
             	break;
		}
		
		return(cacheKey);
	}
}
