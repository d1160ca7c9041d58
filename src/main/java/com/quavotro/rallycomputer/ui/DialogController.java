package com.quavotro.rallycomputer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavotro.lib.net.NetworkClient;
import com.quavotro.lib.net.ResponseListener;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.localization.Translations;

import java.util.ArrayList;

public class DialogController implements Translations {

	private ProgressDialog progressDialog;
	AlertDialog dialog;

	private static View authView;
	static EditText authNameField;
	static EditText authPasswordField;
	static EditText authRetypeField;
	String authName = "";
	String authPassword = "";
	String authPasswordRetype = "";
	String selectedAccount;
	int selectedAccountIndex;
	
	final Activity activity;

	public DialogController(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	// dismiss all dialogs
	public void dismissDialogs() {
		if (progressDialog != null) progressDialog.dismiss();
		progressDialog = null;
		if (dialog != null) dialog.dismiss();
	}

	public boolean isMainActivity() {
		return activity != null && activity instanceof MainActivity;
	}

	/**
	 * Redirects to the first run activity unless it is already the current one.
	 */
	public boolean redirectToFirstRun() {
		if (!(activity instanceof FirstRunActivity)) {
			// redirect
			final Intent intent = new Intent(activity, FirstRunActivity.class);
			activity.startActivityForResult(intent, 1979);
			return true;
		}
		return false;
	}
	
	
	/* R A W   M E S S A G E   D I A L O G S */
	
	/**
	 * Shows an info dialog whose second button opens the shop help page.
	 */
	public void showInfoDialog() {
		showButtonDialog(getText(28), getText(122), new String[] { "OK",
				getText(10) }, new OpenShopHelpCallback(this));
	}

	/**
	 * Displays a dialog to choose one of the available accounts.
	 * 
	 * @param callback Callback attached to the dialog buttons.
	 */
	public void showAccountChooser(final Callback callback) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		final View spinnerLayout = RallyUtil.inflateLayout(this.activity, R.layout.view_title_dropdown);

		// setup spinner title
		final TextView tvTitle = (TextView) spinnerLayout.findViewById(R.id.tvTitleDropDown);
		tvTitle.setText(getText(153) + ":");

		// setup spinner
		final ArrayList<String> accounts = RallyUtil.getGoogleAccounts(this.activity);
		final Spinner spinner = (Spinner) spinnerLayout.findViewById(R.id.spinnerTitleDropDown);
		spinner.setAdapter(new ArrayAdapter<>(this.activity,
				android.R.layout.simple_spinner_dropdown_item, accounts));
		spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, accounts));
		
		// setup view
		builder.setView(spinnerLayout);
		builder.setPositiveButton("OK", null);
		builder.setNegativeButton(getText(31), null);

		this.dialog = builder.create();

		// handle onShow
		this.dialog.setOnShowListener(new ConfirmDialogShowListener(this, callback));

		// show
		this.dialog.show();
	}

	public void showMessage(final String text) {
		showTitledMessage(getText(28), text);
	}

	public void showTitledMessage(final String title, final String text) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
		if (!TextUtils.isEmpty(title)) alert.setTitle(title);
		alert.setMessage(text);
		alert.setPositiveButton("OK", null);
		this.dialog = alert.show();
	}

	/**
	 * Shows a simple info dialog with the given text.
	 * 
	 * @param text
	 * @param callback
	 */
	public void showMessageWithCallback(final String text, final Callback callback) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
		alert.setCancelable(false);
		alert.setTitle(getText(28));
		alert.setMessage(text);
		alert.setPositiveButton("OK", null);

		this.dialog = alert.create();

		this.dialog.setOnShowListener(new OkDialogShowListener(this, callback));

		this.dialog.show();
	}

	public void showTerms(final Callback acceptCallback) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
		dialogBuilder.setTitle(getText(119));

		// set web view
		final View view = RallyUtil.inflateLayout(this.activity, R.layout.view_terms);
		dialogBuilder.setView(view);

		// setup buttons
		dialogBuilder.setPositiveButton(getText(120), null);
		dialogBuilder.setNegativeButton(getText(31), null);

		// show dialog
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pbTerms);
		final WebView webView = (WebView) view.findViewById(R.id.wvTerms);
		this.dialog = dialogBuilder.create();
		webView.setWebViewClient(new TermsWebViewClient(this, progressBar));

		this.dialog.setOnShowListener(new TermsDialogShowListener(this, webView, acceptCallback));
		this.dialog.show();
	}
	
	public void showToastId(final int id) {
		RallyUtil.showToastRes(this.activity, id);
	}

	public void showToast(final String text) {
		RallyUtil.showToast(this.activity, text);
	}

	public void showLongToast(final String text) {
		RallyUtil.showToastWithDuration(this.activity, text, true);
	}

	public void dismissProgressAndShowError() {
		// cancel the progess dialog first
		dismissProgress();

		// then display the error message
		RallyUtil.showToast(this.activity, getText(43));
	}

	public void showErrorMessage(final String message) {
		if (!TextUtils.isEmpty(message)) showLongToast(message);
		else showToastId(76);
	}

	public void showErrorCode(final int errorCode) {
		showLongToast(getText(76) + " (" + errorCode + ")");
	}

	public void showRetryMessage() {
		RallyUtil.showToast(this.activity, getText(46));
	}

	public void showRequestError(final int errorCode) {
		showLongToast(getText(46) + " (" + errorCode + ")");
	}

	/**
	 * Displays a simple two-button dialog based on the AlertDialog builder.
	 */
	public void showYesNoDialog(final String message, final Callback callback) {
		showOptionsDialog(message, new String[] { getText(29), getText(30) }, callback);
	}

	/**
	 * Displays a simple question dialog based on the AlertDialog builder.
	 */
	private void showQuestionDialog(final Callback onResultCallback) {
		showButtonDialog(getText(28), getText(111), new String[] {
				getText(41), getText(80) }, onResultCallback);
	}
	
	/**
	 * Displays a simple dialog with the given buttons based on the AlertDialog builder.
	 */
	public AlertDialog showOptionsDialog(final String message, final String[] buttonTexts, final Callback callback) {
		return showButtonDialog(getText(27), message, buttonTexts, callback);
	}

	/**
	 * Displays a simple dialog with two or three options based on the AlertDialog builder.
	 */
	public AlertDialog showButtonDialog(final String title, final String message,
			final String[] buttonTexts, final Callback callback) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
		if (!TextUtils.isEmpty(title)) alert.setTitle(title);
		if (!TextUtils.isEmpty(message)) alert.setMessage(message);
		alert.setCancelable(false);
		alert.setPositiveButton(buttonTexts[0], null);
		alert.setNegativeButton(buttonTexts[1], null);

		// use buttons texts for button 3, too
		if (buttonTexts.length == 3) alert.setNeutralButton(buttonTexts[2], null);

		this.dialog = alert.create();

		// handle onShow
		this.dialog.setOnShowListener(new ConfirmCancelShowListener(this, callback));

		// show if we have a message set
		if (message != null) this.dialog.show();
		
		return this.dialog;
	}

	/**
	 * Removes the stored purchase verification entries.
	 */
	private void clearVerificationFlags() {
		RallyUtil.removePref("rallycomputer.unlock.verification");
		RallyUtil.removePref("rallycomputer.subs.month.verification");
		RallyUtil.removePref("rallycomputer.subs.year.verification");
	}

	/**
	 * Asks the user for in-app purchase validation.
	 */
	/** Ends the app without asking; a prompt shown over the first run closes that screen too. */
	void closeApp() {
		MainActivity.instance.requestExit(false);
		if (this.activity != MainActivity.instance) this.activity.finish();
	}

	public void verifyPurchases() {
		// full version?
		if (!RallyUtil.fullVersion) {
			// mark as full version and clear the stored verifications
			RallyUtil.fullVersion = true;
			clearVerificationFlags();
			RallyUtil.setPrefBoolean("kfu", true);
		}

		showQuestionDialog(new PurchaseVerifyCallback(this));
	}

	/**
	 * Displays a dialog and asks for buying the full version.
	 */
	public void showShopPrompt() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
		alert.setCancelable(false);
		alert.setTitle(getText(28));
		alert.setMessage(getText(47));
		alert.setPositiveButton(getText(101), null);
		alert.setNegativeButton(getText(12), null);

		// handle onShow
		this.dialog = alert.create();
		this.dialog.setOnShowListener(new ShopPromptShowListener(this));
		this.dialog.show();
	}

	/* A U T H   D I A L O G S */
	
	/**
	 * Returns the entered user password.
	 */
	public String getAuthPassword() {
		return this.authPassword;
	}

	/**
	 * Returns the (optionally) selected account.
	 */
	public String getSelectedAccount() {
		return this.selectedAccount;
	}

	/**
	 * Resets user entered auth temp data.
	 */
	public void resetAuthFields() {
		this.authName = "";
		this.authPassword = "";
		this.authPasswordRetype = "";
		this.selectedAccountIndex = 0;
	}

	/**
	 * Initializes the auth view field contents.
	 * 
	 * @param builder
	 * @param authMode
	 * @param focus login field focus
	 */
	private void setupAuthView(final AlertDialog.Builder builder, final int authMode, final int focus) {
		this.authView = RallyUtil.inflateLayout(this.activity, R.layout.view_auth);

		// setup auth fields
		final TextView tvName = (TextView) this.authView.findViewById(R.id.tvAuthName);
		tvName.setText(getText(73) + ":");
		this.authNameField = (EditText) this.authView.findViewById(R.id.etAuthName);		
		if (authMode == 2) {
			tvName.setVisibility(View.GONE);
			this.authNameField.setVisibility(View.GONE);
		} else {
			this.authNameField.setHint(getText(66));
			this.authNameField.setText(this.authName);
			if (focus == 0) {
				this.authNameField.requestFocus();
				this.authNameField.selectAll();
			}
			if (TextUtils.isEmpty(this.authNameField.getText().toString())) {
				this.authNameField.setText(RallyUtil.loginName);
			}
		}
		final TextView tvPW = (TextView) this.authView.findViewById(R.id.tvAuthPassword);
		tvPW.setText(getText(158) + ":");
		this.authPasswordField = (EditText) this.authView.findViewById(R.id.etAuthPassword);
		this.authPasswordField.setHint(getText(159));
		this.authPasswordField.setText(this.authPassword);
		if (authMode != 2 && TextUtils.isEmpty(this.authPasswordField.getText().toString())) {
			this.authPasswordField.setText(RallyUtil.loginPassword);
		}
		if (focus == 1) {
			this.authPasswordField.requestFocus();
			this.authPasswordField.selectAll();
		}
		final CheckBox cbRemember = (CheckBox) this.authView.findViewById(R.id.cbAuthRemember);
		cbRemember.setVisibility(authMode == 0 ? View.VISIBLE : View.GONE);
		cbRemember.setText(getText(160));
		cbRemember.setChecked(RallyUtil.getPrefBoolean("kar", false));
		cbRemember.setOnCheckedChangeListener(new AuthRememberCheckListener(this));

		// show repeat password if necessary
		boolean showPasswordRetype = authMode == 1
				|| authMode == 2;
		final TextView tvPW2 = ((TextView) this.authView.findViewById(R.id.tvAuthPasswordRetype));
		tvPW2.setText(getText(161) + ":");
		tvPW2.setVisibility(showPasswordRetype ? View.VISIBLE : View.GONE);
		this.authRetypeField = (EditText) this.authView.findViewById(R.id.etAuthPasswordRetype);
		this.authRetypeField.setHint(getText(161));
		this.authRetypeField.setVisibility(showPasswordRetype ? View.VISIBLE : View.GONE);
		this.authRetypeField.setText(this.authPasswordRetype);

		// show account spinner only for sign up
		final Spinner sAuthAccounts = (Spinner) this.authView.findViewById(R.id.spinnerAuthAccounts);
		sAuthAccounts.setVisibility(authMode == 1 ? View.VISIBLE : View.GONE);
		final TextView tvAuthMail = (TextView) this.authView.findViewById(R.id.tvAuthMail);
		tvAuthMail.setVisibility(authMode == 1 ? View.VISIBLE : View.GONE);
		if (authMode == 1) {
			// if the stored account is among them, offer only that one
			final ArrayList<String> accounts = RallyUtil.getGoogleAccounts(this.activity);
			if (indexOfString(RallyUtil.clientKey, accounts) != -1) {
				accounts.clear();
				accounts.add(RallyUtil.clientKey);
			}

			// set spinner
			sAuthAccounts.setAdapter(new ArrayAdapter<>(this.activity,
					android.R.layout.simple_spinner_dropdown_item, accounts));

			// select
			if (!accounts.isEmpty()) {
				sAuthAccounts.setSelection(this.selectedAccountIndex);
				sAuthAccounts.setOnItemSelectedListener(new AccountSpinnerListener(this, accounts));
			}

			// use spinner as focus view
			if (focus == 2) sAuthAccounts.requestFocus();
		}

		// setup view
		builder.setView(this.authView);
	}

	/**
	 * Returns the index of a string inside a list.
	 */
	private static int indexOfString(final String text, final ArrayList<String> array) {
		if (TextUtils.isEmpty(text) || array == null || array.isEmpty()) return -1;
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i).equals(text)) return i;
		}
		return -1;
	}

	/**
	 * Helper for authentications - focuses the EditText and selects the inner contents.
	 */
	static void focusAndSelect(final EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.selectAll();
	}

	/**
	 * Shows a login, signup or password change dialog.
	 * 
	 * @param authMode The auth mode (login, signup or password change)
	 * @param listener The listener passed on to the dialog's OK handler.
	 * @param focus The focused auth text field (name, password or spinner)
	 * @param client The network client passed on to the dialog's OK handler.
	 */
	public void showAuthDialog(final int authMode, final ResponseListener listener, final int focus,
			final NetworkClient client) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
		String title = null;
		switch (authMode) {
		case 0:
			title = getText(166);
			break;
		case 1:
			title = getText(168);
			break;
		case 2:
			title = getText(196);
			break;
		}

		final boolean requiresRetype = authMode == 1
				|| authMode == 2;

		if (!TextUtils.isEmpty(title)) alert.setTitle(title);
		setupAuthView(alert, authMode, focus);
		alert.setNegativeButton(getText(31), null);
		alert.setPositiveButton("OK", null);

		this.dialog = alert.create();

		// show
		this.dialog.setOnShowListener(new AuthDialogShowListener(this, authMode, requiresRetype,
				client, listener));
		this.dialog.show();
	}

	/**
	 * Shows the login dialog.
	 * 
	 * @param listener The listener passed on to the dialog's OK handler.
	 * @param focus The focused auth text field (name, password or spinner)
	 * @param client The network client passed on to the dialog's OK handler.
	 */
	public void showLoginDialog(final ResponseListener listener, final int focus,
			final NetworkClient client) {
		// reload the stored auth data
		RallyUtil.loginName = RallyUtil.getSecurePref("klo", "", 2);
		RallyUtil.loginPassword = RallyUtil.getSecurePref("kp", "", 2);
		RallyUtil.rememberLogin = RallyUtil.getPrefBoolean("kar", false);
		showAuthDialog(0, listener, focus, client);
	}

	/**
	 * Shows the sign up dialog.
	 * 
	 * @param listener The listener passed on to the dialog's OK handler.
	 * @param focus The focused auth text field (name, password or spinner)
	 * @param client The network client passed on to the dialog's OK handler.
	 */
	public void showSignUpDialog(final ResponseListener listener, final int focus,
			final NetworkClient client) {
		showAuthDialog(1, listener, focus, client);
	}

	/**
	 * Shows the password change dialog.
	 * 
	 * @param listener The listener passed on to the dialog's OK handler.
	 * @param focus The focused auth text field (name, password or spinner)
	 * @param client The network client passed on to the dialog's OK handler.
	 */
	public void showPasswordChangeDialog(final ResponseListener listener, final int focus,
			final NetworkClient client) {
		showAuthDialog(2, listener, focus, client);
	}

	/**
	 * Displays a network request progress dialog, which can't be cancelled.
	 * <p>
	 * The dialog has to be manually dismissed via {@link #dismissProgress()}.
	 */
	public void showWaitDialog() {
		showProgressDialog(null);
	}

	/**
	 * Displays a network request progress dialog.
	 * <p>
	 * The dialog has to be manually dismissed via {@link #dismissProgress()}.
	 * 
	 * @param callback The optional cancel callback, or null to create an uncancellable dialog.
	 */
	public void showProgressDialog(final Callback callback) {
		showProgressWithMessage(getText(28), getText(48), callback);
	}

	/**
	 * Displays a network request progress dialog unless one is already shown.
	 * <p>
	 * The dialog has to be manually dismissed via {@link #dismissProgress()}.
	 * 
	 * @param title The dialog title.
	 * @param message The dialog message.
	 * @param callback The optional cancel callback, or null to create an uncancellable dialog.
	 */
	public void showProgressWithMessage(final String title, final String message,
			final Callback callback) {
		if (this.progressDialog == null) {
			this.progressDialog = ProgressDialog.show(this.activity, title, message);
			this.progressDialog.setCancelable(callback != null);

			if (callback != null) {
				this.progressDialog.setOnCancelListener(new CancelListener(this, callback));
			}
		}
	}
	
	/**
	 * Cancels the progress dialog.
	 */
	public void dismissProgress() {
		if (this.progressDialog != null) {
			this.progressDialog.setCancelable(true);
			
			// close
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}
	
	/**
	 * Shows a number picker set dialog.
	 * 
	 * @param title Optional dialog title.
	 * @param message The text description label text in the dialog.
	 * @param rangeData The range data array as { min, default, max }.
	 * @param listener The Callback to receive the user selected result.
	 */
	public void showNumberPicker(final String title, final String message, final int[] rangeData,
			final Callback listener) {
		showDualNumberPicker(title, message, rangeData, null, null, listener);
	}

	/**
	 * Shows a number picker set dialog with up to two fields.
	 * 
	 * @param title Optional dialog title.
	 * @param message The text description label text in the first row.
	 * @param rangeData The range data array as { min, default, max }.
	 * @param message2 Optional text description label text in the second row.
	 * @param rangeData2 Optional range data array as { min, default, max }.
	 * @param listener The Callback to receive the user selected result.
	 */
	public void showDualNumberPicker(final String title, final String message, final int[] rangeData,
			final String message2, final int[] rangeData2, final Callback listener) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
		alert.setCancelable(false);
		if (!TextUtils.isEmpty(title)) alert.setTitle(title);

		// get views and fields
		final View view = RallyUtil.inflateLayout(this.activity, R.layout.view_number_picker);
		final TextView tvPicker1 = (TextView) view.findViewById(R.id.tvNumberPicker1);
		final EditText etPicker1 = (EditText) view.findViewById(R.id.etNumberPicker1);
		
		// setup main picker
		if (message != null) tvPicker1.setText(message);
		else tvPicker1.setVisibility(View.GONE);
		RallyUtil.setMaxLength(etPicker1, rangeData[2]);
		etPicker1.setText(String.valueOf(rangeData[1]));

		// up to two pickers
		final RelativeLayout rlPicker2 = (RelativeLayout) view.findViewById(R.id.rlNumberPicker2);
		final TextView tvPicker2 = (TextView) view.findViewById(R.id.tvNumberPicker2);
		final EditText etPicker2 = (EditText) view.findViewById(R.id.etNumberPicker2);
		
		boolean hasTwo = rangeData2 != null;
		if (hasTwo) {
			if (message2 != null) tvPicker2.setText(message2);
			else tvPicker2.setVisibility(View.GONE);

			RallyUtil.setMaxLength(etPicker2, rangeData2[2]);
			etPicker2.setText(String.valueOf(rangeData2[1]));
		} else {
			rlPicker2.setVisibility(View.GONE);
		}
		
		// setup plus/minus buttons
		bindStepButton((Button) view.findViewById(R.id.btnNumberPicker1Plus), etPicker1, rangeData[2], true);
		bindStepButton((Button) view.findViewById(R.id.btnNumberPicker1Minus), etPicker1, rangeData[0], false);
		
		if (hasTwo) {
			bindStepButton((Button) view.findViewById(R.id.btnNumberPicker2Plus), etPicker2, rangeData2[2], true);
			bindStepButton((Button) view.findViewById(R.id.btnNumberPicker2Minus), etPicker2, rangeData2[0], false);
		}
		
		alert.setView(view);
		alert.setPositiveButton("OK", null);
		alert.setNegativeButton(getText(31), null);

		this.dialog = alert.create();
		this.dialog.setOnShowListener(new RangeDialogShowListener(this, listener, etPicker1, hasTwo,
				etPicker2, rangeData, rangeData2));
		this.dialog.show();
	}
	
	/**
	 * Helper for number picker buttons.
	 */
	private void bindStepButton(final Button button, final EditText field, final int limit,
			final boolean increase) {
		button.setOnClickListener(new DigitStepClickListener(this, field, increase, limit));
	}

	
	/* T E X T   I N P U T   D I A L O G S */

	/**
	 * Shows a simple two-line input dialog to edit waypoint name and description.
	 * 
	 * @param waypointName The optional initial name text.
	 * @param waypointDescription The optional description text.
	 * @param callback The Callback to receive the entered values.
	 */
	public void showEditWaypoint(final String waypointName, final String waypointDescription,
			final Callback callback) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
		final View view = RallyUtil.inflateLayout(this.activity, R.layout.view_edit_waypoint);
		((TextView) view.findViewById(R.id.tvEditWaypointName)).setText(getText(73));
		((TextView) view.findViewById(R.id.tvEditWaypointDescription)).setText
				(getText(74));
		
		// setup input fields
		final EditText etWaypointName = (EditText) view.findViewById(R.id.etEditWaypointName);
		etWaypointName.setHint(getText(66));
		if (!TextUtils.isEmpty(waypointName)) {
			etWaypointName.setText(waypointName);
			etWaypointName.selectAll();
		}
		final EditText etWaypointDescription = (EditText) view.findViewById(R.id.etEditWaypointDescription);
		etWaypointDescription.setHint(getText(75));
		if (!TextUtils.isEmpty(waypointDescription)) etWaypointDescription.setText(waypointDescription);

		// setup alert
		alert.setView(view);
		alert.setNegativeButton(getText(31), null);
		alert.setPositiveButton("OK", null);
		
		this.dialog = alert.create();
		this.dialog.setOnShowListener(new TwoFieldDialogShowListener(this, etWaypointName,
				etWaypointDescription, callback));
		this.dialog.show();
	}
	
	/**
	 * Shows a simple text input dialog.
	 * 
	 * @param title Optional dialog title.
	 * @param message The dialog message.
	 * @param initialText The optional initial text.
	 * @param callback The Callback to receive the entered text.
	 */
	public void showTextInput(final String title, final String message, final String initialText,
			final Callback callback) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);

		// setup alert
		if (title != null) alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(false);

		// setup input field
		final EditText input = new EditText(this.activity);
		if (initialText != null) {
			input.setText(initialText);
			input.selectAll();
		}
		alert.setView(input);
		alert.setPositiveButton("OK", new NameDialogClickListener(this, input, title, message,
				initialText, callback));
		alert.setNegativeButton(getText(31), new EmptyDialogClickListener(this));

		this.dialog = alert.show();
	}

	/**
	 * Shows a single-line text input dialog for entering or editing a new name string.
	 * 
	 * @param initialName The optional initial name text.
	 * @param callback The Callback to receive the entered name.
	 */
	public void showNameInput(final String initialName, final Callback callback) {
		// setup dialog
		String name = initialName;
		if (TextUtils.isEmpty(name)) name = getText(37);
		
		final String title = getText(78);
		final String message = getText(66) + ":";
		
		showTextInput(title, message, name, new CallbackWrapper(this, callback));
	}

	/**
	 * Shows a single-line text input dialog for the e-mail address of a password reset.
	 * 
	 * @param callback The Callback to receive the entered e-mail address.
	 */
	public void showResetPasswordDialog(final Callback callback) {
		showTextInput(getText(167), getText(153) + ":", null, callback);
	}

	/**
	 * Helper for translation text.
	 */
	static String getText(final int resourceId) {
		return RallyUtil.getText(resourceId);
	}
}
