/*
 * Stand-in for the in-app billing v3 helper that the app imports under the obfuscated package
 * com.a.a.a.a (not served anywhere). This is the inventory listener: a(k, l) receives the result of
 * an inventory query and the inventory.
 */
package com.a.a.a.a;

public interface j {
    void a(k result, l inventory);
}
