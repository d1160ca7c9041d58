/*
 * Stand-in for osmdroid bonuspack's ExtendedOverlayItem (bonuspack is not served): an osmdroid
 * OverlayItem whose title and description can be changed after creation. Only the members the
 * route map calls are here.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class ExtendedOverlayItem extends OverlayItem {
	private String title;
	private String description;

	/**
	 * texts holds optional extra lines; the second one (texts[1]) is the item's snippet, shown
	 * under the description.
	 */
	public ExtendedOverlayItem(String title, String description, GeoPoint point, Context context, String[] texts) {
		super(title, texts != null && texts.length > 1 ? texts[1] : null, point);
		this.title = title;
		this.description = description;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
