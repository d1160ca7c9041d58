/*
 * Result hook for dialogs and prompts: an acceptance flag plus optional data.
 */
package com.quavotro.rallycomputer.ui;

public interface Callback
{
    void onResult(boolean accepted, Object data);
}
