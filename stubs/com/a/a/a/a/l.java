/*
 * Stand-in for the in-app billing v3 helper that the app imports under the obfuscated package
 * com.a.a.a.a (not served anywhere). This is the inventory: product details and purchases, by
 * product id.
 */
package com.a.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class l {
    final Map<String, o> details = new HashMap<String, o>();
    final Map<String, m> purchases = new HashMap<String, m>();

    /** @return the details of the product, or null */
    public o a(String sku) {
        return details.get(sku);
    }

    /** @return the purchase of the product, or null */
    public m b(String sku) {
        return purchases.get(sku);
    }

    /** @return true when the product is purchased */
    public boolean c(String sku) {
        return purchases.containsKey(sku);
    }

    /** @return true when the inventory has the product's details */
    public boolean d(String sku) {
        return details.containsKey(sku);
    }
}
