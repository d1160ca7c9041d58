package com.quavotro.rallycomputer.ui;

/**
 * Callback for purchase action of the shop items
 */
public interface ShopItemActionListener {
    /**
     * Invoked when item's BUY button has been clicked
     * @param index
     */
    void onBuy(int index);

    /**
     * Invoked when item's purchased button has been clicked
     * @param index
     */
    void onDetails(int index);
}
