/*
 * An activity base class that runs a permission request and reports the outcome to one stored
 * callback. requestPermission answers at once when everything is already granted; otherwise it
 * keeps the callback and asks the system, and onRequestPermissionsResult later calls onGranted or
 * onDenied, or shows settings dialogs. Only the latest callback is kept, so overlapping requests
 * share whichever was set last.
 */
package com.prirarix.whistleui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import java.util.Arrays;
import java.util.List;

public class PermissionActivity extends FragmentActivity {

    private PermissionCallback mHandler;

    /**
     * Every request uses code 1, and the result handler does not check the code.
     */
    public void requestPermission(String[] permission, final PermissionCallback handler) {
        if (PermissionUtils.hasPermissions(this, permission)) {
            handler.onGranted();
        } else {
            mHandler = handler;
            ActivityCompat.requestPermissions(this, permission, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mHandler != null) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                mHandler.onGranted();
            }
            else {
                // When no rationale may be shown, each denied permission gets a settings dialog unless
                // onNeverAsk returns true; onDenied is not called on this path.
                if (!PermissionUtils.shouldShowRationale(this, permissions)) {
                    for (int i = 0; i < permissions.length; i++) {
                        String p = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        if (!mHandler.onNeverAsk()){
                            PermissionUtils.showRationaleDialog(this, p).show();
                        }
                    }
                }else {
                    // Skips the refusal toast when external storage write is among the requested
                    // permissions, but onDenied still runs.
                    final List asList = Arrays.asList(permissions);
                    if (!asList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        ToastUtils.showToast(this,R.string.permission_refused);
                    }
                    mHandler.onDenied();
                }
            }
        }
    }

    /**
     * Subclasses must supply onGranted; onDenied does nothing and onNeverAsk returns false unless
     * overridden.
     */
    public abstract static class PermissionCallback {
         public abstract void onGranted();
         public void onDenied() {}
         public boolean onNeverAsk() {return false;}
    }
}
