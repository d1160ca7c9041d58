/*
 * Asks the shared listener for more rows once the last row of a CustomListFragment list scrolls
 * into view. It raises loadingMore so only one request goes out until new items clear it.
 */
package com.quavotro.rallycomputer.ui;

import android.widget.AbsListView;

class CustomListFragmentScrollListener implements AbsListView.OnScrollListener {
	final CustomListFragment fragment;


	CustomListFragmentScrollListener (CustomListFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (CustomListFragment.loadingMore) return;
		
		// A first visible row of 0 means the list is at its top, so nothing is requested.
		if (firstVisibleItem <= 0) return;

		// This holds once the last row is visible. For example, with 20 rows, 8 visible and row 12
		// first: 20 - 8 = 12 <= 12.
		if (totalItemCount - visibleItemCount <= firstVisibleItem) {
			CustomListFragment.loadingMore = true;
			
			if (CustomListFragment.clickListener != null)
				CustomListFragment.clickListener.onLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
	}
}
