/*
 * Maps the server's XML reply into one object through Simple XML annotations. Every element and
 * attribute is optional, so absent int values stay 0 and absent objects stay null. read parses the
 * reply and, when an enc element is present, decrypts it and parses the inner document in its
 * place. getErrorMessage turns the error code into localized text from RallyUtil.getText, and the
 * getters expose the remaining fields to callers such as ServerConnection.
 */
package com.quavotro.rallycomputer.server;

import android.content.Context;
import android.util.Log;

import com.quavotro.lib.crypto.CryptoUtil;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.localization.Translations;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root
public class Response implements Translations
{
	/**
	 * Values of the result attribute; RESULT_OK is what ServerConnection checks for success.
	 */
	public static final int RESULT_ERROR = 0;
	public static final int RESULT_OK = 1;
	
	/**
	 * Values of the error element; an absent element leaves errorCode at 0, the same value as
	 * ERROR_SESSION_EXPIRED.
	 */
	public static final int ERROR_SESSION_EXPIRED = 0;
	public static final int ERROR_INVALID_LOGIN_FORMAT = 1;
	public static final int ERROR_INVALID_PASSWORD_FORMAT = 2;
	public static final int ERROR_INVALID_PARAMS = 3;
	public static final int ERROR_SESSION_NOT_EXISTS = 4;
	public static final int ERROR_INVALID_EMAIL_FORMAT = 5;
	public static final int ERROR_ACCESS_DENIED = 6;
	public static final int ERROR_SERVICE_UNAVAILABLE = 7;
	public static final int ERROR_SERVICE_TEMPORARILY_UNAVAILABLE = 8;
	public static final int ERROR_SERVER_DB = 9;
	public static final int ERROR_EMAIL_NOT_REGISTERED = 10;
	public static final int ERROR_SEND_MAIL = 11;
	public static final int ERROR_FAILED = 12;
	public static final int ERROR_INVALID_DATA = 13;
	public static final int ERROR_USER_BANNED = 14;
	public static final int ERROR_USER_NOT_ENABLED = 15;
	
	/**
	 * Apart from -1, each group of route, login, registration and trial codes sits in its own
	 * hundred; codes without a case in getErrorMessage fall to its generic text.
	 */
	public static final int ERROR_UPLOAD_ROUTE_UNKNOWN = -1;
	public static final int ERROR_UPLOAD_ROUTE_TO_BIG = 300;
	public static final int ERROR_UPLOAD_ROUTE_POSSIBLE_ATTACK = 301;
	public static final int ERROR_UPLOAD_ROUTE_PARTIALLY_UPLOADED = 302;
	public static final int ERROR_UPLOAD_ROUTE_NOT_SELECTED = 303;
	public static final int ERROR_UPLOAD_ROUTE_CURL_FAILED = 304;
	public static final int ERROR_UPLOAD_ROUTE_EXISTS = 305;
	
	public static final int ERROR_DOWNLOAD_ROUTE_NOT_FOUND = 400;
	public static final int ERROR_DOWNLOAD_ROUTE_DUPLICATE = 401;
	public static final int ERROR_DELETE_ROUTE = 402;
	public static final int ERROR_REGISTER_EMAIL_EXISTS = 600;
	public static final int ERROR_REGISTER_USER_NAME_EXISTS = 601;
	public static final int ERROR_REGISTER_SESSION = 602;
	public static final int ERROR_LOGIN_USER_NOT_EXISTS = 500;
	public static final int ERROR_LOGIN_INCORRECT_PASSWORD = 501;
	public static final int ERROR_LOGIN_SESSIONS = 502;
	public static final int ERROR_LOGIN_PROBLEM1 = 503;
	public static final int ERROR_LOGIN_PROBLEM2 = 504;
	public static final int ERROR_TRIAL_OFF = 700;
	public static final int ERROR_TRIAL_EXPIRED = 701;
	public static final int ERROR_TRIAL_ADD = 702;
	public static final int ERROR_TRIAL_TYPE_DISABLED = 703;
	public static final int ERROR_TRIAL_SESSION_ADD = 704;
	
	@Element(name="error", required=false)
	private int errorCode;
	
	@Element(name="uuid", required=false)
	private String uuid;
	
	@Element(name="userid", required=false)
	private String userId;
	
	@Attribute(required=false)
	private int request;
	
	@Attribute(required=false)
	private int result;
	
	@Element(required=false)
	private int type;	
	
	@Element(name="time_left", required=false)
	private int trialSecondsLeft;
	
	@Element(name="name", required=false)
	private String name;
	
	@Element(name="file_name", required=false)
	private String fileName;
	
	@ElementList(required=false)
    private ArrayList<Route> routes;
	
	@Element(required=false)
	private String data;
	
	@Element(required=false)
	private Version version;
	
	@Element(name="start_route_id", required=false)
	private int startRouteId;
	
	@Element(name="routes_total", required=false)
	private int routesTotalCount;
	
	/**
	 * Sent together with enc as an RSA-encrypted AES key; when it is missing, read uses
	 * RallyUtil.accountKey instead.
	 */
	@Element(required=false)
	private String key;
	
	/**
	 * AES-encrypted inner XML document; when it is set, the object returned by read is parsed from
	 * it and replaces this outer one.
	 */
	@Element(required=false)
	private String enc;
	
	/**
	 * Id/value pairs that ServerConnection.handleResponse applies by id.
	 */
	@ElementList(required=false)
	private ArrayList<ResponseItem> items;
	
	public Response()
	{}
	
	public int getRequest()
	{
		return(request);
	}
	
	public int getResult()
	{
		return(result);
	}
	
	public int getErrorCode()
	{
		return(errorCode);
	}
	
	public String getUserId()
	{
		return(userId);
	}
	
	public String getUuid()
	{
		return(uuid);
	}
	
	public int getType()
	{
		return(type);
	}
	
	public int getTrialSecondsLeft()
	{
		return(trialSecondsLeft);
	}
	
	public ArrayList<Route> getRoutes()
	{
		return(routes);
	}
	
	public String getData()
	{
		return(data);
	}
	
	public String getName()
	{
		return(name);
	}
	
	public String getFileName()
	{
		return(fileName);
	}
	
	public int getVersionCodeServer()
	{
		// Returns -1 when the reply has no version element.
		return(version != null ? version.getCodeServer() : -1);
	}
	
	public boolean isForceUpdate(int clientCode)
	{
		// True only when a version element exists, its code_client equals clientCode and
		// force_update is 1; e.g. code_client 40 with clientCode 41 gives false whatever
		// force_update says.
		return version != null && clientCode == version.getCodeClient() ? version.isForceUpdate() : false;
	}
	
	public Version getVersion()
	{
		return(version);
	}
	
	public int getStartRouteId()
	{
		return(startRouteId);
	}
	
	public int getRoutesTotalCount()
	{
		return(routesTotalCount);
	}
	
	public String getKey()
	{
		return(key);
	}
	
	public String getEnc()
	{
		return(enc);
	}
	
	public ArrayList<ResponseItem> getItems()
	{
		return(items);
	}
	
	/**
	 * Encrypted replies are parsed twice: the outer document supplies key and enc, and the
	 * decrypted text is parsed into a new Response. Any exception, including a null xml or a
	 * failed decryption, is logged and swallowed. The result is null if the first parse failed,
	 * but the outer, still-encrypted response if only the second step failed.
	 */
	public static Response read(Context context, String xml)
    {
		Response response = null;
		
    	try
		{
    		Serializer serializer = new Persister();
    		response = serializer.read(Response.class, xml);
    		
    		String key = response.getKey();
    		String enc = response.getEnc();
    		
    		// encrypted payload: decrypt with the sent key or the account key, then parse again
    		if(enc != null)
    		{
    			// rsaDecrypt with the private key recovers the AES key sent in key; without key,
    			// the shared account key is assumed.
    			if(key != null)		key = CryptoUtil.rsaDecrypt(RallyUtil.privateKey, key);
    			else				key = RallyUtil.accountKey;
    			
    			response = serializer.read(Response.class, CryptoUtil.aesDecrypt(key, enc));
    		}
		}
		catch(Throwable t)
		{
			Log.e(Response.class.getSimpleName(), "read:xml="+(xml != null ? xml : "null"), t);
		}
    	
    	return(response);
    }
	
	
	/**
	 * Expects a non-null response. Texts come from RallyUtil.getText by number; codes with no case
	 * fall to the generic text followed by ":" and the code, e.g. code 12 gives that text plus
	 * ":12".
	 */
	public static String getErrorMessage(Response response)
    {
    	StringBuffer sb = new StringBuffer();
    	
    	int errorCode = response.getErrorCode();
    	
    	switch(errorCode)
    	{
	    	case ERROR_SESSION_EXPIRED:
	    		
	    		sb.append(RallyUtil.getText(128));
	    		break;
	    	
	    	case ERROR_INVALID_LOGIN_FORMAT:
	    		
	    		sb.append(RallyUtil.getText(129));
	    		break;
	    		
	    	case ERROR_INVALID_PASSWORD_FORMAT:
	    		
	    		sb.append(RallyUtil.getText(130));
	    		break;
	    	
	    	case ERROR_INVALID_PARAMS:
	    	case ERROR_SESSION_NOT_EXISTS:
	    		
	    		sb.append(RallyUtil.getText(131));
	    		break;
	    		
	    	case ERROR_INVALID_EMAIL_FORMAT:
	    		
	    		sb.append(RallyUtil.getText(132));
	    		break;
	    		
	    	case ERROR_ACCESS_DENIED:
	    		
	    		sb.append(RallyUtil.getText(133));
	    		break;
	    	
	    	// Both service codes show the server-supplied data text verbatim; when data is absent,
	    	// StringBuffer appends the string "null".
	    	case ERROR_SERVICE_UNAVAILABLE:
	    	case ERROR_SERVICE_TEMPORARILY_UNAVAILABLE:
	    		
	    		sb.append(response.getData());
	    		break;
	    		
	    	case ERROR_EMAIL_NOT_REGISTERED:
	    		sb.append(RallyUtil.getText(171));
	    		break;
	    		
	    	case ERROR_UPLOAD_ROUTE_TO_BIG:
	    		
	    		sb.append(RallyUtil.getText(134)).append("(").append(RallyUtil.getText(141)).append(")");
	    		break;
	    		
	    	case ERROR_UPLOAD_ROUTE_EXISTS:
	    		
	    		sb.append(RallyUtil.getText(142));
	    		break;
	    		
	    	// Download errors append the numeric code in parentheses, e.g. 401 gives the download
	    	// text followed by "(401)".
	    	case ERROR_DOWNLOAD_ROUTE_NOT_FOUND:
	    	case ERROR_DOWNLOAD_ROUTE_DUPLICATE:
	    		
	    		sb.append(RallyUtil.getText(135)).append("(").append(errorCode).append(")");
	    		break;
	    	
	    	case ERROR_UPLOAD_ROUTE_PARTIALLY_UPLOADED:
	    	case ERROR_UPLOAD_ROUTE_NOT_SELECTED:
	    	case ERROR_UPLOAD_ROUTE_CURL_FAILED:
	    	case ERROR_UPLOAD_ROUTE_UNKNOWN:
	    	case ERROR_UPLOAD_ROUTE_POSSIBLE_ATTACK:
	    		sb.append(RallyUtil.getText(134)).append("(").append(errorCode).append(")");
	    		break;
	    		
	    	case ERROR_USER_BANNED:
	    		
	    		sb.append(RallyUtil.getText(145));
	    		break;
	    		
	    	case ERROR_USER_NOT_ENABLED:
	    		
	    		sb.append(RallyUtil.getText(144));
	    		break;
	    		
	    	case ERROR_LOGIN_USER_NOT_EXISTS:
	    		
	    		sb.append(RallyUtil.getText(143));
	    		break;
	    		
	    	// Shares its text with ERROR_INVALID_PASSWORD_FORMAT.
	    	case ERROR_LOGIN_INCORRECT_PASSWORD:
	    		
	    		sb.append(RallyUtil.getText(130));
	    		break;
	    		
	    	case ERROR_REGISTER_EMAIL_EXISTS:
	    		sb.append(RallyUtil.getText(146));
	    		break;
	    		
	    	case ERROR_REGISTER_USER_NAME_EXISTS:
	    		sb.append(RallyUtil.getText(147));
	    		break;
	    		
    		default:
    			sb.append(RallyUtil.getText(140)).append(":").append(errorCode);
    	}
    	
    	return(sb.toString());
    }
}
