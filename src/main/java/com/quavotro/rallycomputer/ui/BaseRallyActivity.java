/*
 * Shared base activity that builds its billing, license and server helpers lazily, on first use,
 * and reacts to their callbacks. checkBilling creates the purchase manager with this activity as
 * its callback, and onItemsUpdated drives the flow. It records ownership into RallyUtil flags and
 * enables subscription items only when the app is unlocked. Locked installs then get a license
 * check or the shop prompt; unlocked ones get a purchase restore or a silent server status
 * request. setEnabled gates license checks, and onDestroy releases billing and dialogs.
 */
package com.quavotro.rallycomputer.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

import com.actionbarsherlock.app.SherlockActivity;
import com.quavotro.lib.net.NetworkClient;
import com.quavotro.lib.license.LicenseListener;
import com.quavotro.lib.license.LicenseManager;
import com.quavotro.lib.purchase.PurchaseCallbacks;
import com.quavotro.lib.purchase.PurchaseManager;
import com.quavotro.lib.purchase.Subscription;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.localization.Translations;
import com.quavotro.rallycomputer.server.ResultListener;
import com.quavotro.rallycomputer.server.ServerConnection;

import java.util.ArrayList;

public class BaseRallyActivity extends SherlockActivity
		implements PurchaseCallbacks, LicenseListener, Translations, ResultListener {

	protected DialogController dialogs;
	public PurchaseManager billing;
	public LicenseManager locationHelper;
	public ServerConnection server;
	protected boolean enabled = true;


	@Override
	public void onResume() {
		super.onResume();

		// RallyUtil is set up only while its preferences are still null, so later resumes reuse
		// the existing state.
		if (RallyUtil.preferences == null)
			RallyUtil.initialize(dialogs.getActivity());
	}


	public void hideTitleBar () {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}


	/**
	 * The server connection is created once and reused; showMessages is passed through to each
	 * status request.
	 */
	public void connectServer (boolean showMessages) {
		if (server == null)
			server = new ServerConnection(dialogs, this);

		server.requestStatus(showMessages);
	}


	@Override
	public void onResult(int action, String message) {};


	/**
	 * The purchase manager is created only on the first call; later calls only change its active
	 * mode.
	 */
	public void checkBilling (boolean productsOnly) {
		if (billing == null)
			billing = new PurchaseManager(RallyUtil.getSubscriptionProducts(), dialogs, this);

		billing.setActive(productsOnly);
	}


	public void setEnabled (boolean enable) {
		this.enabled = enable;
	}


	/**
	 * While disabled, no license check runs. The license manager is created once, with this
	 * activity as its listener.
	 */
	public void showLocation (int errorCode) {
		if (!enabled) return;

		if (locationHelper == null) {
			locationHelper = new LicenseManager(dialogs);
			locationHelper.setListener(this);
		}
		
		locationHelper.checkLicense(errorCode);
	}


	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (billing != null)
			billing.handleActivityResult(requestCode, resultCode, data);
	}


	public void cancel() {
		setResult(Activity.RESULT_CANCELED);
		super.finish();
	}


	public void confirm() {
		setResult(Activity.RESULT_OK);
		super.finish();
	}
	
	
	/**
	 * Besides returning whether the unlock product is owned, this stores the answer in
	 * RallyUtil.debugMode. billing must already exist, so checkBilling has to run first.
	 */
	public boolean isUnlocked () {
		return RallyUtil.debugMode = billing.isProductOwned("rallycomputer.unlock");
	}




	/**
	 * Also stores the answer in RallyUtil.notificationsEnabled, and likewise needs billing to
	 * exist.
	 */
	public boolean hasPurchases() {
		return RallyUtil.notificationsEnabled = billing.hasActiveSubscription();
	}


	/**
	 * Only subscription items are switched; other items keep their state.
	 */
	public void updateItems(boolean enable) {
		for (Subscription item : billing.getItems()) {
			if (item.isSubscription())
				item.setEnabled(enable);
		}
	}


	// #region "Callback implementations"

	@Override
	public void onItemsUpdated(ArrayList<Subscription> items) {
		dialogs.dismissProgress();

		boolean isUnlocked = isUnlocked();
		boolean hasPurchases = hasPurchases();
		boolean hasNetwork = NetworkClient.isNetworkAvailable(dialogs.getActivity());

		// Subscription items follow the unlock state, so a locked install sees them disabled.
		updateItems(isUnlocked);

		// When locked and online, a license check runs with code 1. When locked and offline, the
		// shop prompt appears only after the trial has expired. When unlocked, not on first run
		// and online, purchases are restored if the update check is done and loginState is 2;
		// otherwise server status is requested without messages.
		if (isUnlocked == false) {
			if (hasNetwork) {
				showLocation(1);
			} else if (RallyUtil.isTrialExpired()) {
				dialogs.showShopPrompt();
			}
		} else if (!RallyUtil.firstRun && hasNetwork) {
			if (ServerConnection.updateChecked && ServerConnection.loginState == 2)
				billing.restorePurchases();
			else
				connectServer(false);
		}
	}


	@Override
	public void onItemUpdated(Subscription updatedItem) {
		RallyUtil.debugMode = billing.isProductOwned("rallycomputer.unlock");
		RallyUtil.notificationsEnabled = billing.hasActiveSubscription();

		updateItems(RallyUtil.debugMode);
	}


	@Override
	public void onError(int responseCode, String extra) {
		dialogs.dismissProgress();

		// Response code 21 ends quietly once the progress dialog is closed; every other code falls
		// back to the license check.
		if (responseCode != 21)
			showLocation(1);
	}


	@Override
	public void onError(int error, Object data) {
	}


	@Override
	public void onTrialTick(long millisLeft) {}


	@Override
	public void onExpired() {
		dialogs.showShopPrompt();
	}


	@Override
	protected void onDestroy () {
		// Billing is disposed before the dialogs are dismissed, and both happen before the
		// superclass teardown.
		if (billing != null)
			billing.dispose();

		if (dialogs != null)
			dialogs.dismissDialogs();

		super.onDestroy();
	}
	
	
	
	public static String getLocalizedString (int textId) {
		return RallyUtil.getText(textId);
	}

}
