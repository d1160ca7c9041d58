/*
 * Asks the listener shared by ServerCustomListFragment for more rows once the last row scrolls
 * into view. It sets that fragment's loadingMore so only one request goes out until setItems
 * clears it.
 */
package com.quavotro.rallycomputer.ui;

import android.widget.AbsListView;

class ServerCustomListFragmentScrollListener implements AbsListView.OnScrollListener {
	final ServerCustomListFragment fragment;


	ServerCustomListFragmentScrollListener (ServerCustomListFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (ServerCustomListFragment.loadingMore) return;
		
		// A first visible row of 0 means the list is at its top, which suppresses a request.
		if (firstVisibleItem <= 0) return;

		// True once the last row is visible. For example, with 30 rows, 10 visible and row 20
		// first: 30 - 10 = 20 <= 20.
		if (totalItemCount - visibleItemCount <= firstVisibleItem) {
			ServerCustomListFragment.loadingMore = true;
			
			if (ServerCustomListFragment.clickListener != null)
				ServerCustomListFragment.clickListener.onLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
	}
}
