package com.quavotro.rallycomputer.ui;

/**
 * Plain list row data. itemId identifies the row, and tag holds any object the caller attaches.
 */
public class ListItem {
	public Object tag;
	public String title;
	public String summary;
	public int itemId;


	public ListItem () {

	}


	public ListItem (int itemId, String title) {
		this.itemId = itemId;
		this.title = title;
	}


	public ListItem (int itemId, String title, String summary) {
		this.title = title;
		this.summary = summary;
		this.itemId = itemId;
	}


	public ListItem (int itemId, String title, String summary, Object tag) {
		this.title = title;
		this.summary = summary;
		this.itemId = itemId;
		this.tag = tag;
	}


}
