/*
 * Handles the server's reply to a device token update. It logs whether the update succeeded or
 * failed and, on failure, removes the token from the private preferences file.
 */
package com.prirarix.whistle.app;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.utils.LogUtils;

/**
 * Result of registering the push client id with the server. A failed registration drops the
 * stored id, so the next client id report registers it again.
 */
public final class DeviceTokenCallback extends ResponseCallback {
    private final WhistleApplication application;

    public DeviceTokenCallback(WhistleApplication application) {
        this.application = application;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        // A missing result counts as a failure, just like a reply whose isOk returns false.
        boolean ok = dataObject != null && dataObject.isOk();
        LogUtils.log("DeviceTokenCallback", "update device token " + (ok ? "succeeded" : "failed"));
        if (!ok) {
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            application.getSharedPreferences("gt_device_token", WhistleApplication.MODE_PRIVATE).edit()
                    .remove("device_token").commit();
        }
    }
}
