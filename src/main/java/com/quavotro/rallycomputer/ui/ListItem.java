package com.quavotro.rallycomputer.ui;

/**
 * Plain list row data. iconId is the drawable shown at the row's start (0 for none), and tag holds
 * any object the caller attaches.
 */
public class ListItem {
	public Object tag;
	public String title;
	public String summary;
	public int iconId;


	public ListItem () {

	}


	public ListItem (int iconId, String title) {
		this.iconId = iconId;
		this.title = title;
	}


	public ListItem (int iconId, String title, String summary) {
		this.title = title;
		this.summary = summary;
		this.iconId = iconId;
	}


	public ListItem (int iconId, String title, String summary, Object tag) {
		this.title = title;
		this.summary = summary;
		this.iconId = iconId;
		this.tag = tag;
	}


}
