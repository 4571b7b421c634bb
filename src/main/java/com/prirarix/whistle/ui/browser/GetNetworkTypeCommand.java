/*
 * Reports the current network type to the page, adding address details for one type code.
 */
package com.prirarix.whistle.ui.browser;

import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.utils.NetworkUtils;

import org.json.JSONObject;
import com.prirarix.whistle.module.browser.sdk.BrowserCommand;

public class GetNetworkTypeCommand extends BrowserCommand {

    public GetNetworkTypeCommand(BrowserProxy parser, String cmdId, String cmdName) {
        super(parser, cmdId, cmdName);
    }

    @Override
    public void execute(JSONObject jsonObject) {
        int network = NetworkUtils.getNetworkType();
        JSONObject result = new JSONObject();
        // With -1 the object stays empty, yet success is still sent, carrying only errMsg.
        if (network != -1) {
            JsonUtils.put(result, "networkType", NetworkUtils.getNetworkTypeName(network));
            // Only type code -101 also adds the IP address and the SSID.
            if (network == -101) {
                JsonUtils.put(result, "netaddress", NetworkUtils.getIpAddress());
                JsonUtils.put(result, "ssid", NetworkUtils.getWifiSsid());
            }
        }
        sendSucceedResult(result);
    }
}
