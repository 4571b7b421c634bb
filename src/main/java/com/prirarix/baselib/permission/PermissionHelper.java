/*
 * Static helpers for runtime permissions. They check whether permissions are held, using a table
 * of minimum SDK levels below which a permission counts as held. They also decide whether a
 * rationale is due and build dialogs that name the denied permission groups and open this app's
 * system settings page. PermissionActivity calls allGranted, hasPermissions, shouldShowRationale
 * and buildSettingsDialog while it handles a request's result.
 */
package com.prirarix.baselib.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.R;
import com.prirarix.baselib.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public final class PermissionHelper {

    /**
     * Lowest SDK level at which each permission is checked; below it the permission is treated as granted.
     */
    private static final SimpleArrayMap<String, Integer> permissionMinSdk = new SimpleArrayMap<>(8);

    static {
        // For example, on a device whose SDK_INT is below KITKAT_WATCH, hasPermissions skips
        // BODY_SENSORS; permissions missing from this table are always checked.
        permissionMinSdk.put("com.android.voicemail.permission.ADD_VOICEMAIL", Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        permissionMinSdk.put("android.permission.BODY_SENSORS", Build.VERSION_CODES.KITKAT_WATCH);
        permissionMinSdk.put("android.permission.READ_CALL_LOG", Build.VERSION_CODES.JELLY_BEAN);
        permissionMinSdk.put("android.permission.READ_EXTERNAL_STORAGE", Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        permissionMinSdk.put("android.permission.WRITE_EXTERNAL_STORAGE", Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        permissionMinSdk.put("android.permission.USE_SIP", Build.VERSION_CODES.GINGERBREAD);
        permissionMinSdk.put("android.permission.WRITE_CALL_LOG", Build.VERSION_CODES.JELLY_BEAN);
        permissionMinSdk.put("android.permission.SYSTEM_ALERT_WINDOW", Build.VERSION_CODES.M);
        permissionMinSdk.put("android.permission.WRITE_SETTINGS", Build.VERSION_CODES.M);
        permissionMinSdk.put("android.permission.WRITE_CALENDAR", Build.VERSION_CODES.BASE);
    }

    private static volatile int pendingRequestCode = -1;


    /**
     * Opens and releases the default camera. Any exception gives false, including a missing
     * permission, a camera held by another client, or the NullPointerException that follows when
     * Camera.open returns null because there is no back camera.
     */
    public static boolean isCameraAvailable() {
        try {
            Camera camera = Camera.open();
            camera.release();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean hasAllPermissions(Context context) {
        // An empty array means the loop in hasPermissions never runs, so this method and the three
        // below it return true.
        return hasPermissions(context, new String[]{});
    }

    public static boolean hasAllPermissionsAlt(Context context) {
        return hasPermissions(context, new String[]{});
    }

    public static boolean hasAllPermissionsOnce(Context context) {
        return hasPermissions(context, new String[]{});
    }

    public static boolean hasAllPermissionsNow(Context context) {
        return hasPermissions(context, new String[]{});
    }

    public static boolean allGranted(int... grantResults) {
        // An empty array, which the system passes when a request is interrupted, counts as not
        // granted.
        if (grantResults.length == 0) {
            return false;
        }
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    public static boolean hasPermissions(Context context, String... permissions) {

        for (String permission : permissions) {
            Integer minSdk = permissionMinSdk.get(permission);

            // A listed permission whose minimum is above the device SDK is skipped as if granted.
            boolean permissionAvailable = minSdk == null || Build.VERSION.SDK_INT >= minSdk.intValue();
            if (!permissionAvailable) {
                continue;
            }

            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        boolean granted = false;
        try {
            // PermissionChecker also reports app-op denials, not only the install grant; any
            // RuntimeException from the check counts as not granted.
            int permissionResult = PermissionChecker.checkSelfPermission(context, permission);
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        } catch (RuntimeException e) {
            granted = false;
        }
        return granted;
    }

    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            // Returns true as soon as any one permission wants a rationale, so never-ask is
            // assumed only when none does.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static String getPermissionGroupLabel(Context mContext, String permission) {
        try {
            PackageManager pm = mContext.getPackageManager();
            // An unknown permission or group throws NameNotFoundException, and the method then
            // returns an empty label.
            String group = pm.getPermissionInfo(permission, 0).group;
            return pm.getPermissionGroupInfo(group, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String joinGroupLabels(Context mContext, List<String> permission) {
        List<String> temp = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        //过滤重复的权限组名字
        for (int i = 0; i < permission.size(); i++) {
            // Labels are kept in first-seen order without repeats, so several permissions from one
            // group give one label.
            String item = getPermissionGroupLabel(mContext, permission.get(i));
            if (!temp.contains(item)) {
                temp.add(item);
            }
        }
        for (int i = 0; i < temp.size(); i++) {
            String item = temp.get(i);
            // Each index after 0 runs one of the two branches below, so every distinct label is
            // added in order; an empty list returns an empty string.
            if (i == 0) {
                sb = new StringBuilder(item);
            } else {
                if (permission.size() > 1 && i == permission.size() - 1) {
                    sb.append("").append(item);
                } else if (i != permission.size() - 1) {
                    sb.append("").append(item);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the dialog without showing it; PermissionActivity calls show().
     */
    public static Dialog buildSettingsDialog(final Context context, List<String> permission) {

        // The settings button of buildPermissionDialog opens the app's settings; cancel only closes.
        return buildPermissionDialog(context, joinGroupLabels(context, permission), null, null);
    }

    public static Dialog buildPermissionDialog(final Context context, String permission
            , final View.OnClickListener goSetListener, final View.OnClickListener cancelListener) {
        String title = context.getString(R.string.permission_tips);
        String msg = context.getString(R.string.permission_msg, permission);
        String cancelText = context.getString(R.string.cancel);
        String okText = context.getString(R.string.permission_go_to_set);
        return new ConfirmDialog(context, title, msg, cancelText, okText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null)
                    cancelListener.onClick(view);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI selects this app's own details page in system settings.
                Uri uri = Uri.parse("package:" + context.getPackageName().toString());
                intent.setData(uri);
                context.startActivity(intent);
                if (goSetListener != null)
                    goSetListener.onClick(view);
            }
        });
    }

    /**
     * 创建一个单独按钮的dialog
     *
     * @param title                     如果为null，则不显示title
     * @param msg                       如果为空字符串或null,则不显示msg
     */
    public static Dialog createSingleButtonDialog(Context context, String title, String msg, String okText) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_center_single_btn, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvMsg = (TextView) view.findViewById(R.id.msg);
        Button btnOk = (Button) view.findViewById(R.id.ok);
        if (title != null)
            tvTitle.setText(title);
        else
            tvTitle.setVisibility(View.GONE);
        // An empty or null msg hides the message and gives the title a 12 dp bottom margin, turned
        // into pixels by density; at density 2.0 that is 24 px. The cast requires the title's
        // parent to be a RelativeLayout.
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        } else {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            param.bottomMargin = (int) (12 * context.getResources().getDisplayMetrics().density);
            tvMsg.setVisibility(View.GONE);
        }
        btnOk.setText(okText);

        // Back and outside touches do not close it; only the OK button dismisses it.
        dialog.setCancelable(false);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // show() comes first because an AlertDialog from create() installs its own content when it
        // is first shown, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(view);
        return dialog;
    }
}
