/*
 * Callbacks from route list views for item selection and for loading more items.
 */
package com.quavotro.rallycomputer.ui;

/**
 * Listener to pass item click in route list views.
 */

public interface RouteItemListener
{
    /**
     * Called when item was selected.
     * @param index item index
     */
    void onItemSelected(int index);

    /**
     * Called when the list was scrolled to its end, with the first visible item, the visible item
     * count and the total item count.
     */
    void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
