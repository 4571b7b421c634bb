/*
 * Reports the device's Wi-Fi hotspot state: whether it is enabled, its configured SSID, the MAC
 * address as "bssid" and the IP address. Any exception while gathering or putting values ends in a
 * failure result that carries only the exception's simple class name.
 */
package com.prirarix.whistle.module.browser.sdk;

import android.net.wifi.WifiConfiguration;

import com.prirarix.whistle.common.utils.NetworkUtils;
import com.prirarix.whistle.module.browser.utils.WifiApUtils;

import org.json.JSONObject;
import com.prirarix.whistle.ui.browser.BrowserProxy;

public class GetHotspotInfoCommand extends BrowserCommand {
    public GetHotspotInfoCommand(BrowserProxy browserProxy, String str, String str2) {
        super(browserProxy, str, str2);
    }

    @Override
    public void execute(JSONObject params) {
        getData();
    }

    private void getData(){
        try {
            boolean isOpen = WifiApUtils.isWifiApEnabled(application);
            WifiConfiguration config = WifiApUtils.getWifiApConfiguration(application);
            // A null configuration throws a NullPointerException here, which reaches the page as
            // "NullPointerException".
            String ssid = config.SSID;
            String bssid = NetworkUtils.getMacAddress(application);
            String ip = NetworkUtils.getIpAddress();
            JSONObject json = new JSONObject();
            // JSONObject.put may throw JSONException, which the same catch turns into a failure
            // result.
            json.put("status",isOpen);
            json.put("ssid",ssid);
            json.put("bssid",bssid);
            json.put("ip",ip);
            sendSucceedResult(json);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailedResult(e.getClass().getSimpleName());
        }
    }
}
