/*
 * Handles the account chooser that PurchaseManager.purchase opens when no valid client key exists:
 * an accepted String becomes the client key, is stored under "kec", and the purchase at the saved
 * position is tried again.
 */
package com.quavotro.lib.purchase;

import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.ui.Callback;

/** stores the chosen client key and retries the purchase */
class KeyChoiceCallback implements Callback {
    final PurchaseManager owner;
    private final int position;

    KeyChoiceCallback(PurchaseManager purchaseManager, int purchaseOption) {
        owner = purchaseManager;
        position = purchaseOption;
    }

    @Override
    public void onResult(boolean ok, Object param) {
        if (ok) {
            String key = (String) param;
            RallyUtil.clientKey = key;
            RallyUtil.setSecurePref("kec", RallyUtil.clientKey, 2);
            // purchase checks the key again, so a chosen value that is not a valid email reopens
            // the chooser.
            owner.purchase(position);
        }
    }
}
