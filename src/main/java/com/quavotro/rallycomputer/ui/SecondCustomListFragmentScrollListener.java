package com.quavotro.rallycomputer.ui;

import android.widget.AbsListView;

/**
 * Asks for more items when the list is scrolled to its end.
 */
class SecondCustomListFragmentScrollListener implements AbsListView.OnScrollListener {
	final SecondCustomListFragment fragment;


	SecondCustomListFragmentScrollListener (SecondCustomListFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (SecondCustomListFragment.loadingMore) return;
		
		// Ignores the top position, so a list that fits entirely on screen never loads more.
		if (firstVisibleItem <= 0) return;

		// For example, with 30 items and 10 visible, this fires once the first visible item
		// reaches 20.
		if (totalItemCount - visibleItemCount <= firstVisibleItem) {
			SecondCustomListFragment.loadingMore = true;
			
			if (SecondCustomListFragment.clickListener != null)
				SecondCustomListFragment.clickListener.onLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
	}
}
