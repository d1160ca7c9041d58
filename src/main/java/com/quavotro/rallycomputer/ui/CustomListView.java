/*
 * A ListView that keeps its own ListItem list and shows it through a CustomListAdapter built over
 * that same list object. Every change is therefore made by editing the list in place and then
 * calling notifyDataSetChanged. Items can come from a given list, from parallel icon and title
 * arrays, or be copied in by set. setSummaries then fills each row's summary by position. Title
 * and summary text sizes and the row layout ids are kept in package fields, and the adapter
 * receives this view as well as the list.
 */
package com.quavotro.rallycomputer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.quavotro.rallycomputer.R;

import java.util.ArrayList;

//---------------------------------------------------------------------------------------------------------
//	CustomListView.java
//
//	Simple list view component.
//
//---------------------------------------------------------------------------------------------------------
public class CustomListView extends ListView {

	// List item collection.
	private ArrayList<ListItem> items = new ArrayList<ListItem>();
	
	// Private adapter used for inflating items.
	private CustomListAdapter adapter;
	
	// Context.
	private Context context;

	// Size of text for title and summary.
	int titleTextSize;
	int summaryTextSize;

	// Row configuration (icons, progress bar, title, summary).
	int rowLayoutId = R.layout.custom_row;
	int rowIconId = R.id.ivCustomRowIcon;
	int rowTitleId = R.id.tvCustomRowTitle;
	int rowSummaryId = R.id.tvCustomRowSummary;
	int rowProgressId = R.id.pbCustomRowLoading;
	
	//-----------------------------------------------------------------------------------------------------
	//	Constructor initializes adapter.
	//
	
	public CustomListView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		this.context = context;
		
		// The adapter is created only after context is stored, because initAdapter passes
		// this.context to it.
		initAdapter();
		
	}

	//-----------------------------------------------------------------------------------------------------
	//	Constructor uses the given items, initializes adapter, and decorates the view.
	//

	public CustomListView(Context context, ArrayList<ListItem> list) {
		
		super(context);

		// Set theme specific background color.
		this.setBackgroundResource(R.color.abs__background_holo_light);

		this.context = context;

		// Use the given list as item collection.
		items = list;
		
		// The caller's list becomes the item collection itself, not a copy. Changes the caller
		// makes to it show after the next notifyDataSetChanged, and clear or set called here also
		// change the caller's list.
		initAdapter();
		
	}

	//-----------------------------------------------------------------------------------------------------
	//	Constructor initializes items, adapter from given arrays.
	//
	
	public CustomListView(Context context, int[] drawables, String[] titles) {

		super(context);

		this.context = context;

		// The adapter must exist before setItemsFromArrays runs, because that method calls
		// adapter.notifyDataSetChanged.
		initAdapter();
		
		setItemsFromArrays(drawables, titles);
		
	}

	//-----------------------------------------------------------------------------------------------------
	//	Set items from icon and title arrays.
	//
	
	public void setItemsFromArrays(int[] drawables, String[] titles) {
		
		// Clearing in place keeps the list object the adapter holds; assigning a new list would
		// leave the adapter showing the old one.
		items.clear();

		// The loop count comes from titles, so drawables must be at least as long as titles or an
		// ArrayIndexOutOfBoundsException is thrown; each summary starts as null.
		for (int i = 0; i < titles.length; i++) {

			items.add(new ListItem(drawables[i], titles[i], null));
			
		}

		adapter.notifyDataSetChanged();
		
	}
	
	//-----------------------------------------------------------------------------------------------------
	//	Set items from array list.
	//

	public void set(ArrayList<ListItem> list) {
		
		items.clear();
		
		// A null or empty list just leaves the view empty. If the list passed in is this view's
		// own items list, clear has already emptied it, so the view also ends up empty.
		if (list != null && !list.isEmpty()) {
			
			// Items are copied one by one into the existing list because the adapter is bound to
			// that list object.
			for (final ListItem item : list) {
				
				items.add(item);
				
			}
			
		}
		
		if (!items.isEmpty()) {
			
			// Moves back to the first row, but only when there is something to show.
			setSelection(0);
			
		}

		adapter.notifyDataSetChanged();
		
	}

	//-----------------------------------------------------------------------------------------------------
	//	Set summaries for the items in the list, in order.
	//

	public void setSummaries(String[] summaries) {
		
		// Summaries are matched to rows by index. More summaries than items throws
		// IndexOutOfBoundsException; fewer leaves the summaries of the remaining rows unchanged.
		for (int i = 0; i < summaries.length; i++) {
			
			items.get(i).summary = summaries[i];
			
		}

		adapter.notifyDataSetChanged();
		
	}

	//-----------------------------------------------------------------------------------------------------
	//	Set(Accessor) text size for menu titles.
	//

	public void setTextSizeTitle(int size) {

		titleTextSize = size;
		
	}

	//-----------------------------------------------------------------------------------------------------
	//	Set(Accessor) text size for menu subtitles.
	//

	public void setTextSizeSummary(int size) {
		
		summaryTextSize = size;
		
	}

	//-----------------------------------------------------------------------------------------------------
	//	Initialize adapter to use values we set in local parameter fields.
	//
	
	private void initAdapter() {
		
		// Replaces any existing adapter; each constructor calls this once.
		adapter = new CustomListAdapter(this, this.context, items);
		setAdapter(adapter);
		
	}
	
}
