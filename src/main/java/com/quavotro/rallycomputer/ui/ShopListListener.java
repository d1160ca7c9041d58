/*
 * Handles shop row actions. A buy click starts a purchase for the row index through the activity's
 * billing object. A details click builds a text summary of the purchased item at that index and
 * shows it in a two-button dialog, whose result goes to a PurchaseInfoCallback.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.lib.purchase.Subscription;
import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Provides listeners for view interaction of the shop list
 */
class ShopListListener implements ShopItemActionListener {

    final ShopActivity activity;

    ShopListListener(ShopActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see com.quavotro.rallycomputer.ui.ShopItemActionListener#onBuy(int)
     */
    @Override
    public void onBuy(int index) {
        activity.billing.purchase(index);
    }

    /* (non-Javadoc)
     * @see com.quavotro.rallycomputer.ui.ShopItemActionListener#onDetails(int)
     */
    @Override
    public void onDetails(int index) {
        // The row index is used directly as a position in the billing item list, so it must be in
        // range for that list.
        Subscription item = activity.billing.getItems().get(index);
        String orderId = item.getOrderId();

        StringBuffer msgBuff = new StringBuffer();
        msgBuff.append(ShopActivity.getLocalizedString(193)).append(": \n").append(RallyUtil.formatDateTime(item.getPurchaseTime(), false)); //purchase date

        msgBuff.append("\n\n").append(ShopActivity.getLocalizedString(195)).append(": \n").append(orderId); //order number

        if (item.isSubscription()) {
            // A period of 0 gives one month and any other value gives twelve, so for period 1 the
            // expiry is the purchase time plus 12 months.
            int expireMonths = (item.getPeriod() == 0 ? 1 : 12);
            long expireTime = RallyUtil.addMonths(item.getPurchaseTime(), expireMonths);
            msgBuff.append("\n\n").append(ShopActivity.getLocalizedString(194)).append(": \n").append(RallyUtil.formatDateTime(expireTime, false)); //expire date
        }

        if (item.getVerification() != 2) {
            msgBuff.append("\n\n").append(ShopActivity.getLocalizedString(199));
        }

        //show the dialog
        activity.dialogs.showButtonDialog(ShopActivity.getLocalizedString(28), msgBuff.toString(), new String[] { "OK", ShopActivity.getLocalizedString(10) },
                new PurchaseInfoCallback(this, orderId, item));
    }
}
