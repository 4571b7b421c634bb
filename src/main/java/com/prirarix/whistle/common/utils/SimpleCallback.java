/*
 * A one-method callback; the caller and the receiver decide the argument's type between them.
 */
package com.prirarix.whistle.common.utils;

/**
 * Receives the outcome of a simple task, e.g. the saved file's path ("" when it failed).
 */
public interface SimpleCallback {
    void onCallback(Object object);
}
