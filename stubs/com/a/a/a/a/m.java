/*
 * Stand-in for the in-app billing v3 helper that the app imports under the obfuscated package
 * com.a.a.a.a (not served anywhere). This is one purchase: item type, order id, product id, state
 * (0 purchased), purchase time, developer payload, token, original JSON and its signature. The
 * stand-in only builds one when test code has marked the product as purchased (d.testPurchases).
 */
package com.a.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class m {
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final int state;
    private final long time;
    private final String payload;
    private final String token;
    private final String json;
    private final String signature;

    public m(String itemType, String orderId, String sku, int state, long time, String payload,
             String token, String signature) {
        this.itemType = itemType;
        this.orderId = orderId;
        this.sku = sku;
        this.state = state;
        this.time = time;
        this.payload = payload;
        this.token = token;
        this.signature = signature;
        this.json = toJson();
    }

    private String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("orderId", orderId);
            o.put("productId", sku);
            o.put("purchaseTime", time);
            o.put("purchaseState", state);
            o.put("developerPayload", payload);
            o.put("purchaseToken", token);
        } catch (JSONException e) {
            // only plain values are put
        }
        return o.toString();
    }

    /** @return the item type, "inapp" or "subs" */
    public String a() {
        return itemType;
    }

    /** @return the order id */
    public String b() {
        return orderId;
    }

    /** @return the value the caller keeps as "developerPayload" */
    public String c() {
        return payload;
    }

    /** @return the product id */
    public String d() {
        return sku;
    }

    /** @return the purchase state, 0 = purchased */
    public int e() {
        return state;
    }

    /** @return the purchase time in ms */
    public long f() {
        return time;
    }

    /** @return the developer payload given to the purchase flow ("clientKey;versionCode") */
    public String g() {
        return payload;
    }

    /** @return the purchase token */
    public String h() {
        return token;
    }

    /** @return the original JSON of the purchase */
    public String i() {
        return json;
    }

    /** @return the signature of the JSON (empty: the stand-in has no signing key) */
    public String j() {
        return signature;
    }
}
