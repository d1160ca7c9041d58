/*
 * Handles item clicks in the server route list. The listener is a static field of
 * ServerCustomListFragment, so a click goes to the listener of the fragment most recently built
 * with one, not to a listener tied to this fragment.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards the clicked position to the shared static listener of ServerCustomListFragment.
 */
class ServerCustomListFragmentClickListener implements AdapterView.OnItemClickListener {
	final ServerCustomListFragment fragment;


	ServerCustomListFragmentClickListener (ServerCustomListFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		// Clicks made before any listener is set are dropped; only the position is passed on.
		if (ServerCustomListFragment.clickListener != null)
			ServerCustomListFragment.clickListener.onItemSelected(position);

	}
}
