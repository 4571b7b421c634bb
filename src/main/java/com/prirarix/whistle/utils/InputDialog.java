/*
 * Collects dialog settings in public fields and copies them onto an InputDialogBuilder in build,
 * which creates the AlertDialog. Fields must be set before build; later changes do not reach a
 * dialog already built.
 */
package com.prirarix.whistle.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

import com.prirarix.whistle.module.input.InputDialogBuilder;

/**
 * The rename dialog of a custom group, under the field names its callers set. Built by
 * InputDialogBuilder: the new name is sent to the server, and on success resultListener gets
 * RESULT_OK with "groupName".
 */
public final class InputDialog {
    public String title;
    public String hint;
    public String confirmText;
    /** The group being renamed. */
    public String targetId;
    public int maxLength;
    /** The current name. */
    public String text;
    public int requestCode;
    /** The operation sent with the name (1: edit). */
    public int inputType;
    public PreferenceManager.OnActivityResultListener resultListener;

    private final Activity activity;

    public InputDialog(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog build() {
        InputDialogBuilder builder = new InputDialogBuilder(activity);
        builder.title = title;
        builder.hint = hint;
        builder.positiveText = confirmText;
        builder.groupId = targetId;
        builder.maxLength = maxLength;
        builder.content = text;
        builder.requestCode = requestCode;
        // inputType goes to the builder's group field as the operation code, while targetId is
        // what goes to groupId.
        builder.group = inputType;
        // The listener is handed over as it is; build does not check it for null.
        builder.groupNameResultListener = resultListener;
        return builder.build();
    }
}
