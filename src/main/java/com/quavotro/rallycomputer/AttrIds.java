/*
 * Declares no members, and being final it cannot be subclassed.
 */
package com.quavotro.rallycomputer;

public final class AttrIds {
}
