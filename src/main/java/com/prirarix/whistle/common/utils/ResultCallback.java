/*
 * Single-method callback that receives an untyped result object.
 */
package com.prirarix.whistle.common.utils;

/**
 * Receives the result of a background lookup.
 */
public interface ResultCallback {
    void onResult(Object result);
}
