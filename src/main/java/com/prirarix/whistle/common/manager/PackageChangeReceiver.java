/*
 * Takes the package name from the broadcast's data URI and reports it to the manager, passing true
 * unless the action is a removal.
 */
package com.prirarix.whistle.common.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the NativeAppManager when an app is installed or removed on the device.
 */
final class PackageChangeReceiver extends BroadcastReceiver {
    private final NativeAppManager manager;

    PackageChangeReceiver(NativeAppManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a data URI there is no package name, so nothing is reported.
        if (intent.getData() == null) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        // Any action other than ACTION_PACKAGE_REMOVED, such as an add or a replace, is reported
        // as installed.
        manager.notifyPackageChanged(packageName, !Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()));
    }
}
