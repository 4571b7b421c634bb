/*
 * Checks, in a Robolectric activity, that PermissionHelper's permission dialog puts the permission
 * label into its message. It also checks that the right button opens the system's app details page
 * for this package and closes the dialog.
 */
package com.prirarix.baselib.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.prirarix.whistle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * A plain Application is configured, so the app's own application class is not created for this
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    /** A refused permission names itself in the dialog, and "go to settings" opens the app's page. */
    @Test
    public void permissionDialogNamesThePermissionAndOpensSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = PermissionHelper.buildPermissionDialog(activity, "存储", null, null);
        dialog.show();

        TextView msg = (TextView) dialog.findViewById(R.id.msg);
        assertEquals(activity.getString(R.string.permission_msg, "存储"), msg.getText().toString());
        assertTrue(msg.getText().toString().contains("存储"));

        Button goSet = (Button) dialog.findViewById(R.id.dialog_btn_right);
        assertEquals("去设置", goSet.getText().toString());
        goSet.performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the activity's shadow.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // A package: URI built from the application id selects this app's details page.
        assertEquals("package:com.prirarix.whistle", started.getDataString());
        assertTrue(!dialog.isShowing());
    }
}
