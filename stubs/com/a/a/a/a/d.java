/*
 * Stand-in for the in-app billing v3 helper that the app imports under the obfuscated package
 * com.a.a.a.a (not served anywhere). A plain stand-in for Google Play billing: setup succeeds,
 * subscriptions are supported, the inventory lists the asked products with details derived from
 * the product id and no purchase, and a purchase flow ends unpaid (-1005, user cancelled).
 * Only test code may make it report a purchase, through testPurchases, or report billing
 * unavailable, through testUnavailable.
 */
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class d {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_USER_CANCELLED = -1005;

    /**
     * Test hook: product id -> developer payload of the products that count as purchased. Only
     * test code fills it; the app never does, so by default nothing is ever paid.
     */
    public static final Map<String, String> testPurchases = new HashMap<String, String>();

    /**
     * Test hook: while true the billing service is unavailable, as on a device without it: setup,
     * inventory queries and purchase flows answer 3 (billing unavailable). Only test code sets it.
     */
    public static boolean testUnavailable;

    private final Context context;
    private boolean setupDone;
    private boolean disposed;

    // the purchase flow in progress, if any
    private int flowRequestCode;
    private String flowItemType;
    private String flowSku;
    private String flowPayload;
    private i flowListener;

    public d(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // base64PublicKey would check the store's signatures; no store signs anything here
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed of.");
        }
    }

    private void checkSetUp() {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
    }

    /** starts the setup and reports its result to the listener */
    public void a(h listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("Billing helper is already set up.");
        }
        if (testUnavailable) {
            if (listener != null) {
                listener.a(unavailable());
            }
            return;
        }
        setupDone = true;
        if (listener != null) {
            listener.a(new k(RESULT_OK, "Setup successful."));
        }
    }

    /** @return true once set up: subscriptions are supported */
    public boolean b() {
        checkNotDisposed();
        return setupDone;
    }

    /** queries the inventory of the given products and reports it to the listener */
    public void a(boolean queryDetails, List<String> skus, j listener) {
        checkSetUp();
        if (testUnavailable) {
            if (listener != null) {
                listener.a(unavailable(), null);
            }
            return;
        }
        l inventory = new l();
        if (skus != null) {
            for (String sku : skus) {
                if (queryDetails) {
                    inventory.details.put(sku, new o(sku, typeOf(sku), priceOf(sku), sku, sku));
                }
                if (testPurchases.containsKey(sku)) {
                    inventory.purchases.put(sku, newPurchase(typeOf(sku), sku, testPurchases.get(sku)));
                }
            }
        }
        if (listener != null) {
            listener.a(new k(RESULT_OK, "Inventory refresh successful."), inventory);
        }
    }

    /** starts the purchase flow of an in-app product */
    public void a(Activity activity, String sku, int requestCode, i listener, String payload) {
        launch(activity, "inapp", sku, requestCode, listener, payload);
    }

    /** starts the purchase flow of a subscription */
    public void b(Activity activity, String sku, int requestCode, i listener, String payload) {
        launch(activity, "subs", sku, requestCode, listener, payload);
    }

    private void launch(Activity activity, String itemType, String sku, int requestCode, i listener, String payload) {
        checkSetUp();
        if (testUnavailable) {
            if (listener != null) {
                listener.a(unavailable(), null);
            }
            return;
        }
        flowRequestCode = requestCode;
        flowItemType = itemType;
        flowSku = sku;
        flowPayload = payload;
        flowListener = listener;
        // There is no store to show here: the flow ends at once, as the user would leave it
        // without paying (unless a test marked the product as purchased).
        endFlow(testPurchases.containsKey(sku));
    }

    private void endFlow(boolean paid) {
        i listener = flowListener;
        flowListener = null;
        if (listener == null) {
            return;
        }
        if (paid) {
            testPurchases.put(flowSku, flowPayload);
            listener.a(new k(RESULT_OK, "Success"), newPurchase(flowItemType, flowSku, flowPayload));
        } else {
            listener.a(new k(RESULT_USER_CANCELLED, "User cancelled."), null);
        }
    }

    /**
     * Hands an activity result to the purchase flow in progress.
     * @return true when the result belonged to that flow, false otherwise
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (disposed || flowListener == null || requestCode != flowRequestCode) {
            return false;
        }
        endFlow(resultCode == Activity.RESULT_OK && testPurchases.containsKey(flowSku));
        return true;
    }

    /** disposes of the helper; it can not be used afterwards */
    public void a() {
        setupDone = false;
        disposed = true;
        flowListener = null;
    }

    private static k unavailable() {
        return new k(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    private static String typeOf(String sku) {
        return sku.contains(".subs.") ? "subs" : "inapp";
    }

    private static String priceOf(String sku) {
        return String.format(Locale.US, "%d.99", 1 + Math.abs(sku.hashCode() % 9));
    }

    private m newPurchase(String itemType, String sku, String payload) {
        String orderId = context.getPackageName() + "." + UUID.randomUUID();
        return new m(itemType, orderId, sku, 0, System.currentTimeMillis(), payload,
                UUID.randomUUID().toString(), "");
    }
}
