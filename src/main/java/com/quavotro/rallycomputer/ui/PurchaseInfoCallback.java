package com.quavotro.rallycomputer.ui;

import com.quavotro.lib.purchase.Subscription;
import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Handles click on dialog displayed for the purchase info
 */
class PurchaseInfoCallback implements Callback {

    final ShopListListener listener;

    private final String orderId;
    private final Subscription item;

    PurchaseInfoCallback(ShopListListener listener, String orderId, Subscription item) {
        this.listener = listener;
        this.orderId = orderId;
        this.item = item;
    }

    /* (non-Javadoc)
     * @see com.quavotro.rallycomputer.ui.Callback#onResult(boolean, java.lang.Object)
     */
    @Override
    public void onResult(boolean ok, Object value) {
        // The dialog's second button reports ok as false, so the email is sent on that button and
        // OK only closes the dialog.
        if (!ok) {
            //send purchase details and info to support via email
            String emailSubject = ShopActivity.getLocalizedString(89);

            //build the text of an email
            StringBuffer msg = new StringBuffer();

            //purchase details
            msg.append("<b>").append(ShopActivity.getLocalizedString(195)).append("</b>: ").append(orderId).append("<br/>"); //order number
            // Version name and code are shown together, for example "2.1(21)", so a report ties to
            // one exact build.
            msg.append("<b>").append(ShopActivity.getLocalizedString(23)).append("</b>: ").append(RallyUtil.appVersionName)
                    .append("(").append(RallyUtil.appVersionCode).append(")").append("<br/>"); //app vers
            // The body is HTML markup, so the email client must accept HTML text; plain text
            // clients show the tags literally.
            msg.append("<b>").append(ShopActivity.getLocalizedString(176)).append("</b>: ").append(RallyUtil.getDeviceInfo()).append("<br/>"); //dev info

            //items from inventory
            msg.append(listener.activity.buildItemDetails(item));

            //and user message
            msg.append("<b>").append(ShopActivity.getLocalizedString(74)).append("</b>");

            //show email client
            RallyUtil.sendEmailOnUiThread(listener.activity.dialogs.getActivity(), new String[] { RallyUtil.supportEmail },
                    emailSubject, msg.toString(), null);
        }
    }
}
