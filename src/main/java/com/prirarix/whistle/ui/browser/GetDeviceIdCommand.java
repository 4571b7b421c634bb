/*
 * Returns device identifiers to the page: the unique id from DeviceIdUtils as whistleId and the
 * application's device token as deviceId.
 */
package com.prirarix.whistle.ui.browser;

import android.text.TextUtils;

import com.common.device.util.DeviceIdUtils;
import com.prirarix.baselib.util.JsonUtils;

import org.json.JSONObject;
import com.prirarix.whistle.module.browser.sdk.BrowserCommand;

public class GetDeviceIdCommand extends BrowserCommand {

    public GetDeviceIdCommand(BrowserProxy parser, String cmdId, String cmdName) {
        super(parser, cmdId, cmdName);
    }

    @Override
    public void execute(JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        String uid = DeviceIdUtils.getUniqueId(application);

        // Fails only when both are empty; if either is present, success is sent and the other may
        // be empty.
        if (TextUtils.isEmpty(application.getDeviceToken()) && TextUtils.isEmpty(uid)) {
            sendFailedResult("未获取到deviceId");
        } else {
            JsonUtils.put(result, "whistleId", uid);
            JsonUtils.put(result, "deviceId", application.getDeviceToken());
            sendSucceedResult(result);
        }
    }

}
