/*
 * Stand-in for the in-app billing v3 helper that the app imports under the obfuscated package
 * com.a.a.a.a (not served anywhere). These are the details of one product: type ("inapp" or
 * "subs"), price text, title and description.
 */
package com.a.a.a.a;

public class o {
    private final String sku;
    private final String type;
    private final String price;
    private final String title;
    private final String description;

    public o(String sku, String type, String price, String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    /** @return the product id */
    public String a() {
        return sku;
    }

    /** @return the item type, "inapp" or "subs" */
    public String b() {
        return type;
    }

    /** @return the price text */
    public String c() {
        return price;
    }

    /** @return the title */
    public String d() {
        return title;
    }

    /** @return the description */
    public String e() {
        return description;
    }
}
