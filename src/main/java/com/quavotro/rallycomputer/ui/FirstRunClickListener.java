/*
 * When the network is available, starts the first-run step that matches
 * ServerConnection.loginState; without a network it shows an error.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

import com.quavotro.lib.net.NetworkClient;
import com.quavotro.rallycomputer.server.ServerConnection;

class FirstRunClickListener implements View.OnClickListener {
	final FirstRunActivity activity;
	
	FirstRunClickListener(FirstRunActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		if (NetworkClient.isNetworkAvailable(activity.dialogs.getActivity())) {
			switch (ServerConnection.loginState) {
				// Any state other than 2, including unknown values, connects to the server; state
				// 2 goes on to the billing check.
				default:
				case 0:
				case 1: {
					activity.connectServer(true);
					break;
				}
					
				case 2: {
					activity.checkBilling(false);
					break;
				}
			}
		} else {
			activity.dialogs.dismissProgressAndShowError();
		}
	}
}
