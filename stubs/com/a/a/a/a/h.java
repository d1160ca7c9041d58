/*
 * Stand-in for the in-app billing v3 helper that the app imports under the obfuscated package
 * com.a.a.a.a (not served anywhere). This is the setup-finished listener: a(k) receives the result
 * of d.a(h).
 */
package com.a.a.a.a;

public interface h {
    void a(k result);
}
