/*
 * Lets PurchaseManager report one changed item, the full item list after an inventory query, or an
 * error code with a message.
 */
package com.quavotro.lib.purchase;

import java.util.ArrayList;

public interface PurchaseCallbacks {
    void onItemUpdated(Subscription purchase);

    void onItemsUpdated(ArrayList<Subscription> purchases);

    void onError(int errorCode, String errorMessage);
}
