/*
 * Returns the app's version name under "whistle_version", read using the browser activity as
 * context. It ignores params and always reports success.
 */
package com.prirarix.whistle.module.browser.sdk;

import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class GetVersionCommand extends BrowserCommand {
    public GetVersionCommand(BrowserProxy browserProxy, String str, String str2) {
        super(browserProxy, str, str2);
    }

    @Override
    public void execute(JSONObject params) {
        JSONObject data = new JSONObject();
        JsonUtils.put(data, "whistle_version", WhistleUtils.getVersionName(proxy.getBrowser()));
        sendSucceedResult(data);
    }
}
