/*
 * Stand-in for the in-app billing v3 helper that the app imports under the obfuscated package
 * com.a.a.a.a (not served anywhere). This is the result of a billing operation: a response code
 * (0 OK, 3 billing unavailable, -1005 user cancelled) and a message.
 */
package com.a.a.a.a;

public class k {
    private final int response;
    private final String message;

    public k(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** @return the response code */
    public int a() {
        return response;
    }

    /** @return the message */
    public String b() {
        return message;
    }

    /** @return true when the response code is OK (0) */
    public boolean c() {
        return response == d.RESULT_OK;
    }

    /** @return true when the operation failed */
    public boolean d() {
        return !c();
    }

    @Override
    public String toString() {
        return message + " (" + response + ")";
    }
}
