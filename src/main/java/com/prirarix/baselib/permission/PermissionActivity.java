/*
 * Lets subclasses request runtime permissions and receive the outcome through a
 * PermissionCallback. requestPermission calls onGranted at once when everything is already held.
 * Otherwise it stores the callback and asks the system with request code 1.
 * onRequestPermissionsResult then chooses granted, denied or never-ask handling with
 * PermissionHelper.
 */
package com.prirarix.baselib.permission;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.prirarix.baselib.R;
import com.prirarix.baselib.widget.CustomToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base activity supports requesting permissions.
 */
public abstract class PermissionActivity extends FragmentActivity {

    /**
     * Only one callback is held, so a second request before the first result replaces it.
     */
    private PermissionCallback mHandler;

    public void requestPermission(String[] permissions, PermissionCallback handler) {
        if (PermissionHelper.hasPermissions(this, permissions)) {
            handler.onGranted();
        } else {
            mHandler = handler;
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked, so any permission result reaches the stored callback.
        if (mHandler == null) {
            return;
        }

        // An empty result array counts as not granted and takes the denied path.
        if (PermissionHelper.allGranted(grantResults)) {
            // All permission passed
            mHandler.onGranted();
        } else {

            // Each requested permission is checked again, so unHandledDenied keeps only those
            // still missing.
            List<String> deniedPermissions = Arrays.asList(permissions);
            List<String> unHandledDenied = new ArrayList<>();

            for (String deniedPermission : deniedPermissions) {
                if (!PermissionHelper.hasPermissions(this, new String[]{deniedPermission})) {
                    unHandledDenied.add(deniedPermission);
                }
            }

            // No rationale for any permission is read as never ask; the callback can claim it by
            // returning true, otherwise a settings dialog appears.
            if (!PermissionHelper.shouldShowRationale(this, permissions)) {
                // Never ask
                if (!mHandler.onNeverAsk(unHandledDenied)) {
                    Dialog dialog = PermissionHelper.buildSettingsDialog(this, unHandledDenied);
                    dialog.show();
                }
            } else {
                // Re-ask, just inform
                mHandler.onDenied(this, unHandledDenied);
            }
        }
    }

    /**
     * Permission callback after request permission.
     */
    public static abstract class PermissionCallback {

        boolean showToast;

        public PermissionCallback() {
        }

        public PermissionCallback(boolean showToast) {
            this.showToast = showToast;
        }

        public abstract void onGranted();

        public void onDenied(Context context, List<String> deniedPermissions) {
            CustomToast.showResource(context,R.string.permission_refused);
        }

        /**
         * Returning false lets PermissionActivity show the settings dialog.
         */
        public boolean onNeverAsk(List<String> deniedPermissions) {
            return false;
        }

        public boolean isShowToast() {
            return showToast;
        }
    }
}
