/*
 * Fills list rows from ListItem objects, using the row layout and view ids held by a
 * CustomListView. A row is inflated only when no recycled view is offered, and its child views are
 * cached in a ViewHolder stored as the row's tag. The icon, title and summary are each hidden when
 * empty.
 */
package com.quavotro.rallycomputer.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListAdapter extends ArrayAdapter<ListItem> {
	final CustomListView listView;
	
	public CustomListAdapter(CustomListView listView, Context context, ArrayList listItems) {
		super(context, 0, listItems);
		this.listView = listView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Check if an existing view is being reused, otherwise inflate the view
		final ViewHolder viewHolder;
		// The holder is created only here, so every recycled view must already carry a ViewHolder
		// tag.
		if (convertView == null) {
			viewHolder = new ViewHolder(listView);
			convertView = LayoutInflater.from(getContext()).inflate(listView.rowLayoutId, null);
			viewHolder.icon = (ImageView) convertView.findViewById(listView.rowIconId);
			viewHolder.title = (TextView) convertView.findViewById(listView.rowTitleId);
			// A text size of 0 keeps the size that the row layout defines.
			if (listView.titleTextSize != 0) {
				viewHolder.title.setTextSize(listView.titleTextSize);
			}
			viewHolder.subtitle = (TextView) convertView.findViewById(listView.rowSummaryId);
			if (listView.summaryTextSize != 0) {
				viewHolder.subtitle.setTextSize(listView.summaryTextSize);
			}
			viewHolder.progress = (ProgressBar) convertView.findViewById(listView.rowProgressId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Get the data item for this position
		final ListItem item = getItem(position);
		// Populate the item into the template view using the data object
		if (item.iconId != 0) {
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(item.iconId);
		} else {
			viewHolder.icon.setImageResource(item.iconId);
			viewHolder.icon.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(item.title)) {
			viewHolder.title.setVisibility(View.GONE);
		} else {
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.title.setText(item.title);
		}
		if (TextUtils.isEmpty(item.summary)) {
			viewHolder.subtitle.setVisibility(View.GONE);
		} else {
			viewHolder.subtitle.setVisibility(View.VISIBLE);
			viewHolder.subtitle.setText(item.summary);
		}
		// This check uses null, not isEmpty: empty strings hide the text views but do not show the
		// progress bar, so only an item with icon id 0 and a null title and summary is shown as a
		// loading row.
		if (item.iconId == 0 && item.title == null && item.summary == null) {
			viewHolder.progress.setVisibility(View.VISIBLE);
		} else {
			viewHolder.progress.setVisibility(View.GONE);
		}

		// Return the completed view to render on screen
		return convertView;
	}
}
