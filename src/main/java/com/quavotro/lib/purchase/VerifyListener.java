package com.quavotro.lib.purchase;

import com.a.a.a.a.j;
import com.a.a.a.a.k;
import com.a.a.a.a.l;
import com.quavotro.rallycomputer.localization.RallyUtil;

class VerifyListener implements j {
    final PurchaseManager owner;

    VerifyListener(PurchaseManager purchaseManager) {
        owner = purchaseManager;
    }

    /** method is invoked when inventory of items has been acquired, or in case of
     * failure during data acquision process */
    @Override
    public void a(k result, l inventory) {
        if (result.d()) {
            owner.listener.onError(result.a(), result.b());
        } else if (inventory != null) {
            owner.applyInventory(inventory);
        } else {
            String text = RallyUtil.getText(152);
            owner.listener.onError(20, text);
        }
    }
}
