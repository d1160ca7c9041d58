/*
 * Runs the status check against the server and applies its reply to shared app state.
 * requestStatus sends request 200 through NetworkClient, with this object as the listener. accept
 * clears the previous response and may show a cancellable progress dialog, onSuccess parses the
 * body, and onFinish passes a parsed status reply to handleResponse. handleResponse updates
 * settings and keys and reports loginState to the ResultListener. The static loginState and
 * updateChecked are shared across instances until reset() clears them.
 */
package com.quavotro.rallycomputer.server;

import android.text.TextUtils;

import com.quavotro.lib.net.NetworkClient;
import com.quavotro.lib.net.ResponseListener;
import com.quavotro.lib.license.LicenseManager;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.ui.DialogController;

import org.apache.http.Header;

public class ServerConnection extends ResponseListener
{
	/**
	 * Set to 2 after a successful status reply, 1 after ERROR_SERVICE_TEMPORARILY_UNAVAILABLE, and
	 * 0 after ERROR_SERVICE_UNAVAILABLE or reset(); other error codes leave it unchanged.
	 */
	public static int loginState = 0;
	
	public static boolean updateChecked = false;
	
	/**
	 * requesting blocks a second status request while one is in flight; showErrors decides whether
	 * progress and error UI is shown.
	 */
	private boolean requesting, showErrors;
	private Response response;
	private DialogController ui;
	private ResultListener listener;
	
	NetworkClient httpClient;
	
	public ServerConnection(DialogController uiController, ResultListener listener)
	{
		ui = uiController;
		this.listener = listener;
		
		httpClient = new NetworkClient(ui.getActivity());
	}
	
	public void requestStatus(boolean showErrors)
	{
		this.showErrors = showErrors;
		// Skipped silently once a status reply has been fully handled in this process, until
		// reset(); showErrors is still updated even then.
		if(!requesting && !updateChecked)
		{
			requesting = true;
			ApiRequest request = new ApiRequest(ui.getActivity(), RallyUtil.websiteUrl, 200, new String[]{String.valueOf(RallyUtil.appVersionCode)
					,String.valueOf(RallyUtil.languageId), RallyUtil.publicKey});
			request.setCacheEnabled(true);
			httpClient.send(request, this);
		}
	}
	
	//HTTP request callbacks
	
	@Override
	public boolean accept(int requestId)
	{
		response = null;
		
		if(showErrors)
		{
			ui.showProgressDialog(new CancelRequestsCallback(this));
		}
		
		return true;
	}
	
	@Override
	public void onStart(int requestId)
	{}
	
	@Override
	public void onProgress(int requestId, int received, int total)
	{}
	
	@Override
	public void onSuccess(int requestId, int statusCode, Header[] headers, byte[] responseContent)
	{
		requesting = false;
		
		ui.dismissProgress();
		
		// Decoded with the platform default charset.
		String xml = new String(responseContent);
		response = Response.read(ui.getActivity(), xml);
		
		if(response == null && showErrors)
		{
			ui.showLongToast(RallyUtil.getText(140));
		}
	}
	
	@Override
	public void onFailure(int requestId, int statusCode, Header[] headers, byte[] responseContent, Throwable error)
	{
		ui.dismissProgress();
		requesting = false;
		
		switch(requestId)
		{
			case 200: // status request
				
				if(showErrors)
				{
					ui.showRequestError(statusCode);
				}
				// Reports state 0 with the HTTP status in parentheses, e.g. 404 gives " (404)".
				listener.onResult(0, " ("+statusCode+")");
				break;
				
			default: break;
		}
	}
	
	@Override
	public void onFinish(int requestId)
	{
		if(response != null)
		{
			switch(requestId)
			{
				case 200: // status request
					
					handleResponse(response);
					break;
					
				default:
					break;
			}
		}
	}
	
	@Override
	public void onRetry(int requestId)
	{
		if(showErrors)
		{
			ui.dismissProgressAndShowError();
		}
	}
	
	@Override
	public void onError(int requestId, String errorMessage)
	{
		requesting = false;
		
		if(showErrors)
		{
			if(!TextUtils.isEmpty(errorMessage))	ui.showErrorMessage(errorMessage);
			else									ui.showErrorCode(requestId);
		}
	}
	
	// ----- handle the response
	
	private void handleResponse(Response response)
	{
		if(response.getResult() == Response.RESULT_OK)
		{
			// On a forced update it calls verifyPurchases and returns before updateChecked is set
			// and before the listener is called, so the next requestStatus asks again.
			loginState = 2;
			
			if(response.isForceUpdate(RallyUtil.appVersionCode))
			{
				ui.verifyPurchases();
				return;
			}
			else
			{
				if(RallyUtil.fullVersion)	RallyUtil.removePref("kfu");
			}
			
			int serverVersion = response.getVersionCodeServer();
			if(serverVersion > RallyUtil.appVersionCode)
			{
				ui.showLongToast(RallyUtil.getText(112));
			}
			
			// Item ids choose what to update: 0 is the support email, 1 and 2 are license modes
			// (Integer.MIN_VALUE when unparsable), 3 is the response key and 4 is the push key.
			// Strings are stored only when non-empty and changed, and other ids are ignored.
			for(ResponseItem item : response.getItems())
			{
				switch(item.getId())
				{
					case 0:
						
						String string = item.getValue();
						if(!TextUtils.isEmpty(string) && !string.equals(RallyUtil.supportEmail))
						{
							RallyUtil.supportEmail = string;
							RallyUtil.setPrefString("kes", RallyUtil.supportEmail);
						}
						
						break;
						
					case 1:
						
						LicenseManager.MODE_ONLINE = item.getValueInt();
						break;
						
					case 2:
						
						LicenseManager.MODE_OFFLINE = item.getValueInt();
						break;
						
					case 3:
						
						string = item.getValue();
						if(!TextUtils.isEmpty(string) && !string.equals(RallyUtil.responseKey))
						{
							RallyUtil.responseKey = string;
							RallyUtil.setSecurePref("krpuse", RallyUtil.responseKey, 2);
						}
						
						break;
						
					case 4:

						string = item.getValue();
						if(!TextUtils.isEmpty(string) && !string.equals(RallyUtil.pushKey))
						{
							RallyUtil.pushKey = string;
							RallyUtil.setSecurePref("kpush", RallyUtil.pushKey, 2);
						}
						
						break;
				}
			}
			
			updateChecked = true;
		}
		else
		{
			switch(response.getErrorCode())
			{
				case Response.ERROR_SERVICE_UNAVAILABLE:
					
					loginState = 0;
					break;
					
				case Response.ERROR_SERVICE_TEMPORARILY_UNAVAILABLE:
					
					loginState = 1;
					break;
			}
		}
		
		// data is null unless the reply carried a data element.
		listener.onResult(loginState, response.getData());
	}
	
	public static void reset()
	{
		updateChecked = false;
		loginState = 0;
	}
}
