/*
 * Caches a list row's child views, which CustomListAdapter finds once when it inflates the row, so
 * recycled rows skip the lookups.
 */
package com.quavotro.rallycomputer.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder {
	// Views within each item's layout file
	public ImageView icon;
	public TextView title, subtitle;
	public ProgressBar progress;
	final CustomListView listView;
	
	ViewHolder(CustomListView listView) {
		this.listView = listView;
	}
}
