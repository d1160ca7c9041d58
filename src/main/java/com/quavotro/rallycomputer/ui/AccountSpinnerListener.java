/*
 * Records the user's pick in the sign-up dialog's account spinner by writing both the position and
 * the account string into the owning DialogController. setupAuthView installs this listener only
 * when the account list is non-empty.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class AccountSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	final DialogController owner;
	private final ArrayList<String> accounts;

	AccountSpinnerListener(final DialogController owner, final ArrayList<String> accounts) {
		this.owner = owner;
		this.accounts = accounts;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		// The stored index is reapplied as the spinner selection when the auth view is rebuilt,
		// and resetAuthFields sets it back to 0.
		this.owner.selectedAccountIndex = position;
		// The position indexes the same list the spinner's adapter shows, so it stays in range.
		this.owner.selectedAccount = this.accounts.get(position);
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
		// nothing to do here
	}
	
}
