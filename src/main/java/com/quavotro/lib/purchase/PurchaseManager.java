/*
 * Drives in-app purchases through the object held in billing and checks each purchase with the
 * server. setActive creates that object; once the callback a(k) sets setupDone, later calls query
 * the inventory, and VerifyListener passes the result to applyInventory to update the Subscription
 * items. purchase needs unlocked and a valid email as client key, then calls billing with a
 * payload of client key and app version. The callback a(k, m) saves the item's data and signature
 * in secure preferences and sends them for verification, and PurchaseListener handles the server's
 * answer. restorePurchases sends saved receipts again, one per successful answer, through
 * verifyNext.
 */
package com.quavotro.lib.purchase;

import android.content.Intent;
import android.text.TextUtils;

import com.a.a.a.a.h;
import com.a.a.a.a.i;
import com.a.a.a.a.j;
import com.a.a.a.a.k;
import com.a.a.a.a.l;
import com.a.a.a.a.m;
import com.a.a.a.a.o;
import com.quavotro.lib.net.NetworkClient;
import com.quavotro.lib.net.ResponseListener;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.localization.Translations;
import com.quavotro.rallycomputer.server.ApiRequest;
import com.quavotro.rallycomputer.server.Response;
import com.quavotro.rallycomputer.ui.DialogController;

import java.util.ArrayList;

/** Manages in-app purchases and their verification on the server */
public class PurchaseManager implements h, i, Translations {

    DialogController screen;
    PurchaseCallbacks listener;
    /**
     * Written and read by PurchaseListener: cleared in accept, set in onSuccess, read in onFinish.
     */
    Response response;
    private ArrayList<Subscription> items = new ArrayList<Subscription>();
    private com.a.a.a.a.d billing;
    private boolean unlocked;
    private boolean active;
    private boolean billingReady;
    private NetworkClient requestQueue;
    private ResponseListener requestHandler;
    /**
     * Receipts as {sku, data, signature}, filled by restorePurchases and taken from the front by
     * verifyNext.
     */
    private ArrayList<String[]> pendingVerifications = new ArrayList<String[]>();
    /**
     * Caps how many more receipts verifyNext may send; set to the list size when restoring.
     */
    private int pendingCount = 0;
    private boolean setupDone;
    private ArrayList<String> skuList = new ArrayList<String>();
    private j inventoryCallback;
    /**
     * Set by handlePurchase and not cleared in this class; while true, PurchaseListener shows
     * request errors to the user.
     */
    boolean purchasing;

    public PurchaseManager(ArrayList<Subscription> purchases, DialogController purchaseScreen, PurchaseCallbacks purchaseManager) {
        screen = purchaseScreen;
        listener = purchaseManager;

        setItems(purchases);

        requestQueue = new NetworkClient(screen.getActivity());
        requestHandler = new PurchaseListener(this);
    }

    public void setActive(boolean active) {
        this.active = active;
        // Every call reaches setupBilling, and active is kept for the first query made from a(k).
        setupBilling(active);
    }

    public void release() {
        if (requestQueue != null) {
            requestQueue.setListener((ResponseListener) null);
            requestQueue.release();
        }
    }

    /**
     * A null list changes nothing; otherwise the list is kept as given and skuList is rebuilt in
     * the same order.
     */
    public void setItems(ArrayList<Subscription> purchases) {
        if (purchases != null) {
            items = purchases;
            skuList.clear();
            for (Subscription subs : items) {
                skuList.add(subs.getProductId());
            }
        }
    }

    public boolean isUnlocked() {
        return unlocked;
    }


    private void setupBilling(boolean queryDetails) {
        // Built once with RallyUtil.pushKey and reused; dispose sets billing to null, so the next
        // call builds a new one.
        if (billing == null) {
            billing = new com.a.a.a.a.d(screen.getActivity(), RallyUtil.pushKey);
        }
        // Until a(k) sets setupDone, each call goes to billing.a(this); after that, straight to
        // queryInventory.
        if (!setupDone) {
            billing.a(this);
        } else {
            queryInventory(queryDetails);
        }
    }

    private void queryInventory(boolean queryDetails) {
        try {
            // billingReady is refreshed from billing.b() on every query, and purchase refuses
            // subscriptions while it is false.
            billingReady = billing.b();
            // One VerifyListener is made lazily and reused for all later queries.
            if (inventoryCallback == null) {
                inventoryCallback = new VerifyListener(this);
            }
            billing.a(queryDetails, skuList, inventoryCallback);
            // the inventory or an error arrives in VerifyListener
        } catch (Throwable error) {
            // Any exception here reaches the listener as error 24 instead of propagating.
            listener.onError(24, error.toString());
        }
    }

    public boolean isProductOwned(String sku) {
        if (!items.isEmpty()) {
            for (Subscription item : items) {
                // Owned means matching id, verification not 0 and state 0; an unknown sku gives
                // false.
                if (item.getProductId().equals(sku) && item.isVerified() && item.getState() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasActiveSubscription() {
        if (!items.isEmpty()) {
            for (Subscription item : items) {
                // Expiry comes from Subscription.isExpired, so a subscription past its 1- or
                // 12-month period does not count.
                if (item.isSubscription() && isProductOwned(item.getProductId()) && !item.isExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    public Subscription getItem(String productId) {
        // Linear search: the first matching id wins, and the result is null when none matches.
        for (Subscription item : items) {
            if (item.getProductId().equals(productId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * billing must be non-null, which holds after setActive and until dispose.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        billing.a(requestCode, resultCode, data);
    }

    public ArrayList<Subscription> getItems() {
        return items;
    }

    public void purchase(int position) {
        // unlocked is set only when a(k) reports code 0, so before that the user sees an info
        // dialog.
        if (!unlocked) {
            screen.showInfoDialog();
            return;
        }

        String key = RallyUtil.clientKey;
        // The key must be a non-empty valid email; otherwise KeyChoiceCallback retries with the
        // same position once the chooser returns.
        if (TextUtils.isEmpty(key) || !RallyUtil.isValidEmail(key)) {
            screen.showAccountChooser(new KeyChoiceCallback(this, position));
            return;
        }

        try {
            // A bad position throws here and, like any exception from the billing call, ends up in
            // a long toast.
            Subscription subs = items.get(position);
            String sku = subs.getProductId();
            boolean subscription = subs.isSubscription();
            // Only subscriptions need billingReady; one-time products skip this check.
            if (subscription && !billingReady) {
                String title = RallyUtil.getText(28);
                String msg = RallyUtil.getText(109);
                screen.showTitledMessage(title, msg);
            } else {
                // The payload is "clientKey;appVersionCode", the two-part form that extractKey can
                // split.
                String payload = buildKeyRecord();
                if (subscription) {
                    // Subscriptions use billing.b and other products billing.a, both with request
                    // code 1982.
                    billing.b(screen.getActivity(), sku, 1982, this, payload);
                } else {
                    billing.a(screen.getActivity(), sku, 1982, this, payload);
                }
            }
        } catch (Exception e) {
            String error = RallyUtil.getText(76);
            screen.showLongToast(error + "(" + e.toString() + ")");
        }
    }

    @Override
    public void a(k result, m purchase) {
        // On the error path only result's code and message are used; purchase is not read.
        if (result.d()) {
            reportError(result);
        } else {
            handlePurchase(result, purchase);
        }
    }

    private void reportError(k result) {
        listener.onError(result.a(), result.b());
    }

    /** process purchase details and store them in shared preference */
    private void handlePurchase(k result, m purchase) {
        purchasing = true;
        String sku = purchase.d();
        // The result is dereferenced without a check, so the purchased SKU must be one of items.
        Subscription item = getItem(sku);
        item.applyPurchase(purchase);

        // Verification 1 is set and stored only with a non-empty pushKey; the server's answer
        // later raises it to 2 through PurchaseListener.
        boolean verified = !TextUtils.isEmpty(RallyUtil.pushKey);
        if (verified) {
            item.setVerification(1);
            saveVerification(item);
        }
        // Data and signature are stored before sending, so restorePurchases can send them again
        // until a successful answer removes them.
        saveItem(item);
        listener.onItemUpdated(item);

        String data = item.getData();
        String signature = item.getSignature();
        sendVerification(data, signature);
    }

    private void saveItem(Subscription item) {
        String sku = item.getProductId();
        // Keys are sku + ".data" and sku + ".signature", the same names that loadSaved and
        // clearSaved use.
        RallyUtil.setSecurePref(sku + ".data", item.getData(), 2);
        RallyUtil.setSecurePref(sku + ".signature", item.getSignature(), 2);
    }

    static void saveVerification(Subscription item) {
        RallyUtil.setPrefInt(item.getProductId() + ".verification", item.getVerification());
    }

    /** @return saved verification state of the product, 1 when none is stored */
    private static int loadVerification(String sku) {
        return RallyUtil.getPrefInt(sku + ".verification", 1);
    }

    static void clearSaved(String sku) {
        RallyUtil.removePref(sku + ".data");
        RallyUtil.removePref(sku + ".signature");
    }

    /** sends purchase data and its signature to the server for verification */
    private void sendVerification(String data, String signature) {
        String clientKey = RallyUtil.clientKey;
        // Request code 211 is what PurchaseListener matches in onFailure and onFinish.
        ApiRequest rq = new ApiRequest(screen.getActivity(), RallyUtil.websiteUrl, 211,
                new String[]{clientKey, data, signature});
        rq.setCacheEnabled(true);
        requestQueue.send(rq, requestHandler);
    }

    private String[] loadSaved(String sku) {
        String data = RallyUtil.getSecurePref(sku + ".data", null, 2);
        String signature = RallyUtil.getSecurePref(sku + ".signature", null, 2);
        // Both values must be stored, otherwise the product is skipped.
        if (data != null && signature != null) {
            return new String[]{sku, data, signature};
        }
        return null;
    }

    private void restoreItem(String sku) {
        String[] saved = loadSaved(sku);
        if (saved != null) {
            if (!pendingVerifications.contains(saved)) {
                pendingVerifications.add(saved);
            }
        }
    }

    public void restorePurchases() {
        // The list is rebuilt from preferences each time for the three fixed product ids below,
        // whatever items holds.
        pendingVerifications.clear();
        restoreItem("rallycomputer.unlock");
        restoreItem("rallycomputer.subs.month");
        restoreItem("rallycomputer.subs.year");
        if (!pendingVerifications.isEmpty()) {
            // E.g. two saved receipts set pendingCount to 2, allowing two sends.
            pendingCount = pendingVerifications.size();
            verifyNext();
        }
    }

    final void verifyNext() {
        // The post-decrement compares the old value: with 2, the first call leaves 1, the second
        // leaves 0, and a third sends nothing.
        if (!pendingVerifications.isEmpty() && (pendingCount--) > 0) {
            String[] receipt = pendingVerifications.get(0);
            pendingVerifications.remove(0);
            sendVerification(receipt[1], receipt[2]);
        }
    }

    /**
     * @param id   billing SKU in this case
     * @param flag verification flag
     * @return item corresponding to given SKU or null when there is no such item
     */
    Subscription markItem(String id, int flag) {
        if (!items.isEmpty()) {
            // Sets the flag on the first item with that id; PurchaseListener passes the server's
            // response data as id.
            for (Subscription item : items) {
                if (item.getProductId().equals(id)) {
                    item.setVerification(flag);
                    return item;
                }
            }
        }
        return null;
    }

    public void dispose() {
        try {
            if (billing != null) {
                // billing is set to null even when billing.a() throws, and that exception is
                // ignored.
                billing.a();
            }
            setupDone = false;
        } catch (Throwable e) {
        }
        billing = null;
    }

    /** extract client key from key data */
    private static String extractKey(String keyData) {
        String[] parts = splitSaved(keyData);
        // Exactly two parts with an email first are accepted, e.g. an email and a version code
        // give the email; anything else gives null.
        if (parts == null || parts.length != 2) {
            return null;
        }
        String anonKey = parts[0];
        if (!RallyUtil.isValidEmail(anonKey)) {
            return null;
        }
        return anonKey;
    }

    private static String[] splitSaved(String record) {
        if (!TextUtils.isEmpty(record)) {
            // String.split drops trailing empty strings, so "a;b;" still yields two parts.
            return record.split("\\;");
        } else {
            return null;
        }
    }

    private static String buildKeyRecord() {
        StringBuffer buf = new StringBuffer();
        // A null clientKey is appended as the text "null", which extractKey rejects as not an
        // email.
        buf.append(RallyUtil.clientKey).append(";");
        buf.append(RallyUtil.appVersionCode);
        return buf.toString();
    }

    @Override
    public void a(k result) {
        // result.c() sets setupDone even when the code is not 0, so later setActive calls query
        // directly; only code 0 sets unlocked.
        if (result.c()) {
            setupDone = true;
            if (result.a() == 0) {
                unlocked = true;
                queryInventory(active);
            } else {
                listener.onError(result.a(), result.b());
            }
        } else {
            // Code 3 on this path clears unlocked; every code here is passed to the listener.
            if (result.a() == 3) {
                unlocked = false;
            }
            listener.onError(result.a(), result.b());
        }
    }

    /** applies queried product details and purchases to the items */
    void applyInventory(l inventory) {
        // Each item is updated in place, and the whole list is reported once at the end even when
        // nothing matched.
        for (Subscription item : items) {
            String sku = item.getProductId();

            if (inventory.d(sku)) {
                o details = inventory.a(sku);
                item.applyDetails(details);
            }
            if (inventory.c(sku)) {
                m purchase = inventory.b(sku);
                item.applyPurchase(purchase);

                boolean verified = !TextUtils.isEmpty(RallyUtil.pushKey);
                if (verified) {

                    // A key is taken from purchase.g() only when none is set and extractKey
                    // returns an email, then stored under "kec" as KeyChoiceCallback does.
                    if (TextUtils.isEmpty(RallyUtil.clientKey)) {
                        String keyData = purchase.g();
                        String anonKey = extractKey(keyData);
                        if (anonKey != null) {
                            RallyUtil.clientKey = anonKey;
                            RallyUtil.setSecurePref("kec", RallyUtil.clientKey, 2);
                        }
                    }

                    // With no stored flag loadVerification gives 1, so isVerified is true; items
                    // already at 2 are not saved again.
                    int flag = loadVerification(sku);
                    item.setVerification(flag);
                    if (flag != 2) {
                        saveItem(item);
                    }
                }
            }
        }

        listener.onItemsUpdated(items);
    }

}
