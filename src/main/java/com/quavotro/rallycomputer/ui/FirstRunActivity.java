/*
 * First-run screen where confirm clears the stored first-run flag and then hands over to
 * BaseRallyActivity.confirm. The positive button goes to FirstRunClickListener and the negative
 * one to FirstRunExitClickListener. The billing flow inherited from the base class reports back
 * through checkBilling, onItemsUpdated, onResult, onTrialTick and onError. These
 * show a wait dialog, errors or the trial time through the DialogController stored in dialogs. The
 * screen confirms on its own when loaded purchases leave the app unlocked, or when request 1980
 * returns RESULT_OK.
 */
package com.quavotro.rallycomputer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.quavotro.lib.purchase.Subscription;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;

import java.util.ArrayList;

//---------------------------------------------------------------------------------------------------------
//	FirstRunActivity.java
//
//	Displays content for First Run Screen.
//
//---------------------------------------------------------------------------------------------------------
public class FirstRunActivity extends BaseRallyActivity {

	//---------------------------------------------------------------------------------------------------------
	//	Button references.
	//

	private Button positiveButton;

	//---------------------------------------------------------------------------------------------------------
	//	Main methods callable from activity lifecycle.
	//

	// Create this activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// dialogs is created before setupButtons and before any billing callback, so those
		// handlers always find it set.
		dialogs = new DialogController(this);
		setContentView(R.layout.view_first_run);

		setupButtons();

	}

	// Clears the first run flag, then confirms.
	@Override
	public void confirm() {

		// Preference "kfr" is written only while the flag is still set, so repeated confirm calls
		// do not write it again.
		if (RallyUtil.firstRun) {

			RallyUtil.firstRun = false;
			// The cleared flag is stored as a preference so it survives restarts.
			RallyUtil.setPrefBoolean("kfr", RallyUtil.firstRun);

		}
		
		super.confirm();
		
	}

	//-----------------------------------------------------------------------------------------------------
	//	Handler that is fired on any requests failed.
	//

	@Override
	public void onResult(int id, String message) {

		// The base class handles the failure first. Request id 2 then continues through
		// checkBilling(false), and any other id shows the message.
		super.onResult(id, message);

		switch (id) {

		// Continue by checking billing without forcing a refresh.
		case 2:
			checkBilling(false);
			break;

		// Request for something else? Just report the error.
		default:
			dialogs.showErrorMessage(message);
			break;

		}

	}

	//-----------------------------------------------------------------------------------------------------
	//	Starting to check for purchases, so lets show the wait dialog.
	//

	@Override
	public void checkBilling(boolean forceRefresh) {

		// The wait dialog opens before the base check starts, so it is visible while purchases
		// load.
		dialogs.showWaitDialog();
		super.checkBilling(forceRefresh);

	}

	@Override
	public void onItemsUpdated(ArrayList<Subscription> list) {

		// The base class processes the list first, and isUnlocked is checked only after that.
		super.onItemsUpdated(list);

		if (isUnlocked()) {

			confirm();

		}

	}

	// Shows the remaining trial time.
	@Override
	public void onTrialTick(long timeLeft) {

		// The text is built from RallyUtil.remainingTrialTime() formatted with false (the About
		// screen passes true), and FirstRunCallback receives the dialog's result.
		dialogs.showMessageWithCallback(RallyUtil.formatTimeLeft(RallyUtil.remainingTrialTime(), false), new FirstRunCallback(this));

	}

	//-----------------------------------------------------------------------------------------------------
	//	Handles purchase results.
	//

	@Override
	public void onError(int responseCode, Object content) {

		super.onError(responseCode, content);

		switch (responseCode) {

		// Show the message at index 2, or the error code when there is none.
		case 1:

			// For code 1 the content is cast to an Object array whose element 2 must be a String.
			// If that message is empty or null, the numeric code 1 is shown instead.
			Object[] list = (Object[]) content;
			if (TextUtils.isEmpty((String) list[2])) {

				dialogs.showErrorCode(responseCode);

			} else {

				dialogs.showErrorMessage((String) list[2]);

			}
			break;

		case 0:

			// Show the request error for the code at index 1.
			int[] list2 = (int[]) content;

			// For code 0 the content is cast to an int array, and element 1 is the request error
			// code that is shown.
			dialogs.showRequestError(list2[1]);
			break;

		default:
			break;

		}

	}

	//-----------------------------------------------------------------------------------------------------
	//	Initialize text and listeners for all buttons in the screen.
	//

	private void setupButtons() {

		// Screen text.
		TextView tvTitle = (TextView) findViewById(R.id.tvFirstRun);
		tvTitle.setText(getLocalizedString(45));
		
		// Positive button text and click listener.
		positiveButton = (Button) findViewById(R.id.btnFirstRunPositive);
		positiveButton.setText(getLocalizedString(44));
		positiveButton.setOnClickListener(new FirstRunClickListener(this));

		// Negative button text and click listener.
		Button negativeButton = (Button) findViewById(R.id.btnFirstRunNegative);		
		negativeButton.setText(getLocalizedString(12));
		negativeButton.setOnClickListener(new FirstRunExitClickListener(this));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Only request 1980 with RESULT_OK confirms; any other result, including a cancel, leaves
		// the user on this screen.
		if (requestCode == 1980 && 
				resultCode == Activity.RESULT_OK) {

			// Result is OK, so confirm.
			confirm();
			
		}
		
	}
	
	// Starts the main screen; the exit button comes here only when no main screen is running.
	final void startMain() {

		startActivity(new Intent(this, MainActivity.class));
		cancel();

	}

	//---------------------------------------------------------------------------------------------------------
	//	Pressing back has no effect.
	//

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// For the back key super.onKeyDown is skipped, so back gets none of the base handling
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return false;

		}

		return super.onKeyDown(keyCode, event);

	}

}
