/*
 * Callbacks from route list views for item selection and item moves.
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
     * Receives the item index together with its old and new positions.
     */
    void onItemMoved(int index, int oldPosition, int newPosition);
}
