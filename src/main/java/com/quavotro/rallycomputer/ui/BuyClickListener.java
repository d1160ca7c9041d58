/*
 * Click listener for a shop row's buy button that passes its row position to the list view's item
 * action listener as a buy request, and does nothing when no listener is set.
 */
package com.quavotro.rallycomputer.ui;

import android.view.View;

/**
 * On-click support for buy button
 */
class BuyClickListener implements View.OnClickListener {

    final ShopItemAdapter adapter;

    /**
     * The row index fixed when the listener was made.
     */
    private final int position;

    BuyClickListener(ShopItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        if (adapter.listView.itemActionListener != null) {
            adapter.listView.itemActionListener.onBuy(position);
        }
    }
}
