/*
 * Handles network responses for PurchaseManager's requests. It shares the manager's response
 * field: accept clears it, onSuccess stores the parsed Response, and onFinish reads it. The
 * manager's purchasing flag decides whether failures are shown to the user or only passed to the
 * listener. A result of 1 for request 211 sets verification 2 on the item whose id is the response
 * data, persists that flag, removes the saved receipt and moves to the next pending verification.
 */
package com.quavotro.lib.purchase;

import com.quavotro.lib.net.ResponseListener;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.server.Response;

import org.apache.http.Header;

class PurchaseListener extends ResponseListener {
    final PurchaseManager owner;

    PurchaseListener(PurchaseManager purchaseManager) {
        super();
        owner = purchaseManager;
    }

    @Override
    public boolean accept(int requestCode) {
        owner.response = null;
        return true;
    }

    @Override
    public void onSuccess(int requestCode, int statusCode, Header[] headers, byte[] response) {
        String stringData = new String(response);
        // A null from Response.read shows a toast only while purchasing is set, so restores
        // without a purchase stay silent.
        owner.response = Response.read(owner.screen.getActivity(), stringData);
        if (owner.response == null && owner.purchasing) {
            owner.screen.showToastId(140);
        }
    }

    @Override
    public void onRetry(int requestCode) {
        owner.screen.dismissProgressAndShowError();
    }

    @Override
    public void onFailure(int requestCode, int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // 211 is the code sendVerification uses; its failures always reach the listener as error
        // 21 with the HTTP status, while other requests show an error only while purchasing.
        if (requestCode == 211) {
            owner.listener.onError(21, "(" + RallyUtil.getText(46) + ": " + statusCode + ")");
        } else if (owner.purchasing) {
            owner.screen.showRequestError(statusCode);
        }
    }

    @Override
    public void onError(int requestCode, String message) {
        owner.listener.onError(22, message);
        if (owner.purchasing) {
            owner.screen.showRequestError(requestCode);
        }
    }

    @Override
    public void onFinish(int requestCode) {
        // response stays null unless onSuccess parsed a body, so failed requests skip this block.
        if (owner.response != null && owner.response.getRequest() == 211) {
            int op = owner.response.getResult();
            if (op == 1) {
                String data = owner.response.getData();
                Subscription item = owner.markItem(data, 2);
                // The flag 2 is saved before data and signature are removed, so restorePurchases
                // no longer finds this product and applyInventory does not save it again.
                PurchaseManager.saveVerification(item);
                PurchaseManager.clearSaved(data);
                // Only a successful answer sends the next receipt, so one failed verification ends
                // the chain.
                owner.verifyNext();
            }
        }
    }

}
