/*
 * Forwards the position of a tapped row to the listener shared by CustomListFragment; when no
 * listener is set, the tap is ignored.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;
import android.widget.AdapterView;

class CustomListFragmentClickListener implements AdapterView.OnItemClickListener {
	final CustomListFragment fragment;


	CustomListFragmentClickListener (CustomListFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		if (CustomListFragment.clickListener != null)
			CustomListFragment.clickListener.onItemSelected(position);

	}
}
