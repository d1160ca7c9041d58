/*
 * Gives the same list-with-spinner behavior as CustomListFragment but keeps its own static state.
 * The two fragment classes therefore never share items, loading flag or listener, while all
 * instances of this class do. Rows arrive through setItems. Taps and end-of-list requests pass
 * through this class's own listeners to the static listener set by the one-argument constructor.
 */
package com.quavotro.rallycomputer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavotro.rallycomputer.R;

import java.util.ArrayList;

public class ServerCustomListFragment extends SherlockFragment {
	/**
	 * Raised by ServerCustomListFragmentScrollListener when it requests more rows and cleared by
	 * setLoading, which setItems calls.
	 */
	static boolean loadingMore;

	private static View rootView;
	private static ProgressBar progressBar;
	private static CustomListView listView;

	private static ArrayList<ListItem> items = new ArrayList<ListItem>();
	private static int summaryTextSize;
	private static int titleTextSize;
	static RouteItemListener clickListener;


	public ServerCustomListFragment () {

	}


	public ServerCustomListFragment (RouteItemListener listener) {
		clickListener = listener;
	}


	/**
	 * Before the view exists, only the list is stored; afterwards, the rows are shown and the
	 * spinner is hidden.
	 */
	public void setItems (ArrayList<ListItem> newItems) {
		items = newItems;

		if (listView != null) {
			listView.set(items);
			setLoading(false);
		}
	}


	/**
	 * Takes effect only if called before onCreateView, since the sizes are read in initViews.
	 */
	public void setTextSizes (int newTitleSize, int newSummarySize) {
		titleTextSize = newTitleSize;
		summaryTextSize = newSummarySize;
	}


	public void setLoading (boolean isLoading) {
		loadingMore = isLoading;
		updateLoadingView(isLoading);
	}


	/**
	 * progressBar is assigned together with listView, so checking listView alone covers both.
	 */
	private void updateLoadingView (boolean isLoading) {
		if (listView != null) {
			listView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
			progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_customlistview, null);

		initViews();

		return rootView;
	}


	private void initViews() {
		progressBar = (ProgressBar)rootView.findViewById(R.id.pbCustomListViewLoading);
		listView = (CustomListView)rootView.findViewById(R.id.customListView);
		
		listView.setTextSizeTitle(titleTextSize);
		listView.setTextSizeSummary(summaryTextSize);

		listView.setOnItemClickListener(new ServerCustomListFragmentClickListener(this));

		// Unlike CustomListFragment, the spinner is not forced visible here when the list is
		// empty.
		if (!items.isEmpty()) {
			listView.set(items);
			listView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		listView.setOnScrollListener(new ServerCustomListFragmentScrollListener(this));
	}
}
