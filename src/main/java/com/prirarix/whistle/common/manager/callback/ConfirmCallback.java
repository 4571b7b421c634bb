/*
 * Listener with one method for success and one for failure.
 */
package com.prirarix.whistle.common.manager.callback;

/**
 * The outcome of an operation the user confirmed.
 */
public interface ConfirmCallback {
    void onSuccess();

    void onFailure();
}
