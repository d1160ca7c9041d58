/*
 * Stand-in for the in-app billing v3 helper that the app imports under the obfuscated package
 * com.a.a.a.a (not served anywhere). This is the purchase-finished listener: a(k, m) receives the
 * result of a purchase flow and, on success, the purchase.
 */
package com.a.a.a.a;

public interface i {
    void a(k result, m purchase);
}
