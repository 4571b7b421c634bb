/*
 * Returns two device identifiers to the page: the UTDevice utdid under "whistleId" and the
 * application's unique device id under "deviceId". The request fails only when both are empty.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.text.TextUtils;

import com.prirarix.baselib.util.JsonUtils;
import com.ta.utdid2.device.UTDevice;

import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class GetDeviceIdCommand extends BrowserCommand {


    public GetDeviceIdCommand(BrowserProxy browserProxy, String str, String str2) {
        super(browserProxy, str, str2);
    }

    @Override
    public void execute(JSONObject params) {
        JSONObject data = new JSONObject();
        String deviceId = UTDevice.getUtdid(application);
        if (TextUtils.isEmpty(application.getUniqueDeviceId()) && TextUtils.isEmpty(deviceId)) {
            sendFailedResult("未获取到deviceId");
        } else {
            // If one identifier is present, the other is still sent even when empty.
            JsonUtils.put(data, "whistleId", deviceId);//阿里sdk获取的唯一标识
            JsonUtils.put(data, "deviceId", application.getUniqueDeviceId());
            sendSucceedResult(data);
        }
    }
}
