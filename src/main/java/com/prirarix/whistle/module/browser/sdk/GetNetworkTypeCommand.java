/*
 * Reports the current network type name to the page. For type code -101, it also adds the net
 * address, SSID and BSSID. A type code of -1 yields an empty object that is still sent as a
 * success.
 */
package com.prirarix.whistle.module.browser.sdk;

import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.utils.NetworkUtils;

import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class GetNetworkTypeCommand extends BrowserCommand {
    public GetNetworkTypeCommand(BrowserProxy browserProxy, String str, String str2) {
        super(browserProxy, str, str2);
    }

    @Override
    public void execute(JSONObject params) {
        int netType = NetworkUtils.getNetworkType();
        JSONObject result = new JSONObject();
        if (netType != -1) {
            JsonUtils.put(result, "networkType", NetworkUtils.getNetworkTypeName(netType));
            // Only type code -101 adds the three extra fields; other valid types return just
            // networkType.
            if (netType == -101) {
                JsonUtils.put(result, "netaddress", NetworkUtils.getNetAddress());
                JsonUtils.put(result, "ssid", NetworkUtils.getWifiSsid());
                JsonUtils.put(result, "bssid", NetworkUtils.getWifiBssid());
            }
        }
        sendSucceedResult(result);
    }
}
