/*
 * Dialog listener with one method for confirming and one for cancelling.
 */
package com.prirarix.whistle.common.manager.account;

/**
 * The user's answer to a confirmation dialog.
 */
public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}
