package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards the clicked position to the shared static listener of SecondCustomListFragment.
 */
class SecondCustomListFragmentClickListener implements AdapterView.OnItemClickListener {
	final SecondCustomListFragment fragment;


	SecondCustomListFragmentClickListener (SecondCustomListFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		if (SecondCustomListFragment.clickListener != null)
			SecondCustomListFragment.clickListener.onItemSelected(position);

	}
}
